/*
 * Holds one sports event as read from or sent to the server, with public fields that callers fill
 * either directly or through the JSON constructor. The JSON constructor maps server keys onto
 * fields, parses dates in "yyyy-MM-dd HH:mm:ss" form, and builds an optional EventPlace. It works
 * out the distance from the logged-in user's location held by PlayerInterface. It also turns the
 * optional member and video arrays into typed lists, skipping elements that fail to parse.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import cm.cheer.hula.common.HulaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names differ from the server keys they map to, such as ownerId for "OrganizerID" or
 * acceptCount for "MemberCnt", so check the constructor before renaming or matching a field to
 * JSON.
 */
public class EventInfo extends BaseInfo {
	public String eventId;
	public String coverUrl;
	public String logoUrl;
	public String name;
	public String kind;
	public String sportName;
	/**
	 * Stays null when the JSON has neither a "Place" object nor a flat "PlaceName" key.
	 */
	public EventPlace place;
	/**
	 * Both constructors set this to the current time first, so it is non-null unless a caller
	 * clears it; EventInterface formats it without a null check.
	 */
	public Date startTime;
	public Date endTime;
	public String privacy;
	public String ownerId;
	public int ownerType;
	public String ownerName;
	public String ownerLogo;
	public String createPlayerId;
	public String desc;
	public String htmldesc;
	public boolean allowTeamInvite;
	public boolean allowPlayerInvite;
	public boolean isFollowed;
	public boolean isDetail;
	/**
	 * Holds Integer.MAX_VALUE when the place or either coordinate is missing or zero, so such an
	 * event compares as farther than any located one.
	 */
	public int distance;
	public int acceptCount;
	public int favCount;
	public int checkTime;
	public Double Price; // 标识作用，0-免费 NULL-? 其他-价格
	/**
	 * Defaults to true and is only overwritten when the JSON carries an "IsReg" key.
	 */
	public boolean IsReg = true; // 标识作用，是否支持注册
	
	public int joinCount; // 参加数量
	public int mayJoinCount; // 意向参加数量
	public int inviteCount; // 邀请未回复数量
	public int signCount; // 签到数量
	public int playerRelation; // 与队员关系
	public ArrayList<PlayerInfo> joinAry; //参加队员
	public ArrayList<JoinMemberInfo> JoinMembers; //参加队员
	public ArrayList<PlayerInfo> mayJoinAry; //意向参加队员
	public ArrayList<PlayerInfo> inviteAry; //未回复队员
	public ArrayList<PlayerInfo> signAry; //签到队员
	public ArrayList<VideoInfo> videoAry; //活动视频
	// 邀请信息
	public Date inviteTime;
	public String inviteId;
	public String inviteName;
	public String inviteTeamId;

	/**
	 * Only startTime gets a value; every other field keeps its Java default until the caller sets
	 * it.
	 */
	public EventInfo() {
		startTime = new Date();
	}
		

