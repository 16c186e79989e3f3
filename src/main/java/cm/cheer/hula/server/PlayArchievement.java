/*
 * Maps a player or team achievement JSON object to plain fields, accepting either of two keys for
 * the id and for the name.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayArchievement extends BaseInfo {
    //    [{"TeamAchievementID":1, "Type":"荣誉", "Name":"冠军", "Desc":"世界冠军", "Rank":"1",
//     "ImgPath":"null", "PlyId":1, "TeamID":1, "PrivacyCode":"public", “ScoreInf”:"201:200","AchievementId":"1","AchievementType":"",
//     “AchievementName”:"net"}]

    public PlayArchievement(JSONObject jsonObj) throws JSONException {
        archieveId = JsonParse.jsonStringValue(jsonObj, "AchievementId");
        // AchievementId takes precedence; an empty value falls back to TeamAchievementID.
        if (archieveId.length()==0) archieveId = JsonParse.jsonStringValue(jsonObj, "TeamAchievementID");
        // type is read only from AchievementType, so a "Type" key is ignored.
        type = JsonParse.jsonStringValue(jsonObj, "AchievementType");
        playerId = JsonParse.jsonStringValue(jsonObj, "PlyId");
        teamId = JsonParse.jsonStringValue(jsonObj, "TeamID");

        scoreInfo = JsonParse.jsonStringValue(jsonObj, "ScoreInf");
        name = JsonParse.jsonStringValue(jsonObj, "Name");
        // Name takes precedence over AchievementName, which is used only when Name is empty.
        if (name.length() == 0) name = JsonParse.jsonStringValue(jsonObj, "AchievementName");
        rank = JsonParse.jsonStringValue(jsonObj, "Rank");
        openType = JsonParse.jsonStringValue(jsonObj, "PrivacyCode");
    }

    /**
     * Leaves every field null for callers to fill.
     */
    public PlayArchievement() {
    }

    public String archieveId;
    public String type;
    public String playerId;
    public String teamId;

    public String scoreInfo;
    public String name;
    public String rank;
    public String openType;
}
