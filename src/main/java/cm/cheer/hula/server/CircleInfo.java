/*
 * CircleInfo keeps one business-circle name read from a JSON object.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆所在商圈
 */
public class CircleInfo extends BaseInfo {
	public String circleName;

	public CircleInfo(JSONObject json) throws JSONException {
		circleName = jsonStringValue(json, "CircleName");
	}
}
