/*
 * Holds one member's join record copied from a JSON object. Every field is a string read with
 * JsonParse.jsonStringValue, so an absent or null key becomes "" rather than null.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinMemberInfo extends BaseInfo {
	public String MemberID;	//用户ID
	public String Pic;
	public String NickName;
	public String EvtPriceId;
	public String PriceName; // 价格
	public String PostCreateDate;
	public String PostKind; // 活动关系
	public JoinMemberInfo(JSONObject postObj) throws JSONException {
		MemberID = JsonParse.jsonStringValue(postObj, "MemberID");
		Pic = JsonParse.jsonStringValue(postObj, "Pic");
		NickName = JsonParse.jsonStringValue(postObj, "NickName");
		EvtPriceId = JsonParse.jsonStringValue(postObj, "EvtPriceId");
		PriceName = JsonParse.jsonStringValue(postObj, "PriceName");
		// Kept as the server's raw text; unlike InviteInfo, no date parsing is done.
		PostCreateDate = JsonParse.jsonStringValue(postObj, "PostCreateDate");
		PostKind = JsonParse.jsonStringValue(postObj, "PostKind");
	}
}
