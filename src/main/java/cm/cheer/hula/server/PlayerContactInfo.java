/*
 * Maps a player or team contact entry from JSON to fields, taking the id from ContactID or, when
 * that is empty, from TeamContactID.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerContactInfo extends BaseInfo {
    public PlayerContactInfo(JSONObject jsonObj) throws JSONException {
        contactId = JsonParse.jsonStringValue(jsonObj, "ContactID");
        if (contactId.length()==0) contactId = JsonParse.jsonStringValue(jsonObj, "TeamContactID");
        playerId = JsonParse.jsonStringValue(jsonObj, "PlyId");
        teamId = JsonParse.jsonStringValue(jsonObj, "TeamID");
        name = JsonParse.jsonStringValue(jsonObj, "Name");
        content = JsonParse.jsonStringValue(jsonObj, "Txt");
        desc = JsonParse.jsonStringValue(jsonObj, "Des");
        openValue = JsonParse.jsonStringValue(jsonObj, "PrivacyCode");
    }

    /**
     * Builds a contact in code; all fields start null.
     */
    public PlayerContactInfo() {
    }

    public String contactId;
    public String name;
    public String desc;
    public String content;
    public String playerId;
    public String teamId;
    public String openValue;
}
