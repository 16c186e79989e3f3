/*
 * Pairs a raw server JSON reply with the name of the action that produced it.
 */
package cm.cheer.hula.server;

import org.json.JSONObject;

public class JsonResponse extends BaseInfo {
	public String action = null;
	public JSONObject resultResponse = null;

	public JsonResponse(JSONObject objResponse, String actionName) {
		resultResponse = objResponse;
		action = actionName;
	}
}
