/*
 * Builds a player record from one server JSON object. The JSON constructor copies many keys into
 * public fields, trying alternate key names in turn where different responses name the same value
 * differently. It parses date strings with fixed patterns, matches the free-text sports list
 * against the shared sport catalogue, and builds nested lists, location objects and post content.
 * The no-argument constructor leaves every field at its default so a caller can fill a record by
 * hand. propName then derives one display name from whichever name fields are non-empty.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import cm.cheer.hula.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PlayerInfo extends BaseInfo {

	public String account;
	public String password;
	public String userName;

	public String nickName;
	public String displayName;
	public String selfIntroduce;
	public String currentInfo;

	/**
	 * Null when Birthday is absent or fails to parse; birthInfo is still created in that case.
	 */
	public Date brithday;
	public BirthdayInfo birthInfo;
	public String interests;
	public String favoriteSports;
	public ArrayList<SportInfo> sportAry;
	public String openType;
	public String favoriteTeams;
	public String favoriteStars;
	public String favoriteNums;
	public String firstName;
	public String lastName;
	public String personalCoverUrl;
	public String headUrl;
	public String pictureUrl;
	public Date updateTime;
	public LocationInfo hometown;
	public LocationInfo currentLocation;
	public String marriage;
	public String gender;
	public double height;
	public double weight;
	public String blood;
	public String bloodType;
	public String handHabit;
	public String footHabit;

	public int relType;
	/**
	 * True for any non-zero IsForcePost, so both 1 and -1 set it.
	 */
	public boolean ignorePost;

	public ArrayList<PlayArchievement> archievementList;
	public ArrayList<SchoolInfo> schoolList;
	public ArrayList<WorkInfo> workList;

	public ArrayList<PlayerContactInfo> contactList;
	public Date latestPostDate;
	public String postType;
	/**
	 * Holds a DongtaiContent for word, image and repost kinds, a SignInfo for CheckPost, and null
	 * for any other kind or a non-object PostContent.
	 */
	public Object postContent;

	/**
	 * Maps each Fieldkey to its PrivacyCode; a repeated Fieldkey keeps only the last code read.
	 */
	public Map<String, String> rightMap;

	public boolean isFollow;
	/**
	 * The JSON constructor never sets this; propName reads it only when it has been assigned
	 * elsewhere.
	 */
	public FriendRequestInfo requestInfo;
    public String lastContent;
    public Date chatTime;

	public String favId;

	public Date actionTime;
	public String actionType;
	public String actionText;

	public String playerId;
	public String playerPin;

	public JSONObject detailJsonData;

	public int waistLine;
	public int butstLine;
	public int hipLine;

	public Date signTime;
	public int signStatus;
	
	public String teamId;
	public Date acceptTime;
	public String teamMemberId;

    public String acceptStatus;

	public String requestRemark;
	public String roleName;
	public int teamRole;
	public String teamRequestId;

	/**
	 * Unlike the JSON constructor, this leaves every list, the map and birthInfo null.
	 */
	public PlayerInfo() {

	}

	/**
	 * Each fallback step runs only when the previous lookup returned an empty string, so the first
	 * non-empty key wins. A PrivacyTableList entry that is not an object or lacks Fieldkey or
	 * PrivacyCode throws JSONException out of the constructor, because that loop has no try.
	 */
	public PlayerInfo(JSONObject data) throws JSONException {
		LogUtils.i("PlayerInfo(JSONObject data):=======" + data.length());

		// JSON keys are case-sensitive, so PlyId and PlyID are distinct keys checked one after the
		// other.
		playerId = JsonParse.jsonStringValue(data, "ToPlyID");
		if (playerId.length() == 0) {
			playerId = JsonParse.jsonStringValue(data, "PlyId");
		}
		if (playerId.length() == 0) {
			playerId = JsonParse.jsonStringValue(data, "PlyID");
		}
		if (playerId.length() == 0) {
			playerId = JsonParse.jsonStringValue(data, "MemberID");
		}
		if (playerId.length() == 0) {
			playerId = JsonParse.jsonStringValue(data, "UserId");
		}
		playerPin = JsonParse.jsonStringValue(data, "UserToken");
		if (playerPin.length() == 0) {
			playerPin = JsonParse.jsonStringValue(data, "PlyOperatePIN");
		}

		// account and userName both read UserName, so they always hold the same value after
		// parsing.
		account = JsonParse.jsonStringValue(data, "UserName");
		password = JsonParse.jsonStringValue(data, "UserPwd");
		userName = JsonParse.jsonStringValue(data, "UserName");

		nickName = JsonParse.jsonStringValue(data, "NickName");
		displayName = JsonParse.jsonStringValue(data, "ToPlyViewName");
		if (displayName.length() == 0) {
			displayName = JsonParse.jsonStringValue(data, "ViewName");
		}
		selfIntroduce = JsonParse.jsonStringValue(data, "AboutMe");
		currentInfo = JsonParse.jsonStringValue(data, "Activities");

		// One formatter serves Birthday and UpdateTime; a string in another layout prints a stack
		// trace and leaves its field null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = JsonParse.jsonStringValue(data, "Birthday");
		if (dateStr.length() > 0) {
			try {
				brithday = dateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (brithday != null) {
			birthInfo = new BirthdayInfo(brithday);
		} else {
			birthInfo = new BirthdayInfo();
		}

		interests = JsonParse.jsonStringValue(data, "Interests");
		favoriteSports = JsonParse.jsonStringValue(data, "FavoriteSports");
		// Splits on the ideographic comma, so "A、B" gives two names, while an empty string gives
		// one empty name.
		String[] sportStr = favoriteSports.split("、");

		sportAry = new ArrayList<SportInfo>();
		// If the catalogue is not loaded, sportAry stays empty. Each name takes the first
		// catalogue entry with an equal sportName, and names with no match are dropped. A name
		// repeated in the string adds the same catalogue object twice.
		if (HouseInterface.getDefault_2().allSportAry != null) {
			for (int i = 0; i < sportStr.length; i++) {
				for (int j = 0; j < HouseInterface.getDefault_2().allSportAry.length; j++) {
					SportInfo sport = HouseInterface.getDefault_2().allSportAry[j];
					if (sport.sportName.equals(sportStr[i])) {
						sportAry.add(sport);
						break;
					}
				}
			}
		}

		openType = JsonParse.jsonStringValue(data, "PrivacyCode");
		favoriteTeams = JsonParse.jsonStringValue(data, "FavoriteTeams");
		favoriteStars = JsonParse.jsonStringValue(data, "FavoriteStars");
		favoriteNums = JsonParse.jsonStringValue(data, "FavoriteNums");
		firstName = JsonParse.jsonStringValue(data, "FirstName");
		lastName = JsonParse.jsonStringValue(data, "LastName");
		personalCoverUrl = JsonParse.jsonStringValue(data, "PictureBigUrl");

		headUrl = JsonParse.jsonStringValue(data, "PictureSmallUrl");
		if (headUrl.length() == 0) {
			headUrl = JsonParse.jsonStringValue(data, "PlyPic");
		}
		if (headUrl.length() == 0) {
			headUrl = JsonParse.jsonStringValue(data, "Pic");
		}

		pictureUrl = JsonParse.jsonStringValue(data, "PictureUrl");
		dateStr = JsonParse.jsonStringValue(data, "UpdateTime");
		if (dateStr.length() > 0) {
			try {
				updateTime = dateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// A location is built only when the value is a JSON object; a string or JSON null leaves
		// the field null.
		if (data.has("HometownLocation") && (data.get("HometownLocation") instanceof JSONObject)) {
			JSONObject addrData = data.getJSONObject("HometownLocation");
			hometown = new LocationInfo(addrData);
		}

		if (data.has("CurrentLocation") && (data.get("CurrentLocation") instanceof JSONObject)) {
			JSONObject addrData = data.getJSONObject("CurrentLocation");
			currentLocation = new LocationInfo(addrData);
		}

		marriage = JsonParse.jsonStringValue(data, "Marriage");

		gender = JsonParse.jsonStringValue(data, "Gender");
		height = JsonParse.jsonDoubleValue(data, "Height");
		weight = JsonParse.jsonDoubleValue(data, "Weight");
		blood = JsonParse.jsonStringValue(data, "BloodType");

		bloodType = JsonParse.jsonStringValue(data, "BloodType");
		handHabit = JsonParse.jsonStringValue(data, "Handhabit");
		footHabit = JsonParse.jsonStringValue(data, "Foothabit");

		relType = JsonParse.jsonIntValue(data, "PlyRelType");
		int isForcePost = JsonParse.jsonIntValue(data, "IsForcePost");
		if (isForcePost == 0) {
			ignorePost = false;
		} else {
			ignorePost = true;
		}

		// obj and jsonAry are reused across the four list blocks. Each list is always created, so
		// it is empty when its key is missing or not an array. A bad element is skipped and its
		// neighbours are still parsed.
		JSONObject obj = null;
		archievementList = new ArrayList<PlayArchievement>();
		JSONArray jsonAry = null;
		if (data.has("SportAchievementList") && (data.get("SportAchievementList") instanceof JSONArray)) {
			jsonAry = data.getJSONArray("SportAchievementList");
			for (int i = 0; i < jsonAry.length(); ++i) {
				try {
					obj = jsonAry.getJSONObject(i);
					archievementList.add(new PlayArchievement(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		schoolList = new ArrayList<SchoolInfo>();
		if (data.has("SchoolList") && (data.get("SchoolList") instanceof JSONArray)) {
			jsonAry = data.getJSONArray("SchoolList");
			for (int i = 0; i < jsonAry.length(); ++i) {
				try {
					obj = jsonAry.getJSONObject(i);
					schoolList.add(new SchoolInfo(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		workList = new ArrayList<WorkInfo>();
		if (data.has("WorkPlaceList") && (data.get("WorkPlaceList") instanceof JSONArray)) {
			jsonAry = data.getJSONArray("WorkPlaceList");
			for (int i = 0; i < jsonAry.length(); ++i) {
				try {
					obj = jsonAry.getJSONObject(i);
					workList.add(new WorkInfo(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		contactList = new ArrayList<PlayerContactInfo>();
		if (data.has("ContactList") && (data.get("ContactList") instanceof JSONArray)) {
			jsonAry = data.getJSONArray("ContactList");

			for (int i = 0; i < jsonAry.length(); ++i) {
				try {
					obj = jsonAry.getJSONObject(i);
					contactList.add(new PlayerContactInfo(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		SimpleDateFormat latestDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateStr = JsonParse.jsonStringValue(data, "PostCreateDate");
		if (dateStr.length() > 0) {
			try {
				latestPostDate = latestDateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		postType = JsonParse.jsonStringValue(data, "PostKind");
		// postType is read first because it decides which class parses the nested object.
		if (data.has("PostContent") && (data.get("PostContent") instanceof JSONObject)) {
			JSONObject childObj = data.getJSONObject("PostContent");
			if (postType.equals("WordPost") || postType.equals("ImgPost") || postType.equals("Repost")) {
				postContent = new DongtaiContent(childObj);
			} else if (postType.equals("CheckPost")) {
				postContent = new SignInfo(childObj);
			}
		}

		favId = JsonParse.jsonStringValue(data, "Uid");

		rightMap = new HashMap<String, String>();
		if (data.has("PrivacyTableList") && (data.get("PrivacyTableList") instanceof JSONArray)) {
			JSONArray childAry = data.getJSONArray("PrivacyTableList");
			for (int i = 0; i < childAry.length(); ++i) {
				JSONObject childObj = childAry.getJSONObject(i);
				rightMap.put(childObj.getString("Fieldkey"), childObj.getString("PrivacyCode"));
			}
		}

		SimpleDateFormat actionDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateStr = JsonParse.jsonStringValue(data, "ActTime");
		// CreateTime is used only when ActTime is empty.
		if (dateStr.length() == 0) {
			dateStr = JsonParse.jsonStringValue(data, "CreateTime");
		}
		if (dateStr.length() > 0) {
			try {
				actionTime = actionDateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		actionText = JsonParse.jsonStringValue(data, "WordContent");

		dateStr = JsonParse.jsonStringValue(data, "CheckDate");
		if (dateStr.length() > 0) {
			try {
				signTime = actionDateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		signStatus = JsonParse.jsonIntValue(data, "Flag");

		// This pattern needs a fractional-seconds part, so a value without one fails to parse and
		// leaves acceptTime null.
		SimpleDateFormat acceptFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateStr = JsonParse.jsonStringValue(data, "ToPlyAcceptTime");
		if (dateStr.length() > 0) {
			try {
				acceptTime = acceptFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		acceptStatus = JsonParse.jsonStringValue(data, "Status");

		teamId = JsonParse.jsonStringValue(data, "TeamID");
		teamMemberId = JsonParse.jsonStringValue(data, "TeamMemberID");
		teamRole = JsonParse.jsonIntValue(data, "TeamRole");
		
		teamRequestId = JsonParse.jsonStringValue(data, "TeamMemberApplyID");
		requestRemark = JsonParse.jsonStringValue(data, "Remark");
		roleName = JsonParse.jsonStringValue(data, "Content");
	}

	/**
	 * First and last names are joined without a separator, so "A" and "B" give "AB". Otherwise
	 * displayName, nickName, the request sender's name and userName are tried in that order. The
	 * result can be null on a hand-filled record whose name fields are all null.
	 */
	public String propName() {
		String name = "";
		if (firstName != null && firstName.length() > 0) {
			name += firstName;
		}
		if (lastName != null && lastName.length() > 0) {
			name += lastName;
		}
		if (name == null || name.length() == 0) {
			name = displayName;
		}
		if (name == null || name.length() == 0) {
			name = nickName;
		}
		if ((name == null || name.length() == 0) && requestInfo != null) {
			name = requestInfo.fromPlayerName;
		}
		if (name == null || name.length() == 0) {
			name = userName;
		}
		return name;
	}

}
