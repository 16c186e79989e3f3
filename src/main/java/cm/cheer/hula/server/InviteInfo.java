/*
 * Builds an invite record from one server JSON object. Every field goes through JsonParse, so a
 * missing or null key gives an empty string or 0.0 instead of null. The ActDateTime string is
 * parsed into a Date.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class InviteInfo extends BaseInfo {
	public String houseId;//活动场地编号
	public String address;//活动场地地址
	public String houseName;//活动场地名称
	public Date time;//活动时间
	public String costDesc;//花费情况
	public String sportName;//运动的名称
	public String extraDesc;//其它描述
	public String houseCover;
	public String gender;//性别
	public double latitude;
	public double longtitude;
	
	public int replyCount;//回复数量

	/**
	 * Leaves every field at its Java default, for callers that fill the record by hand.
	 */
	public InviteInfo() {
		
	}
	
	public InviteInfo(JSONObject postObj) throws JSONException {
		address = JsonParse.jsonStringValue(postObj, "ActAddress");
		houseId = JsonParse.jsonStringValue(postObj, "ActAddressID");
		houseName = JsonParse.jsonStringValue(postObj, "ActAddressName");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTime = JsonParse.jsonStringValue(postObj, "ActDateTime");
		// An empty ActDateTime (a missing or null key included) leaves time null. A string that
		// does not fit the yyyy-MM-dd HH:mm:ss pattern is logged and also leaves time null.
		if(strTime.length()>0) {
			try {
				time = dateFormat.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		costDesc = JsonParse.jsonStringValue(postObj, "CostInf");
		sportName = JsonParse.jsonStringValue(postObj, "FavName");
		extraDesc = JsonParse.jsonStringValue(postObj, "Remark");
		replyCount = JsonParse.jsonIntValue(postObj, "PostPlyCount");
		gender = JsonParse.jsonStringValue(postObj, "Gender");
		// jsonDoubleValue returns a boxed Double, which is unboxed here; absent coordinates become
		// 0.0.
		latitude = JsonParse.jsonDoubleValue(postObj, "ActLat");
		longtitude = JsonParse.jsonDoubleValue(postObj, "ActLng");
	}
}
