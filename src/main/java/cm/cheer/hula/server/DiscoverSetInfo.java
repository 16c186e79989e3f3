/*
 * Parses a titled group of discover entries from the lowercase objItems key. No element error is
 * caught here, so a single entry lacking PicInfo or LogoInfo aborts the whole set with
 * JSONException.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSetInfo extends BaseInfo {

    public String title;
    public ArrayList<DiscoverObjInfo> discoverSet = new ArrayList<>();
    public DiscoverSetInfo(JSONObject jsonObject) throws JSONException {
       this.title=JsonParse.jsonStringValue(jsonObject,"Title");
        JSONArray graphList = jsonObject.getJSONArray("objItems");
        for (int j = 0; j < graphList.length(); j++) {
            DiscoverObjInfo imgInfo = new DiscoverObjInfo(graphList.getJSONObject(j));
            discoverSet.add(imgInfo);
       }
    }
}
