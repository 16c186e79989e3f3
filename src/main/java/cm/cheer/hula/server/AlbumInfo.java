/*
 * Album model built from one server JSON object: ids, name, cover path and size, privacy code,
 * photo count, and creation and update times.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because the date pattern is a fixed numeric format that does not
 * depend on the locale.
 */
@SuppressLint("SimpleDateFormat") 
public class AlbumInfo extends BaseInfo {
	public String albumId,playerId;
	public String albumName,albumCover,desc,openType;
	public int coverWidth,coverHeight,count;
	public Date createDate,updateDate;
	
	public AlbumInfo(JSONObject json) throws JSONException {
		albumId = JsonParse.jsonStringValue(json, "AlbumID");
		playerId = JsonParse.jsonStringValue(json, "PlyID");
		
		albumName = JsonParse.jsonStringValue(json, "AlbumName");
		albumCover = JsonParse.jsonStringValue(json, "Path");
		
		coverWidth = JsonParse.jsonIntValue(json, "Width");
		coverHeight = JsonParse.jsonIntValue(json, "Heigth");
		
		desc = JsonParse.jsonStringValue(json, "Description");
		openType = JsonParse.jsonStringValue(json, "PrivacyCode");
		
		count = JsonParse.jsonIntValue(json, "PhotoCount");
		
		// The pattern expects second precision, and the same formatter is reused for both
		// timestamps.
		SimpleDateFormat simSdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
		String dateStr = JsonParse.jsonStringValue(json, "CreateDate");
		// An empty date string skips parsing, and a ParseException is only printed; either way the
		// Date field stays null, so readers must allow for null dates.
		if (dateStr.length() > 0) {
		    try {
				createDate = simSdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		dateStr = JsonParse.jsonStringValue(json, "UpdateDate");
		if (dateStr.length() > 0) {
		    try {
				updateDate = simSdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
