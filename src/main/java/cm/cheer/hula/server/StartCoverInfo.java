/*
 * Holds launch-screen data: a flag, an id from "AppTitleId", a read marker from "readFlag", a
 * link, and a CoverInfo list built from an optional "AppTitleAlbums" array.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StartCoverInfo 启动页对象
 * 
 */
public class StartCoverInfo extends BaseInfo{
	
	public int flag;
	public String infoId;
	public String url;	
	public int read;
	
	public ArrayList<CoverInfo> coverAry;

	public StartCoverInfo(JSONObject json) throws JSONException  {
		super();
		
		this.flag = jsonIntValue(json, "Flag");
		this.infoId = jsonStringValue(json, "AppTitleId");
		this.read = jsonIntValue(json, "readFlag");
		this.url =jsonStringValue(json, "Url");
		
		JSONArray jsonAry;
		// The list is created before the check, so coverAry is empty, never null, when
		// "AppTitleAlbums" is missing or is not an array.
		this.coverAry = new ArrayList<CoverInfo>();
		
		if (json.has("AppTitleAlbums")&& json.get("AppTitleAlbums") instanceof JSONArray){
			jsonAry = json.getJSONArray("AppTitleAlbums");				
		} else {
			return;
		}			
	
		for (int i = 0; i < jsonAry.length(); i++) {
			try {
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				coverAry.add(new CoverInfo(jsonObj));

			} catch (JSONException e) {
				// A bad album entry is logged and skipped, so the list can be shorter than the
				// array.
				e.printStackTrace();
			}
		}		
	}
	
}
