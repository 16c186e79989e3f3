/*
 * Reads one cover image record, its id, integer kind, picture path and pixel width and height,
 * from a server JSON object through JsonParse.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverInfo extends BaseInfo {
	public String coverId;
	public int kind;
	public String coverUrl;
	public int width;
	public int height;
	public CoverInfo(JSONObject jsonObject) throws JSONException{
		coverId = JsonParse.jsonStringValue(jsonObject, "AppTitleAlbumId");
		kind = JsonParse.jsonIntValue(jsonObject, "Kind");
		coverUrl = JsonParse.jsonStringValue(jsonObject, "PicPath");
		width = JsonParse.jsonIntValue(jsonObject, "PicWidth");
		height = JsonParse.jsonIntValue(jsonObject, "PicHeight");
	}
}
