/*
 * Parses one court price slot from JSON. Start and end hour and minute integers become time-of-day
 * Date values, and the name, ids, length limit, price and unit are copied from their keys.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo extends BaseInfo {
	public String placeId;
	public String name;
	public Date startTime;
	public Date endTime;
	public double price;
	public String priceUnit;
	public String houseId;
	public int maxTimeLen;
	public int status;
	
	public boolean isSubData;
	
	@SuppressLint("SimpleDateFormat")
	public PriceInfo(JSONObject data) throws JSONException {
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		
		int startH = JsonParse.jsonIntValue(data, "StartHH");
		int startM = JsonParse.jsonIntValue(data, "StartMM");
		// StartHH 9 and StartMM 5 give "9:5", which parses as 09:05. Only the hour and minute of
		// the resulting Date carry meaning.
		String timeStr = startH + ":" + startM;
		
		int endH = JsonParse.jsonIntValue(data, "EndHH");
		int endM = JsonParse.jsonIntValue(data, "EndMM");
		String endStr = endH + ":" + endM;
		
		// If the start time fails to parse, the end time is not attempted and both stay null.
		try {
			startTime = hourFormat.parse(timeStr);
			endTime = hourFormat.parse(endStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		name = JsonParse.jsonStringValue(data, "CourtTypePriceName");
		houseId = JsonParse.jsonStringValue(data, "PropertyID");
		placeId = JsonParse.jsonStringValue(data, "CourtTypeID");
		maxTimeLen = JsonParse.jsonIntValue(data, "maxIdledLen");
		
		price = JsonParse.jsonDoubleValue(data, "Price");
		priceUnit = JsonParse.jsonStringValue(data, "Unit");
		
		// Set to 3 whatever the data holds, and isSubData stays false.
		status = 3;
	}
}
