/*
 * Holds app version data read from a response object: a version string, a numeric version code, a
 * download path and a description.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VersionInfo 版本对象
 * 
 */
public class VersionInfo extends BaseInfo{
	public String url;
	public String desc;
	public String vernum;
	public int verCode;
	
	/**
	 * The no-argument constructor fills fixed values for the version string, link and description,
	 * and leaves verCode at 0.
	 */
	public VersionInfo() {
		super();
		vernum = "2.1";
		url = "http://apitest.example/download/app_android.apk";
		desc = "test";
	}

	public VersionInfo(JSONObject json) throws JSONException  {
		super();

		vernum = jsonStringValue(json, "Ver");
		verCode = jsonIntValue(json, "VerCode");
		url = jsonStringValue(json, "DownPath");
		desc = jsonStringValue(json, "VerDes");
	}
	
}
