/*
 * Groups search results of one kind: the kind string from "ObjKind" and one DiscoverItemInfo for
 * each element of the required "ObjItemInfo" array. If the array is missing or an element is bad,
 * JSONException is thrown and no item is returned.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchItemInfo 搜索条目对象
 * 
 */
public class SearchItemInfo extends BaseInfo{
	
	public String objkind;
	public ArrayList<DiscoverItemInfo> ObjItemInfo;

	public SearchItemInfo(JSONObject json) throws JSONException {
		super();

		ObjItemInfo = new ArrayList<DiscoverItemInfo>();
		
		objkind = jsonStringValue(json, "ObjKind");
		
		JSONArray jsonAry = json.getJSONArray("ObjItemInfo");
		for(int i=0; i<jsonAry.length(); i++) {
			ObjItemInfo.add(new DiscoverItemInfo(jsonAry.getJSONObject(i)));
		}		
	}
}
