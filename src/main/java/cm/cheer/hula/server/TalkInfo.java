/*
 * Holds one topic as returned by the topic service: id, name, description, read and reply counts,
 * creator id, a required "LogoInfo" object, a flag and an optional picture list.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TalkInfo 话题对象
 * 
 */
public class TalkInfo extends BaseInfo {
	public String talkId;
	public String Name;
	public String Des;
	public int ReadNum;
	public int ReplyNum;
	public String CreateId;
	public LogoInfo LogoInfo;
	public int Flag;
	public ArrayList<PicInfo> PicContent = null;
	
	// 是否收入,使用时由调用者赋值
	public boolean isFollowed = false;

	public TalkInfo() {}

	public TalkInfo(JSONObject json) throws JSONException {

		this.talkId = jsonStringValue(json, "Id");
		this.Name = jsonStringValue(json, "Name");
		this.Des = jsonStringValue(json, "Des");
		this.ReadNum = jsonIntValue(json, "ReadNum");
		this.ReplyNum = jsonIntValue(json, "ReplyNum");
		this.CreateId = jsonStringValue(json, "CreateId");
		// getJSONObject throws when "LogoInfo" is absent, so every topic response passed here must
		// carry it.
		this.LogoInfo = new LogoInfo(json.getJSONObject("LogoInfo"));
		this.Flag = jsonIntValue(json, "Flag");
		// PicContent stays null when the key is absent. When it is present, each element becomes a
		// PicInfo, and any parse failure aborts the whole constructor.
		if(json.has("PicContent")){
			JSONArray picarray= json.getJSONArray("PicContent");
			PicContent = new ArrayList<PicInfo>();
			for(int i=0;i<picarray.length();i++){
				PicInfo picInfo = new PicInfo(picarray.getJSONObject(i));
				PicContent.add(picInfo);
			}
		}
	}
	
}