	@SuppressLint("SimpleDateFormat")
	public EventInfo(JSONObject contentjson) throws JSONException {
		startTime = new Date();
		eventId = JsonParse.jsonStringValue(contentjson, "EvtID");
		coverUrl = JsonParse.jsonStringValue(contentjson, "Img");
		// An empty cover string becomes a single space, and EventInterface.Event sends "Img"
		// whenever the length is above zero, so a space is what goes back to the server for an
		// event that had no cover.
		if(coverUrl.length() == 0)
    		coverUrl = " ";
		logoUrl = JsonParse.jsonStringValue(contentjson, "Logo");
		name = JsonParse.jsonStringValue(contentjson, "EvtName");
		kind = JsonParse.jsonStringValue(contentjson, "EvtKind");
		sportName = JsonParse.jsonStringValue(contentjson, "EvtSport");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// A missing, empty or unparsable start time leaves the construction-time "now" in
			// place; a parse error is only printed.
			if(contentjson.has("StartTime") && JsonParse.jsonStringValue(contentjson, "StartTime").length() > 0)
				startTime = sdf.parse(JsonParse.jsonStringValue(contentjson, "StartTime"));
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		try {
			// Unlike startTime, endTime has no default, so it stays null on a missing or bad
			// value.
			if(contentjson.has("EndTime") && JsonParse.jsonStringValue(contentjson, "EndTime").length() > 0)
				endTime = sdf.parse(JsonParse.jsonStringValue(contentjson, "EndTime"));
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		
		ownerId = JsonParse.jsonStringValue(contentjson, "OrganizerID");
		ownerType = JsonParse.jsonIntValue(contentjson, "OrganizerKind");
		createPlayerId = JsonParse.jsonStringValue(contentjson, "CreateBy");
		desc = JsonParse.jsonStringValue(contentjson, "Des");
		htmldesc = JsonParse.jsonStringValue(contentjson, "HDes");
		privacy = JsonParse.jsonStringValue(contentjson, "Privacy");
		allowTeamInvite = JsonParse.jsonBooleanValue(contentjson, "IsTeamReg");
		allowPlayerInvite = JsonParse.jsonBooleanValue(contentjson, "IsMemberInv");
		
		checkTime = JsonParse.jsonIntValue(contentjson, "CheckTimeFlag");
		// The has() check keeps the default of true when the key is absent, instead of taking
		// whatever jsonBooleanValue returns for a missing key.
		if(contentjson.has("IsReg"))
			IsReg = JsonParse.jsonBooleanValue(contentjson, "IsReg");

		// A nested "Place" object wins; otherwise, when only the flat "PlaceName" key exists, the
		// whole event object is handed to EventPlace to read the place keys from the top level.
		if(contentjson.has("Place") && contentjson.get("Place") instanceof JSONObject)
			place = new EventPlace(contentjson.getJSONObject("Place"));
		else if(contentjson.has("PlaceName"))
			place = new EventPlace(contentjson);
		
		// Both coordinates must be non-zero, so a place at latitude 0 or longitude 0 also gets
		// MAX_VALUE. The call reads PlayerInterface's userLocation, which must be set by then.
		if(place != null && place.latitue != 0 && place.longitude != 0){
			distance = (int)HulaUtil.getDistance(place.longitude, place.latitue, 
					PlayerInterface.getDefault_2().userLocation.longitude, PlayerInterface.getDefault_2().userLocation.latitude);
		}else
			distance = Integer.MAX_VALUE;
		
		acceptCount = JsonParse.jsonIntValue(contentjson, "MemberCnt");
		favCount = JsonParse.jsonIntValue(contentjson, "FavCnt");

		try {
			// This has no has() check. A bad value is printed and inviteTime stays null.
			if(JsonParse.jsonStringValue(contentjson, "InvTime").length() > 0)
				inviteTime = sdf.parse(JsonParse.jsonStringValue(contentjson, "InvTime"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		inviteId = JsonParse.jsonStringValue(contentjson, "EvtInvID");
		inviteName = JsonParse.jsonStringValue(contentjson, "InvMemberName");
		inviteTeamId = JsonParse.jsonStringValue(contentjson, "TeamID");
		
		playerRelation = JsonParse.jsonIntValue(contentjson, "Flag");
		Price = JsonParse.jsonDoubleValue(contentjson, "Price");
		ownerLogo = JsonParse.jsonStringValue(contentjson, "OrganizerLogo");
		ownerName = JsonParse.jsonStringValue(contentjson, "OrganizerName");
		
		joinCount = JsonParse.jsonIntValue(contentjson, "JoinMemberCnt");
		mayJoinCount = JsonParse.jsonIntValue(contentjson, "MayJoinMemberCnt");
		JSONArray jsonAry;
		// Each member list stays null unless its key holds a JSON array, and elements that throw
		// are skipped. A list can therefore be shorter than its count field; for example,
		// mayJoinCount 5 with one bad element gives a list of 4.
		if(contentjson.has("MayJoinMembers") && contentjson.get("MayJoinMembers") instanceof JSONArray){
			jsonAry = contentjson.getJSONArray("MayJoinMembers");
			mayJoinAry = new ArrayList<PlayerInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject object = jsonAry.getJSONObject(i);
					mayJoinAry.add(new PlayerInfo(object));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		inviteCount = JsonParse.jsonIntValue(contentjson, "InvNoJoinMemberCnt");
		if(contentjson.has("InvNoJoinMembers") && contentjson.get("InvNoJoinMembers") instanceof JSONArray){
			jsonAry = contentjson.getJSONArray("InvNoJoinMembers");
			inviteAry = new ArrayList<PlayerInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject object = jsonAry.getJSONObject(i);
					inviteAry.add(new PlayerInfo(object));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		signCount = JsonParse.jsonIntValue(contentjson, "CheckMemberCnt");
		if(contentjson.has("CheckMembers") && contentjson.get("CheckMembers") instanceof JSONArray){
			jsonAry = contentjson.getJSONArray("CheckMembers");
			signAry = new ArrayList<PlayerInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject object = jsonAry.getJSONObject(i);
					signAry.add(new PlayerInfo(object));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(contentjson.has("Videos") && contentjson.get("Videos") instanceof JSONArray){
			jsonAry = contentjson.getJSONArray("Videos");
			videoAry = new ArrayList<VideoInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject object = jsonAry.getJSONObject(i);
					videoAry.add(new VideoInfo(object));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// JoinMembers uses JoinMemberInfo rather than PlayerInfo and is the only list filled here
		// for joined members; joinAry is never set by this constructor.
		if(contentjson.has("JoinMembers") && contentjson.get("JoinMembers") instanceof JSONArray){
			jsonAry = contentjson.getJSONArray("JoinMembers");
			JoinMembers = new ArrayList<JoinMemberInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject object = jsonAry.getJSONObject(i);
					JoinMembers.add(new JoinMemberInfo(object));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
}
