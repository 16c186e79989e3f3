/*
 * Builds a logo record from JSON. The nested logoPic object is required, because getJSONObject
 * throws JSONException when it is absent. The string fields fall back to "".
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoInfo extends BaseInfo {
	public PicInfo logPic;
	public String logoId;
	public String logoName;
	public String logoCode;
	
	public LogoInfo(JSONObject logoObj) throws JSONException {
		logPic = new PicInfo(logoObj.getJSONObject("logoPic"));
		logoId = JsonParse.jsonStringValue(logoObj, "LogoId");
		logoName = JsonParse.jsonStringValue(logoObj, "LogoName");
		logoCode = JsonParse.jsonStringValue(logoObj, "LogoCode");
	}
}
