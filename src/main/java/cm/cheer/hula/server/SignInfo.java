/*
 * Holds one check-in record from a response object: the address, the house id, name and logo, the
 * text and score level, and the coordinates. The JSON constructor does not fill houseCover or
 * commentId, so both stay null after it.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SignInfo 打卡记录对象
 * 
 */
public class SignInfo extends BaseInfo{

	public String signId;
	public String address;
	public String houseId;
	public String houseLogo;
	public String houseName;
	public String houseCover;
	
	public double longtitude;
	public double latitude;
	public int commentLevel;
	public String content;

	public boolean isComment;
	public String commentId;
	
	public SignInfo() {
		super();
	}

	public SignInfo(JSONObject json) throws JSONException {
		super();

		address = jsonStringValue(json, "Address");
		isComment = jsonBooleanValue(json, "IsComment");		
		signId = jsonStringValue(json, "PostCheckContentID");		
		houseId = jsonStringValue(json, "PropertyID");		
		houseName = jsonStringValue(json, "PropertyName");		
		houseLogo = jsonStringValue(json, "Logo");		
		commentLevel = jsonIntValue(json, "ScoreLn");		
		content = jsonStringValue(json, "Txt");		
		// Latitude and longitude are read from "Lat" and "Lng" as doubles and stored in latitude
		// and longtitude.
		latitude = jsonDoubleValue(json, "Lat");		
		longtitude = jsonDoubleValue(json, "Lng");		
	}	
}
