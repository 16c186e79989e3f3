/*
 * Reads one discover entry from a server JSON object: the object it points to (type code, name and
 * id), a picture with its size, a title with a link kind and id, and two counts. Values are copied
 * as given through JsonParse.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverInfo extends BaseInfo {
	/**
	 * Known ObjCode values; discoverType keeps the raw string, so any other code passes through
	 * unchanged.
	 */
	public final static String discoverOther = "Other";  //其他

	public final static String discoverPost = "Post";    //动态
	public final static String discoverHouse = "Property";//房子
	public final static String discoverTeam = "Team";    //团队
	public final static String discoverActy = "Evt";     //活动
	public final static String discoverPlayer = "Ply";  //玩家
	
	public int kind;
	public int orderId;
	public String discoverType;
	public String objectName;
	/**
	 * Holds the "ObjId" value under the field name ojbectId.
	 */
	public String ojbectId;
	
	public String picUrl;
	public int width;
	public int height;
	
	public String title;
	public String contentKind;
	public String contentId;
	
	public int leftCount;
	public int rightCount;
	
	public DiscoverInfo(JSONObject jsonObject) throws JSONException {
		kind = JsonParse.jsonIntValue(jsonObject, "RecommendKind");
		orderId = JsonParse.jsonIntValue(jsonObject, "OrderId");
		discoverType = JsonParse.jsonStringValue(jsonObject, "ObjCode");
		objectName = JsonParse.jsonStringValue(jsonObject, "ObjName");
		ojbectId = JsonParse.jsonStringValue(jsonObject, "ObjId");
		
		picUrl = JsonParse.jsonStringValue(jsonObject, "PicPath");
		width = JsonParse.jsonIntValue(jsonObject, "PicWidth");
		height = JsonParse.jsonIntValue(jsonObject, "PicHeight");
		
		title = JsonParse.jsonStringValue(jsonObject, "Title");
		// The link target is stored as a kind string from "UrlKind" plus an id from "UrlId".
		contentKind = JsonParse.jsonStringValue(jsonObject, "UrlKind");
		contentId = JsonParse.jsonStringValue(jsonObject, "UrlId");
		
		// Num1 and Num2 are stored as leftCount and rightCount respectively.
		leftCount = JsonParse.jsonIntValue(jsonObject, "Num1");
		rightCount = JsonParse.jsonIntValue(jsonObject, "Num2");
	}
}
