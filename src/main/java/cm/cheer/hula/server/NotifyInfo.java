/*
 * Maps one notification JSON object onto public fields. The static strings hold the codes for the
 * top-level notification types and for the click-action kinds. CreateDate is parsed into ntfTime.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyInfo extends BaseInfo {
	public static String ntfDongtai = "Post";	//动态
	public static String ntfIM = "IM";			//聊天
	public static String ntfOther = "Other";	//其它

	/**
	 * Has the same value as ntfDongtai; this one is a click-action kind, the other a top-level
	 * type.
	 */
	public static String ntfActDongtai = "Post";  // 点击种类
	public static String ntfActPlayer = "Ply";   //好友
	public static String ntfActRequestList = "FPR";	//好友邀请列表
	public static String ntfActHouse = "Site";
	public static String ntfActEvent = "Evt";
	public static String ntfActTeam = "Team";
	public static String ntfActReqTeamList = "TR";	//球队邀请列表
	public static String ntfActEventApply = "EIT";	// 活动邀请
	public static String ntfActNone = "None";	//无点击动作
	
	public int ntfId;				//用户通知ID
	
	public String userName;			//通知引起的用户
	public String userHeadUrl;		//用户头像
	public String title;			//标题
	public String actionType;		//点击种类
	public String actionId; // 点击种类id
	public String parentId; // 动态或文章
	public String otherId; // 其它ID

	public boolean isRead;			//是否已读
	/**
	 * Filled from ObjKind.
	 */
	public String ntfType;			//上级目录：消息、动态
	public String parentPicUrl;
	public String parentText;
	public String contentId;
	public String contentType;
	public String contentText;

	public String playerId;
	public Date ntfTime;
	
	@SuppressLint("SimpleDateFormat")
	public NotifyInfo(JSONObject notifyObj) throws JSONException {
		ntfId = JsonParse.jsonIntValue(notifyObj, "Id");
		userName = JsonParse.jsonStringValue(notifyObj, "NickName");
		userHeadUrl = JsonParse.jsonStringValue(notifyObj, "UserPicPath");
		title = JsonParse.jsonStringValue(notifyObj, "Title");
		actionType = JsonParse.jsonStringValue(notifyObj, "UrlKind");
		actionId = JsonParse.jsonStringValue(notifyObj, "UrlId");
		// A copy of UrlId; it is not read from a key of its own.
		parentId = actionId;
		otherId = JsonParse.jsonStringValue(notifyObj, "OtherId");
		// isRead is only assigned when ReadFlag is 1; otherwise it keeps Java's default of false.
		if(JsonParse.jsonIntValue(notifyObj, "ReadFlag")==1){
			isRead = true;
		}
		ntfType =  JsonParse.jsonStringValue(notifyObj, "ObjKind");
		parentPicUrl = JsonParse.jsonStringValue(notifyObj, "PicPath");
		parentText = JsonParse.jsonStringValue(notifyObj, "Txt");
		contentId = JsonParse.jsonStringValue(notifyObj, "ObjId");
		contentType = JsonParse.jsonStringValue(notifyObj, "ObjSubKind");
		contentText = JsonParse.jsonStringValue(notifyObj, "SubTxt");
		playerId = JsonParse.jsonStringValue(notifyObj, "PlyId");
        // A new formatter is made for each object, so instances never share one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
        	// There is no empty check here. A missing CreateDate gives "", which parse rejects
        	// with ParseException; that is logged and leaves ntfTime null.
        	ntfTime = dateFormat.parse(JsonParse.jsonStringValue(notifyObj, "CreateDate"));
        } catch (ParseException e) {
         	e.printStackTrace();
        }
	}
}
