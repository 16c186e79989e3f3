/*
 * Turns one venue's server JSON into a flat object used by venue lists and the detail page. The
 * JSON constructor runs in a fixed order: scalar fields, open and close times, distance from the
 * user, image URLs with relative paths resolved, ID and name with fallbacks, ratings, flags, and
 * then optional arrays of photos, circles, contacts, facilities, sports and traffic. Failures
 * inside array elements are caught per element, but a bad time string throws
 * java.text.ParseException out of the constructor. Distance depends on the user location held by
 * the PlayerInterface singleton at the moment of parsing.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.net.ParseException;

import cm.cheer.hula.common.HulaUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用于封装场地详细信息的类，核心详细信息，houseId, houseName, houseDesc, position

// 提供从服务端传来的json到本对象的转换
@SuppressLint("SimpleDateFormat")
public class HouseInfo extends BaseInfo {
	
	public String address; // 所属地址
	public String addressCode;// 地址代码
	public String city; // 所属城市
	
	public String placeId;
	
	public Date openTime;
	public Date closeTime;
	
	public String regionName; // 所属区县
	public Double longitude; // 经度
	public Double latitue;  // 纬度
	/**
	 * Computed once at parse time, truncated to int; it does not follow later changes in the
	 * user's location.
	 */
	public int distance;  // 距离用户的距离
	
	public String logoUrl; // 图标
	public String coverUrl; // 封面图
	
	public int basePrice;  // 基础价格，单次
	public String priceUnit; // 价格的单位
	
	public String houseId; // 场地的ID号
	public String playerId; // 响应约场的玩家
	public String houseDesc; // 场地的描述，作为场地的核心要素
	public String houseName; // 场地的名称
	
	public PlayerInfo houseManager;
	public String province; // 省份
	
	public int score;   // 场地的评分
	/**
	 * Five slots ordered from highest level down: index 0 holds the "ScoreL5" count and index 4
	 * the "ScoreL1" count.
	 */
	public int[] levelAry; // 各等级的人数(5-1)
	
	public String street; // 街道
	public String zip; // 邮编
	
	public boolean isFollow; // 是否关注
	
	public int favCount;  // 场地的被关注度, 爱心
	public int commentCount; // 被评论数量,点评, 消息数量
	public int forwardCount; // 分享数量
	public int signCount;  // 被签到数量, 打卡,旗帜
	/**
	 * The JSON constructor does not fill scoredCount, so it stays 0 unless set elsewhere.
	 */
	public int scoredCount; // 被打分数量
	
	public boolean has360Pic;  // 是否有360度全景图
	public String url360Pic;  
	
	public boolean canOrder; 
	
	public ArrayList<PlayerInfo> signPlayerAry;
	
	public String teamId; // 商户的ID号

	public boolean isHomePlace; // 是否是主场
	public Date actTime; // 活跃时间
	
	public Date orderStartTime;
	public Date orderEndTime;

	// 以下数据为详细信息所需要
	public PhotoInfo[] pictureAry;
	public CircleInfo[] circleAry;
	public SportInfo[] sportAry; // 支持的运动
	public TrafficInfo[] trafficAry;
	public FacilityInfo[] facilityAry;
	public ContactInfo[] contactAry;
	
	// 创建的无参数的房间详情
	public HouseInfo() {
		
	}
	
	// 用服务端传来的数据来更新场地的特征
	public HouseInfo(JSONObject json) throws JSONException, ParseException, java.text.ParseException {
		
		address = JsonParse.jsonStringValue(json, "Address");
		
		addressCode = JsonParse.jsonStringValue(json, "AddressCode");
		
		city = JsonParse.jsonStringValue(json, "City");
		
		// Open and close times are built as "hour:minute", so "8" and "30" give "8:30". Only the
		// time of day is meaningful, because the date part is whatever the formatter defaults to.
		// If an hour is present but its minute is empty, "8:" fails to parse and ParseException
		// leaves the constructor.
		SimpleDateFormat timeSim=new SimpleDateFormat("HH:mm");
		if (JsonParse.jsonStringValue(json, "CloseHour").length() > 0) {
			String timeString = JsonParse.jsonStringValue(json, "CloseHour")
					+ ":" + JsonParse.jsonStringValue(json, "CloseMinute");
			closeTime = timeSim.parse(timeString);
		}

		if (JsonParse.jsonStringValue(json, "OpenHour").length() > 0) {
			String timeString = JsonParse.jsonStringValue(json, "OpenHour")
					+ ":" + JsonParse.jsonStringValue(json, "OpenMinute");
			openTime = timeSim.parse(timeString);
		}
		
		regionName = JsonParse.jsonStringValue(json, "District");
		
		longitude = JsonParse.jsonDoubleValue(json, "Lng");
		latitue = JsonParse.jsonDoubleValue(json, "Lat");
		// Requires PlayerInterface's userLocation to be non-null when a venue is parsed.
		// Longitudes are passed before latitudes in both pairs.
		distance = (int)HulaUtil.getDistance(longitude, latitue, PlayerInterface.getDefault_2().userLocation.longitude, 
				PlayerInterface.getDefault_2().userLocation.latitude);
		
		String tempUrl = JsonParse.jsonStringValue(json, "Logo");
		// Absolute URLs are kept as they are. A relative path is joined to the image host with
		// "/", after collapsing every "//" in the path, so "a//b.png" becomes imgUrl + "/a/b.png".
		// An empty value leaves logoUrl null, and the same rule applies to the cover image below.
		if(tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
			logoUrl = tempUrl;
		} else if (tempUrl.length() > 0) {
			logoUrl = BaseInterface.getDefault().imgUrl + "/" + tempUrl.replaceAll("//", "/");
		}
		
		tempUrl = JsonParse.jsonStringValue(json, "Img");
		if(tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
			coverUrl = tempUrl;
		} else if (tempUrl.length() > 0) {
			coverUrl = BaseInterface.getDefault().imgUrl + "/" + tempUrl.replaceAll("//", "/");
		}
		
		basePrice = JsonParse.jsonIntValue(json, "Price");
		priceUnit = JsonParse.jsonStringValue(json, "Unit");
		
		// The ID comes from the first non-empty of "PropertyID", "ToRelID" and "PlaceID", so one
		// class can parse replies from several endpoints.
		houseId = JsonParse.jsonStringValue(json, "PropertyID");
		if(houseId.length() == 0) {
			houseId = JsonParse.jsonStringValue(json, "ToRelID");
		}
		if(houseId.length() == 0) {
			houseId = JsonParse.jsonStringValue(json, "PlaceID");
		}			
		
		houseDesc = JsonParse.jsonStringValue(json, "PropertyIntro");
		
		houseName = JsonParse.jsonStringValue(json, "PropertyName");
		
		if(houseName.length() == 0) {
			houseName = JsonParse.jsonStringValue(json, "PlaceName");
		}
		
		// Only the first manager in the array is kept. If that element fails to parse, the error
		// is printed and houseManager stays null.
		if(json.has("PropertyManagers") && (json.get("PropertyManagers") instanceof JSONArray)) {
			
			JSONArray items = json.getJSONArray("PropertyManagers");
			
			JSONObject itemJson;
			
			if (items.length() > 0) {
				try {
					itemJson = items.getJSONObject(0);
					houseManager = new PlayerInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		}
		
		province = JsonParse.jsonStringValue(json, "Province");
		
		score = JsonParse.jsonIntValue(json, "Score");
		
		levelAry = new int[5];
		levelAry[0] = JsonParse.jsonIntValue(json, "ScoreL5");
		levelAry[1] = JsonParse.jsonIntValue(json, "ScoreL4");
		levelAry[2] = JsonParse.jsonIntValue(json, "ScoreL3");
		levelAry[3] = JsonParse.jsonIntValue(json, "ScoreL2");
		levelAry[4] = JsonParse.jsonIntValue(json, "ScoreL1");
		
		street = JsonParse.jsonStringValue(json, "Street");
		zip = JsonParse.jsonStringValue(json, "Zip");
		
		favCount = JsonParse.jsonIntValue(json, "FavCnt");
		commentCount = JsonParse.jsonIntValue(json, "CommentCnt");
		forwardCount = JsonParse.jsonIntValue(json, "RePostCnt");
		signCount = JsonParse.jsonIntValue(json, "CheckCnt");		
		
		// Any non-zero value means true, so 2 gives the same result as 1; the same rule is used
		// for CanRes and Flag below.
		int tempValue = JsonParse.jsonIntValue(json, "Has3D");
		
		if (tempValue == 0) {
			has360Pic = false;
		} else {
			has360Pic = true;
		}
		
		url360Pic = JsonParse.jsonStringValue(json, "Url3D");		
		// 是否可以下订单
		tempValue = JsonParse.jsonIntValue(json, "CanRes");
		if (tempValue == 0) {
			canOrder = false;
		} else {
			canOrder = true;
		}
		
		placeId = JsonParse.jsonStringValue(json, "TeamActivePlaceID");
		// 活跃商户的标识
		teamId = JsonParse.jsonStringValue(json, "TeamID");
		
		tempValue = JsonParse.jsonIntValue(json, "Flag");
		if (tempValue == 0) {
			isHomePlace = false;
		} else {
			isHomePlace = true;
		}
		
		SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sDate = JsonParse.jsonStringValue(json, "ActLastTime");
		if(sDate.length() > 0) {
			// Unlike the request time in FriendRequestInfo, a malformed time here is not caught
			// and aborts the whole constructor.
			actTime = sim.parse(sDate);
		}
			
		JSONArray items;
				
		if (json.has("PropertyAlbums") && (json.get("PropertyAlbums") instanceof JSONArray)) {			
			items = json.getJSONArray("PropertyAlbums"); 
			// Each detail array is sized to the JSON array's length. An element that fails to
			// parse leaves a null slot, so readers of pictureAry, circleAry, contactAry,
			// facilityAry and sportAry must allow null entries. An absent or non-array key leaves
			// the whole field null.
			pictureAry = new PhotoInfo[items.length()];
			
			JSONObject itemJson;
			
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					pictureAry[i] = new PhotoInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (json.has("PropertyCircles") && (json.get("PropertyCircles") instanceof JSONArray)) {			
			items = json.getJSONArray("PropertyCircles");   
			circleAry = new CircleInfo[items.length()];
			
			JSONObject itemJson;
			
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					circleAry[i] = new CircleInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}

			
		if (json.has("PropertyContacts") && (json.get("PropertyContacts") instanceof JSONArray)) {			
			items = json.getJSONArray("PropertyContacts");   
			contactAry = new ContactInfo[items.length()];
			
			JSONObject itemJson;
			
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					contactAry[i] = new ContactInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (json.has("PropertyFacilitys") && (json.get("PropertyFacilitys") instanceof JSONArray)) {			
			items = json.getJSONArray("PropertyFacilitys");   
			facilityAry = new FacilityInfo[items.length()];
			
			JSONObject itemJson;
			
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					facilityAry[i] = new FacilityInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		if (json.has("PropertySports") && (json.get("PropertySports") instanceof JSONArray)) {			

			items = json.getJSONArray("PropertySports");   
			sportAry = new SportInfo[items.length()];
			
			JSONObject itemJson;
			 
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					sportAry[i] = new SportInfo(itemJson); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		
		if (json.has("PropertyTraffics") && (json.get("PropertyTraffics") instanceof JSONArray)) {			

			items = json.getJSONArray("PropertyTraffics");   
			// The array keeps the JSON length even after merging, so the trailing slots past the
			// last merged entry stay null.
			trafficAry = new TrafficInfo[items.length()];
			
			int resultIndex = 0;
			JSONObject itemJson;
			for (int i = 0;i < items.length();i ++) {
				try {
					itemJson = items.getJSONObject(i);
					
					TrafficInfo resultItem = new TrafficInfo(itemJson);
					
					// 合并同一站点的连续线路
					while( i < (items.length() - 1)) {
						i ++;
						JSONObject nextItemJson= items.getJSONObject(i);
						String nextStationName = JsonParse.jsonStringValue(nextItemJson, "Station");
						if(resultItem.stationName.equals(nextStationName)) {
							resultItem.trafficLine += JsonParse.jsonStringValue(nextItemJson, "Line");
						} else {
							i --;
							break;
						}
					} ;

					trafficAry[resultIndex] = resultItem;
					resultIndex ++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
