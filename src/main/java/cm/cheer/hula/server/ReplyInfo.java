/*
 * Holds a reply target parsed from JSON, with replyType read from the RelType key; the no-argument
 * constructor leaves every field empty for manual filling.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyInfo extends BaseInfo {
	public String postId;
	public String objectId;
	public String objectName;
	public int objectType;
	public int replyType;
	
	public ReplyInfo() {

	}
	public ReplyInfo(JSONObject data) throws JSONException {
		postId = JsonParse.jsonStringValue(data, "PostId");
		objectId = JsonParse.jsonStringValue(data, "ObjectId");
		objectName = JsonParse.jsonStringValue(data, "ObjectName");
		objectType = JsonParse.jsonIntValue(data, "ObjectType");
		replyType = JsonParse.jsonIntValue(data, "RelType");
	}
}
