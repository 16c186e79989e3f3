/*
 * Holds one address record. The no-arg constructor keeps the built-in default city, city code and
 * coordinates. The JSON constructor overwrites every field except mapLocation from the server
 * object via JsonParse.
 */
package cm.cheer.hula.server;

import com.amap.api.location.AMapLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo extends BaseInfo {
	public String addressId;
	public String province;
	/**
	 * These defaults only survive the no-arg constructor; the JSON constructor turns a missing
	 * City into "" and missing Lng or Lat into 0.0.
	 */
	public String city = "杭州市";
	public String cityCode = "330100";
	public String district;
	public String street;
	public String address;
	public String zip;
	public String kind;
	public String openValue;
	public String userName;
	public Double longitude = 120.1551386537D; // 经度
	public Double latitude = 30.2741262312D; // 纬度
	/**
	 * Neither constructor sets this, so it stays null until a caller assigns it.
	 */
	public AMapLocation mapLocation;
	
	public LocationInfo()
	{
		
	}

	public LocationInfo(JSONObject objLoc) throws JSONException {

		addressId = JsonParse.jsonStringValue(objLoc, "PlyLocationID");
		province = JsonParse.jsonStringValue(objLoc, "Province");
		city = JsonParse.jsonStringValue(objLoc, "City");
		district = JsonParse.jsonStringValue(objLoc, "District");
		street = JsonParse.jsonStringValue(objLoc, "Street");
		address = JsonParse.jsonStringValue(objLoc, "Address");
		zip = JsonParse.jsonStringValue(objLoc, "Zip");
		kind = JsonParse.jsonStringValue(objLoc, "Kind");
		openValue = JsonParse.jsonStringValue(objLoc, "PrivacyCode");
		userName = JsonParse.jsonStringValue(objLoc, "ContactInfo");
		longitude = JsonParse.jsonDoubleValue(objLoc, "Lng");
		latitude = JsonParse.jsonDoubleValue(objLoc, "Lat");
	}

}
