/*
 * Reads an image path and its pixel width and height from a JSON object, with no fallback for
 * missing values.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class PicInfo extends BaseInfo {
    public PicInfo(JSONObject jsonObj) throws JSONException {
        picPath = JsonParse.jsonStringValue(jsonObj, "PicPath");
        picWidth = JsonParse.jsonIntValue(jsonObj, "PicWidth");
        PicHeight = JsonParse.jsonIntValue(jsonObj, "PicHeight");
    }

    public String picPath;
    public int picWidth;
    public int PicHeight;
}
