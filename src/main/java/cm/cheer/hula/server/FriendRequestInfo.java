/*
 * Holds one friend-relationship request as read from a server JSON object: who asked, who is asked
 * and who it came through, each with an ID, display name and picture, plus kind, status, message
 * and time. The JSON constructor only copies strings, except for the request time, which it parses
 * from text. groupId, postStatus and openValue are left at their defaults by that constructor.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// 用于封装朋友关系请求的信息
@SuppressLint("SimpleDateFormat")
public class FriendRequestInfo  extends BaseInfo {
	
	public String requestId;   // 请求的ID号，用于处理请求
	
	public String fromPlayerId; // 请求用户
	public String fromPlayerName; // player name
	public String fromPlayerPic;
	
	public String toPlayerId; // 被请求的用户
	public String toPlayerName;
	public String toPlayerPic;
	
	public String byPlayerId; // 请求的来源者
	public String byPlayerName;
	public String byPlayerPic;
	
	public String extraMsg; // 请求的具体信息
	
	public String groupId;  // 暂时没有用的成员		
	public String requestKind; // 请求的类型
	public String requestStatus; // 请求处理的状况
	
	public Date   requestDate; // 请求的时间
	
	public int postStatus; // 提交状态
	
	public String openValue;
	
	public FriendRequestInfo() {
		
	}
	
	/**
	 * Each field takes the value under one server key through JsonParse.jsonStringValue; a
	 * JSONException from the payload is passed on to the caller.
	 */
	public FriendRequestInfo(JSONObject json)
			throws JSONException {
		
		requestId = JsonParse.jsonStringValue(json, "RelationReqID");
		
		fromPlayerId = JsonParse.jsonStringValue(json, "FromPlyID");
		fromPlayerPic = JsonParse.jsonStringValue(json, "FromPlyPic");
		fromPlayerName = JsonParse.jsonStringValue(json, "FromPlyViewName");
		
		toPlayerId = JsonParse.jsonStringValue(json, "ToPlyID");
		toPlayerPic = JsonParse.jsonStringValue(json, "ToPlyPic");
		toPlayerName = JsonParse.jsonStringValue(json, "ToPlyViewName");
		
		byPlayerId = JsonParse.jsonStringValue(json, "ByPlyID");
		byPlayerPic = JsonParse.jsonStringValue(json, "ByPlyPic");
		byPlayerName = JsonParse.jsonStringValue(json, "ByPlyViewName");

		requestKind = JsonParse.jsonStringValue(json, "RReqFromKind");
		
		requestStatus = JsonParse.jsonStringValue(json, "RReqStatus");
		
		extraMsg = JsonParse.jsonStringValue(json, "Msg");
		
		// The server time text must match this pattern exactly, with seconds and a 24-hour clock.
		SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sDate = JsonParse.jsonStringValue(json, "RequestDate");
		// An empty time leaves requestDate null. A ParseException is caught and printed, so a bad
		// time still yields an object whose requestDate is null.
		if(sDate.length() > 0) {
			try {
				requestDate = sim.parse(sDate);				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
