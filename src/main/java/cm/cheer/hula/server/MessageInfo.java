/*
 * Turns one message JSON object into typed fields. Ids, sender details, title and push type are
 * kept as strings, while ID and Type become ints. CreateDate is parsed into a Date, and the
 * integer IsRead flag is mapped to a boolean.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MessageInfo extends BaseInfo {
	public String msgId;
	public int indexId;
	public String jsonContent;
	public String playerId;
	public String playerName;
	public String playerHead;
	public Date msgTime;
	public int type;
	public String title;
	public String objectId;
	public String parentId;
	public boolean isRead;
	public String actionType;

	public MessageInfo(JSONObject msgObj) throws JSONException {
		msgId = JsonParse.jsonStringValue(msgObj, "MsgID");
		indexId = JsonParse.jsonIntValue(msgObj, "ID");
		jsonContent = JsonParse.jsonStringValue(msgObj, "Content");
		playerId = JsonParse.jsonStringValue(msgObj, "PlyID");
		playerName = JsonParse.jsonStringValue(msgObj, "ViewName");
		playerHead = JsonParse.jsonStringValue(msgObj, "PlyPic");
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = JsonParse.jsonStringValue(msgObj, "CreateDate");
		// An empty or missing CreateDate leaves msgTime null. A value that does not match the
		// pattern is logged and also leaves it null.
		if(strTime.length()>0) {
			try {
				msgTime = dateFormat.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		type = JsonParse.jsonIntValue(msgObj, "Type");
		title = JsonParse.jsonStringValue(msgObj, "Title");
		objectId = JsonParse.jsonStringValue(msgObj, "ObjectID");
		parentId = JsonParse.jsonStringValue(msgObj, "ParentID");
		actionType = JsonParse.jsonStringValue(msgObj, "PushContentType");
		// Only the value 1 counts as read. A missing key becomes 0 through jsonIntValue, so 0, any
		// other number or a missing flag all give false.
		if (JsonParse.jsonIntValue(msgObj, "IsRead")==1) {
			isRead = true;
		} else {
			isRead = false;
		}
	}
}
