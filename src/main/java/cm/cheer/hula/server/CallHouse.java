/*
 * CallHouse copies a venue's id, name, target player id and status string out of one JSON object.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受约场的场馆
 */
public class CallHouse extends BaseInfo {
	public String houseId;
	public String houseName;
	public String playerId;
	public String status;

	public CallHouse(JSONObject json) throws JSONException {
		houseId = jsonStringValue(json, "PropertyID");
		houseName = jsonStringValue(json, "PropertyName");
		playerId = jsonStringValue(json, "ToPlyID");
		status = jsonStringValue(json, "PostPlyStatus");
	}
}
