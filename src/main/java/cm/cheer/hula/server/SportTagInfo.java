/*
 * Groups sports under one tag: the tag's code, name and image path, plus a SportInfo for each
 * entry of an optional "Sports" array.
 */
package cm.cheer.hula.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SportTagInfo 运动标签对象
 * 
 */
public class SportTagInfo extends BaseInfo{
	
	public SportInfo[] sportAry;	
	public String tagCode;
	public String tagName;
	public String tagLogo;
	
	public SportTagInfo(JSONObject json) throws JSONException  {
		super();
		
		this.tagCode = jsonStringValue(json, "TagCode");
		this.tagName = jsonStringValue(json, "TagName");
		this.tagLogo =jsonStringValue(json, "ImgPath");
		
		JSONArray jsonAry;
		if (json.has("Sports")&&json.get("Sports") instanceof JSONArray){
			jsonAry = json.getJSONArray("Sports");
		} else {
			// Without a "Sports" array, sportAry stays null rather than empty.
			return;
		}
		
		// The array is sized in advance, so an element that fails to parse is logged and leaves a
		// null slot at its index. For example, a bad second entry of three gives [sport, null,
		// sport].
		this.sportAry = new SportInfo[jsonAry.length()];

		for (int i = 0; i < jsonAry.length(); i++) {
			try {
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				this.sportAry[i] = new SportInfo(jsonObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
}
