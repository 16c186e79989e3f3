/*
 * Holds one scored match between a left and a right player at a house, read from a server JSON
 * object. The constructor copies scalar fields through JsonParse and parses ScoreTime as a
 * yyyy-MM-dd date. It then builds one RoundScore for each element of a ContentDetails array.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the Android lint warning about building a SimpleDateFormat without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat") 
public class CountScore extends BaseInfo {
	public String scoreId;
	public String sportName;
	public String countPlayerId;
	public String leftPlayerId;
	public String leftPlayerName;
	public String leftPlayerHead;
	public int leftScore;
	public String rightPlayerId;
	public String rightPlayerName;
	public String rightPlayerHead;
	public int rightScore;
	
	public String houseId;
	public String houseName;
	public String houseAddress;
	/**
	 * Stays null when ScoreTime is empty or fails to parse.
	 */
	public Date scoreTime;
	/**
	 * Stays null when ContentDetails is absent or is not a JSON array.
	 */
	public RoundScore[] roundAry;
	
	public CountScore(JSONObject jsonObject) throws JSONException{
		scoreId = JsonParse.jsonStringValue(jsonObject, "PostScoreContentID");
		sportName = JsonParse.jsonStringValue(jsonObject, "SportName");
		countPlayerId = JsonParse.jsonStringValue(jsonObject, "SPlyId");
		leftPlayerId = JsonParse.jsonStringValue(jsonObject, "LPlyID");
		leftPlayerName = JsonParse.jsonStringValue(jsonObject, "LPlyViewName");
		leftPlayerHead = JsonParse.jsonStringValue(jsonObject, "LPlyPic");
		leftScore = JsonParse.jsonIntValue(jsonObject, "LScore");
		rightPlayerId = JsonParse.jsonStringValue(jsonObject, "RPlyID");
		rightPlayerName = JsonParse.jsonStringValue(jsonObject, "RPlyViewName");
		rightPlayerHead = JsonParse.jsonStringValue(jsonObject, "RPlyPic");
		rightScore = JsonParse.jsonIntValue(jsonObject, "RScore");
		houseId = JsonParse.jsonStringValue(jsonObject, "PropertId");
		houseName = JsonParse.jsonStringValue(jsonObject, "PropertyName");
		houseAddress = JsonParse.jsonStringValue(jsonObject, "ScoreAddress");
		// Only the date part is in the pattern; parse reads from the start of the string, so
		// trailing text after the date is ignored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String timeString = JsonParse.jsonStringValue(jsonObject, "ScoreTime");
		// An empty string skips parsing and leaves scoreTime null.
		if(timeString.length() > 0){
			try {
				scoreTime = dateFormat.parse(timeString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Checking the type first means a null or object value leaves roundAry null instead of
		// making getJSONArray throw.
		if(jsonObject.has("ContentDetails") && jsonObject.get("ContentDetails") instanceof JSONArray){
			JSONArray jsonAry = jsonObject.getJSONArray("ContentDetails");
			roundAry = new RoundScore[jsonAry.length()];
	
			// An element that fails to parse is printed and its slot stays null, so the array
			// keeps the JSON length but may hold null entries.
			for (int i = 0; i < jsonAry.length(); i++) {
				try {
					JSONObject tempJson = jsonAry.getJSONObject(i);
					roundAry[i] = new RoundScore(tempJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
