/*
 * Advertisement record read from server JSON; its id comes from the "TeamAdID" key, alongside the
 * owning team and picture link.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseInfo extends BaseInfo {
	public String advertiseId,teamId,coverUrl,adLink,desc;
	
	public AdvertiseInfo() {
		
	}

	public AdvertiseInfo(JSONObject json) throws JSONException {
		teamId = JsonParse.jsonStringValue(json, "TeamID");
		advertiseId = JsonParse.jsonStringValue(json, "TeamAdID");
		desc = JsonParse.jsonStringValue(json, "AdDes");
		coverUrl = JsonParse.jsonStringValue(json, "AdPicPath");
		adLink = JsonParse.jsonStringValue(json, "AdUrl");
	}
	
}
