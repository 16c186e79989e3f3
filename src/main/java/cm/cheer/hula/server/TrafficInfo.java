/*
 * Holds one traffic entry tied to a house by "PropertyID": the line from "Line", a name, its own
 * id from "TrafficID" and the station from "Station".
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrafficInfo 交通信息
 * 
 */
public class TrafficInfo extends BaseInfo{
	
	public String trafficId;
	public String houseId;
	public String trafficLine;
	public String name;
	public String stationName;
	
	public TrafficInfo(JSONObject json) throws JSONException  {
		super();
		
		trafficLine = jsonStringValue(json, "Line");
		name  = jsonStringValue(json, "Name");
		houseId = jsonStringValue(json, "PropertyID");	
		trafficId = jsonStringValue(json, "TrafficID");
		stationName = jsonStringValue(json, "Station");
	}
	
}
