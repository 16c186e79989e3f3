/*
 * Builds a team from a response object: identity, counts, sport, founder, city, privacy, location,
 * founding and application dates, and optional lists of members, achievements, contacts, ads and
 * member roles. When the team has coordinates, distance is measured from the user location held by
 * the PlayerInterface instance, so that location must be available before parsing. A missing
 * optional list leaves some fields null and others empty, as noted at each step.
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
 * TeamInfo 球队对象
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TeamInfo extends BaseInfo{
	
	public String teamId;	
	public int teamNum;
	public String teamName;
	public String teamLogo;
	public String coverUrl;
	public HouseInfo homeHouse;
	public ArrayList<HouseInfo> placeAry;

	public int memberCount;
	public int memberRole;
	public String requestId;
	
	public String sportCode;
	public String sportName;
	public String desc;
	
	public String ownerName;
	public String ownerId;
	public String city;
	public String cityCode;
	
	public String teamPravcy;
	public Double longitude;
	public Double latitue;
	public int distance;
	public boolean isFollowed;
	public int favCount;
	
	public Date createTime;
	public Date requestTime;
	
	public ArrayList<PlayerInfo> memberAry;
	public ArrayList<PlayArchievement> archieveAry;
	public ArrayList<PlayerContactInfo> contactAry;
	public ArrayList<AdvertiseInfo> adAry;
	public ArrayList<RoleInfo> roleAry;
	public ArrayList<RoleInfo> memberRoleAry;

	/**
	 * The no-argument constructor only creates an empty placeAry; the JSON constructor never sets
	 * placeAry, homeHouse or roleAry.
	 */
	public TeamInfo() {
		super();

		placeAry = new ArrayList<HouseInfo>();
	}

	
	public TeamInfo(JSONObject json) throws JSONException {
		super();
		
		teamId = jsonStringValue(json, "TeamID");	
		teamNum = jsonIntValue(json, "TeamNum");
		teamName = jsonStringValue(json, "TeamName");
		teamLogo = jsonStringValue(json, "Logo");
		coverUrl = jsonStringValue(json, "Img");

		memberCount = jsonIntValue(json, "MemberCnt");
		favCount = jsonIntValue(json, "FavCnt");
		memberRole = jsonIntValue(json, "Flag");
		// requestId is read from "OperateID" only when "Flag" is 1; for any other flag it stays
		// null.
		if (memberRole == 1)
			requestId = jsonStringValue(json, "OperateID");
		
		sportCode = jsonStringValue(json, "SportCode");
		sportName = jsonStringValue(json, "SportName");
		desc = jsonStringValue(json, "Des");
		ownerName = jsonStringValue(json, "Founder");
		ownerId = jsonStringValue(json, "FounderID");
		city = jsonStringValue(json, "City");
		cityCode = jsonStringValue(json, "CityCode");
		
		teamPravcy = jsonStringValue(json, "TeamPrivacy");
		longitude = jsonDoubleValue(json, "Lng");
		latitue = jsonDoubleValue(json, "Lat");
		// A distance is computed only when both coordinates are nonzero; otherwise distance is
		// Integer.MAX_VALUE, which is larger than any computed value. The computed value is cast
		// to int, so 1234.9 becomes 1234.
		if (longitude!=0.0&&latitue!=0.0)
			distance = (int) HulaUtil.getDistance(longitude, latitue,
					PlayerInterface.getDefault_2().userLocation.longitude,
					PlayerInterface.getDefault_2().userLocation.latitude);
		else
			distance = Integer.MAX_VALUE;
		
		// The founding time is parsed as a date only, while the application time below also
		// includes the time of day. An empty string leaves the field null, and a malformed one is
		// logged and also leaves it null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dstr = jsonStringValue(json, "FoundingTime");
		if(dstr.length()>0){
			try {
				createTime = formatter.parse(dstr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dstr = jsonStringValue(json, "ApplyTime");
		if(dstr.length()>0){
			try {
				requestTime = formatter.parse(dstr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray jsonAry;
		// memberAry is created only inside this branch, so it stays null without a
		// "TeamMemberList" array; a member that fails to parse is logged and skipped.
		if (json.has("TeamMemberList")&& json.get("TeamMemberList") instanceof JSONArray){
			jsonAry = json.getJSONArray("TeamMemberList");			
		
			memberAry = new ArrayList<PlayerInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					memberAry.add(new PlayerInfo(jsonObj));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// archieveAry and contactAry are created before their checks, so they are empty lists
		// rather than null when their data is missing.
		archieveAry = new ArrayList<PlayArchievement>();
		if (json.has("TeamAchievementList")&&json.get("TeamAchievementList") instanceof JSONArray){
			jsonAry = json.getJSONArray("TeamAchievementList");			
		
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					archieveAry.add(new PlayArchievement(jsonObj));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		contactAry = new ArrayList<PlayerContactInfo>();
		if (json.has("TeamContactList")&&json.get("TeamContactList") instanceof JSONArray){
			jsonAry = json.getJSONArray("TeamContactList");					
		
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					contactAry.add(new PlayerContactInfo(jsonObj));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (json.has("TeamAdList")&&json.get("TeamAdList") instanceof JSONArray){
			jsonAry = json.getJSONArray("TeamAdList");			
		
			// Like memberAry, adAry stays null without a "TeamAdList" array.
			adAry = new ArrayList<AdvertiseInfo>();
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject jsonObj = jsonAry.getJSONObject(i);
					adAry.add(new AdvertiseInfo(jsonObj));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (json.has("MemberRoleList")&&json.get("MemberRoleList") instanceof JSONArray){
			jsonAry = json.getJSONArray("MemberRoleList");			
		}else{
			// With no "MemberRoleList" array, memberRoleAry stays null. This is the last step, so
			// returning here skips nothing else.
			return;
		}					

		memberRoleAry = new ArrayList<RoleInfo>();
		for (int i = 0; i < jsonAry.length(); i++) {
			try {
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				memberRoleAry.add(new RoleInfo(jsonObj));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
	}
}
