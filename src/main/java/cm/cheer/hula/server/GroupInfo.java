/*
 * Holds a group's ID, name, description and picture URL, copied from server keys by the JSON
 * constructor. createTime, updateTime and friendAry are not set by that constructor and stay null
 * until other code assigns them.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// 用于封装群组的相关信息，核心信息ID, name, desc, picUrl
public class GroupInfo extends BaseInfo {
	
	public String groupId;
	public String name;
	public String desc;
	
	public String picUrl;
	
	public Date createTime;
	public Date updateTime;
	
	public ArrayList<PlayerInfo> friendAry;
	
	public GroupInfo() {
	}
	
	public GroupInfo(JSONObject json) throws JSONException {
		groupId = JsonParse.jsonStringValue(json, "GroupID"); 
		desc = JsonParse.jsonStringValue(json, "Des");
		name = JsonParse.jsonStringValue(json, "GroupName"); 
		
		picUrl = JsonParse.jsonStringValue(json, "Pic");

	}

}
