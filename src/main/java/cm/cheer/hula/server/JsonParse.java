/*
 * Null-tolerant readers for JSONObject keys. Each one checks isNull first, which in org.json is
 * true both for a missing key and for an explicit JSON null, so such keys give "", 0, false or
 * 0.0. A present value that the getter cannot coerce still throws JSONException.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
	public static String jsonStringValue(JSONObject postObj, String key) throws JSONException {
		if(postObj.isNull(key))
			return "";
		if(postObj.has(key))
			return postObj.getString(key);
		return "";
	}
	public static int jsonIntValue(JSONObject postObj, String key) throws JSONException {
		if(postObj.isNull(key)) {
			return 0;
		}
		if(postObj.has(key))
			return postObj.getInt(key);
		
		return 0;
	}
	
	public static boolean jsonBooleanValue(JSONObject postObj, String key) throws JSONException {
		if(postObj.isNull(key)) {
			return false;
		}
		if(postObj.has(key))
			return postObj.getBoolean(key);
		
		return false;
	}
	
	/**
	 * Returns a boxed Double; callers that assign it to a double field unbox it.
	 */
	public static Double jsonDoubleValue(JSONObject postObj, String key) throws JSONException {
		if(postObj.isNull(key)) {
			return 0.0;
		}
		if(postObj.has(key))
			return postObj.getDouble(key);
		
		return 0.0;
	}
}
