/*
 * Top level of a search response: each element of the required "PageModelItems" array becomes a
 * SearchItemInfo, which builds its own DiscoverItemInfo list.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchListInfo 搜索列表对象
 * 
 */
public class SearchListInfo extends BaseInfo{
	
	public ArrayList<SearchItemInfo> PageModelItems;
	
	public SearchListInfo(JSONObject json) throws JSONException {
		super();

		PageModelItems = new ArrayList<SearchItemInfo>();
		
		// A JSONException from any nested element propagates, so the whole list fails instead of
		// that element being skipped.
		JSONArray jsonAry = json.getJSONArray("PageModelItems");
		for(int i=0; i<jsonAry.length(); i++) {
			PageModelItems.add(new SearchItemInfo(jsonAry.getJSONObject(i)));
		}		
	}
}
