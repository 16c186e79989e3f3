/*
 * CallHouseInfo maps one 约场 JSON object to sport name, start time, duration, address, coordinates
 * and send count. Coordinates are packed into an android Location with longitude and latitude set
 * from separate keys.
 */
package cm.cheer.hula.server;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约场动态的内容: the same keys the post sends.
 */
public class CallHouseInfo extends BaseInfo {
	public String sportName;
	public Date startTime;
	public Double duration;
	public String address;
	public Location location;
	public int sendCount;

	public CallHouseInfo() {
	}

	public CallHouseInfo(JSONObject json) throws JSONException {
		sportName = jsonStringValue(json, "FavName");
		try {
			// A value that does not fit "yyyy-MM-dd HH:mm" leaves startTime null, whereas
			// CommentInfo falls back to the current time.
			startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(jsonStringValue(json, "ActDateTime"));
		} catch (ParseException e) {
			startTime = null;
		}
		duration = jsonDoubleValue(json, "ActTimeLength");
		address = jsonStringValue(json, "PlyAddress");
		location = new Location("");
		// Longitude comes from PlyLng and latitude from PlyLat.
		location.setLongitude(jsonDoubleValue(json, "PlyLng"));
		location.setLatitude(jsonDoubleValue(json, "PlyLat"));
		sendCount = jsonIntValue(json, "SendCnt");
	}
}
