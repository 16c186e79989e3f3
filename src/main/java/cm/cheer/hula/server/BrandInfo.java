/*
 * BrandInfo turns one brand JSON object into public fields named after its keys. Scalar values go
 * through the inherited jsonStringValue and jsonIntValue helpers. The nested logo and picture
 * objects, and the topic and event arrays, are parsed into their own info types.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌信息的封装. The keys are the field names; Topics and Evts are never null.
 */
public class BrandInfo extends BaseInfo {
	public String LgId;
	public String LgName;
	public String Des;
	public String Slogan;
	public PicInfo LogoInfo;
	public PicInfo PicInfo;
	public int FollowCnt;
	public int CanPutPost;
	public int VflagFlag;
	public boolean isFollowed;
	public ArrayList<HomeTalkInfo> Topics = new ArrayList<HomeTalkInfo>();
	public ArrayList<HomeEventInfo> Evts = new ArrayList<HomeEventInfo>();

	public BrandInfo() {
	}

	public BrandInfo(JSONObject json) throws JSONException {
		LgId = jsonStringValue(json, "LgId");
		LgName = jsonStringValue(json, "LgName");
		Des = jsonStringValue(json, "Des");
		Slogan = jsonStringValue(json, "Slogan");
		FollowCnt = jsonIntValue(json, "FollowCnt");
		CanPutPost = jsonIntValue(json, "CanPutPost");
		VflagFlag = jsonIntValue(json, "VflagFlag");
		// optJSONObject is checked first so an absent or non-object value leaves LogoInfo null
		// rather than throwing.
		if (json.optJSONObject("LogoInfo") != null) {
			LogoInfo = new PicInfo(json.getJSONObject("LogoInfo"));
		}
		if (json.optJSONObject("PicInfo") != null) {
			PicInfo = new PicInfo(json.getJSONObject("PicInfo"));
		}
		JSONArray ary = json.optJSONArray("Topics");
		// An absent Topics array leaves the list empty; an element that is not an object makes
		// getJSONObject throw, ending the constructor.
		for (int i = 0; ary != null && i < ary.length(); i++) {
			Topics.add(new HomeTalkInfo(ary.getJSONObject(i)));
		}
		ary = json.optJSONArray("Evts");
		for (int i = 0; ary != null && i < ary.length(); i++) {
			Evts.add(new HomeEventInfo(ary.getJSONObject(i)));
		}
	}
}
