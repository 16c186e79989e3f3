/*
 * Describes one sport: its name, code, image name and path, remark, and a count read from
 * "HasCount". The JSON constructor leaves sportId and favoriteCount unset, and the no-argument
 * constructor leaves every field at its default.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SportInfo 运动项目对象
 * 
 */
public class SportInfo extends BaseInfo{
	
	public String sportId;
	public String sportName;
	public String logoName;
	public String logoUrl;
	public String code;
	public String desc;
	public int houseCount;
	public int favoriteCount;

	public SportInfo() {
		super();
	}
	
	public SportInfo(JSONObject json) throws JSONException  {
		super();
		
		this.sportName = jsonStringValue(json, "Name");
		this.code = jsonStringValue(json, "Code");
		this.logoName = jsonStringValue(json, "Img");
		this.logoUrl = jsonStringValue(json, "ImgPath");
		this.desc = jsonStringValue(json, "Remark");
		this.houseCount = jsonIntValue(json, "HasCount");
	}	
	
}
