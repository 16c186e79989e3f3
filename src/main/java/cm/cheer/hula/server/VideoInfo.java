/*
 * Holds a video link and its description, read from "VideoUrl" and "VideoDes"; the no-argument
 * constructor leaves both null.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoInfo 视频对象
 * 
 */
public class VideoInfo extends BaseInfo{

	public String videoUrl;
	public String desc;

	public VideoInfo() {
		super();
	}

	public VideoInfo(JSONObject json) throws JSONException {
		super();

		videoUrl = jsonStringValue(json, "VideoUrl");
		desc = jsonStringValue(json, "VideoDes");
	}
}
