/*
 * Shows either the logged-in player's own houses or a list to pick one house from, chosen by the
 * "type" extra. onCreate starts the loading state and sends a queryHouse request tagged "myhouse"
 * or "selecthouse". The answer arrives in onEventMainThread, which stops loading and fills the
 * HouseList. In select mode it also sorts by distance. Picking a house in select mode puts it in
 * IntentData, sets RESULT_OK and closes the screen. The search bar filters the cached results by
 * name or its pinyin, and cancelling restores them.
 */
package cm.cheer.hula.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseListActivity extends BaseActivity 
   implements HouseList.HouseListItemListener, SearchBarView.SearchBarListener {
	
	public static final int MY_HOUSE_LIST = 0;
	public static final int SELECT_HOUSE_LIST = 1;
	
	private int listType = MY_HOUSE_LIST;
	private ArrayList<HouseInfo> houseAry = null;
	private ArrayList<HouseInfo> searchResultAry = new ArrayList<HouseInfo>();
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// A missing "type" extra means the player's own houses.
		listType = getIntent().getIntExtra("type", MY_HOUSE_LIST);
		
		if(listType == MY_HOUSE_LIST) 
			this.setTitle("我的场馆");
		else 
			this.setTitle(getIntent().getStringExtra("title"));
		
		// Paired with stopLoading in onEventMainThread, which runs only when a result with a
		// matching tag arrives.
		this.startLoading();
		
		JSONObject params = new JSONObject();
		if(listType == MY_HOUSE_LIST) 
		{
			try {
				params.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HouseInterface.getDefault_2().queryHouse(params, "myhouse");
		}
		else if(listType == SELECT_HOUSE_LIST) 
		{
			SearchBarView searchbar = (SearchBarView)findViewById(R.id.searchBar);
			searchbar.setVisibility(View.VISIBLE);
			searchbar.setListener(this);
			
			View line = findViewById(R.id.barline);
			line.setVisibility(View.VISIBLE);
			
			HouseList listView =  (HouseList)findViewById(R.id.houseList);
			listView.setListener(this);
			
			try {
				// Coordinates are sent as decimal strings built from the stored user location.
				params.put("Lng", Double.toString(PlayerInterface.getDefault_2().userLocation.longitude));
				params.put("Lat", Double.toString(PlayerInterface.getDefault_2().userLocation.latitude));
				
				if(getIntent().hasExtra("distance")) 
				{ 
					// A distance limit is sent only when the caller supplied one. The default of
					// 1000 applies only if the extra exists but cannot be read as an int.
					params.put("DistanceRequest", getIntent().getIntExtra("distance", 1000));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HouseInterface.getDefault_2().queryHouse(params, "selecthouse");
		}
	}
 
	 @Override
	public View getContentView() 
	{
		LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_house_list,getContentContainer(),false);
	}
	
	public void onEventMainThread(QueryResult result) 
	{	
		// Results of other query types arriving on this handler are ignored.
		if(!result.mainType.equals("queryHouse")) return;
		
		if(result.identify.equals("myhouse") || result.identify.equals("selecthouse") )
		{
			this.stopLoading();
			
			HouseList listView =  (HouseList)findViewById(R.id.houseList);
			
			// The result list is kept unfiltered so that searching and cancelling can always start
			// from it.
			houseAry = (ArrayList)result.resultAry;
			if(listType == SELECT_HOUSE_LIST) {
				Collections.sort(houseAry, new SortHouseByDistance());
			}
			
			listView.refreshWithHouses(houseAry);
		}
	}
	
	private class SortHouseByDistance implements Comparator<HouseInfo>
	{
		@Override
		public int compare(HouseInfo infoA, HouseInfo infoB) 
		{
			// A negative result puts the nearer house first, e.g. 300 against 800 gives -500. The
			// sort is therefore ascending by distance.
			return infoA.distance - infoB.distance;
		}
		
	}
	
	@Override
	public void houseItemPressed(HouseInfo house) 
	{
		Intent intent = new Intent();
		// The intent only flags that a house was chosen; the house itself goes through IntentData.
		intent.putExtra("house", true);
		IntentData.getDefault().dataObject = house;
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void searchFieldChanged(String text) {
		// Each change rebuilds the matches from scratch. Before any results arrive, the list is
		// shown empty.
		searchResultAry.clear();
		if(houseAry == null) return;
		for(HouseInfo house : houseAry) {
			// Case-sensitive substring match on the name or on its pinyin form.
			if(house.houseName.contains(text) || HulaUtil.getPinYin(house.houseName).contains(text)) 
				searchResultAry.add(house);
		}
		
		HouseList listView =  (HouseList)findViewById(R.id.houseList);
		listView.refreshWithHouses(searchResultAry);
	}

	@Override
	public void cancelSearch() {
		HouseList listView =  (HouseList)findViewById(R.id.houseList);
		// Restores the full result list, in its sorted order in select mode.
		listView.refreshWithHouses(houseAry);
	}
}
