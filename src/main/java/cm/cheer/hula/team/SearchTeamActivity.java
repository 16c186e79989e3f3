/*
 * Builds a team search query from three conditions (team name, sport and district) and hands it
 * back to the calling screen. Each row of itemAry drives one list row; its enStr is the key under
 * which its value is kept in queryObject, and the list shows whatever queryObject holds for that
 * key. The team name is typed directly, the sport comes from SelectSportActivity through
 * onActivityResult, and the district is picked from a list filled by an asynchronous AMap district
 * search of the user's city. The search button swaps display-only keys for codes, adds the player
 * id, puts queryObject into IntentData and finishes with RESULT_OK.
 */
package cm.cheer.hula.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SportInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTeamActivity extends BaseActivity implements DistrictSearch.OnDistrictSearchListener {
	private JSONObject queryObject = new JSONObject();
	private ArrayList<ItemData> itemAry = new ArrayList<ItemData>();
	private List<DistrictItem> districtAry = null;
	private DistrictItem selectDistrict = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
		setTitle("团队查找");
		
		ListView listView = (ListView)findViewById(R.id.condition_list);
		SearchListAdapter adapter = new SearchListAdapter(this, 0);
		adapter.addAll(itemAry);
		listView.setAdapter(adapter);
		
		SearchItemClick itemClick = new SearchItemClick();
		listView.setOnItemClickListener(itemClick);
		
		Button searchBtn = (Button)findViewById(R.id.find_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The displayed district name is replaced by its area code for the query
				if(selectDistrict != null) 
				{
					// Example: a picked district turns "District" into "AddressCode" holding its
					// adcode plus "AddressLv" set to "3".
					queryObject.remove("District");
					try {
						queryObject.put("AddressCode", selectDistrict.getAdcode());
						queryObject.put("AddressLv", "3");
					} catch (JSONException e) {e.printStackTrace();}
				}
				
				// SportName is only for display; the sport is still carried by the SportCode
				// stored next to it.
				queryObject.remove("SportName");
				// PlyID is added only when a player is logged in.
				if(PlayerInterface.getDefault_2().loginPlayer != null) 
				{
					try {
						queryObject.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
					} catch (JSONException e) {e.printStackTrace();}
				}
					
				// The query travels through IntentData; the returned Intent itself carries
				// nothing.
				IntentData.getDefault().dataObject = queryObject;
				SearchTeamActivity.this.setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		
		Button clearBtn = (Button)findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A fresh object replaces the query; the team-name watcher looks up the
				// queryObject field each time it fires, so later typing goes into the new object.
				queryObject = new JSONObject();
				// Clearing selectDistrict stops the search button from adding an area code;
				// districtAry is kept, so the picker reopens without a new search.
				selectDistrict = null;
				refreshList();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {		
		// Only resultCode is checked, not the request code; the "sport" extra is just a marker,
		// and the SportInfo itself comes through IntentData.
		switch(resultCode)
		{
		case RESULT_OK: 
		{
			if(data.hasExtra("sport"))
			{
				SportInfo sport = (SportInfo)IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				try {
					// Name and code are stored together: the name fills the row, the code stays
					// for the search.
					queryObject.put("SportName", sport.sportName);
					queryObject.put("SportCode", sport.code);
					refreshList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		break;
		default: break;
		}
    }
	
	@Override
	public View getContentView()
	{		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_search_team, getContentContainer(), false);
	}

	/**
	 * chStr is the row label, also matched in the click handler; enStr is the queryObject key.
	 */
	private class ItemData
	{
		public String chStr;
		public String enStr;
		
		public ItemData(String ch, String en)
		{
			this.chStr = ch;
			this.enStr = en;
		}
	}

	private class SearchListAdapter extends ArrayAdapter<ItemData>
	{
	    public SearchListAdapter(Context context, int resource)
		{
	        super(context, resource);
	    }
	    
	    @Override
	    public int getViewTypeCount()
		{
			return 2;
	    }
	    
	    // The team name row is an editor, the others are label/value rows
	    @Override
	    public int getItemViewType(int position)
		{
	    	ItemData item = getItem(position);
	    	// The row keyed "TeamName" is type 1 (editor); the rest are type 0.
	    	return item.enStr.equals("TeamName") ? 1:0;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
		{			
	    	int type = getItemViewType(position);
			if(convertView == null)
			{
				if(type == 0)
					convertView = getLayoutInflater().inflate(R.layout.list_item_twotext, parent, false);
				else if(type == 1)
					convertView = getLayoutInflater().inflate(R.layout.list_item_edittext, parent, false);
			}
			
			final ItemData item = getItem(position);
			if(type == 0)
			{
				TextView firstTextView = (TextView)convertView.findViewById(R.id.first_text);
				firstTextView.setText(item.chStr);
				
				TextView secondTextView = (TextView)convertView.findViewById(R.id.second_text);
				// Rows are recycled, so the value text is reset when the key is absent.
				if(queryObject.has(item.enStr))
				{
					try {
						String content = queryObject.getString(item.enStr);
						secondTextView.setText(content);
					} catch (JSONException e) {e.printStackTrace();}
				}
				else
					secondTextView.setText(null);
			}
			else if(type == 1)
			{
				TextView textView = (TextView)convertView.findViewById(R.id.item_text);
				textView.setVisibility(View.GONE);

				final EditText editor = (EditText)convertView.findViewById(R.id.item_editor);
				editor.setHint("在此输入团队名称");
				if(queryObject.has(item.enStr))
				{
					try {
						String content = queryObject.getString(item.enStr);
						editor.setText(content);
					} catch (JSONException e) {e.printStackTrace();}
				}
				else
					editor.setText(null);

				// The tag marks an editor that already has a watcher, so rebinding a recycled view
				// does not stack watchers; each watcher writes under the key of the item it was
				// first bound with.
				if(editor.getTag() == null)
				{
				editor.setTag(Boolean.TRUE);
				editor.addTextChangedListener(new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Every change stores the whole text, even an empty one, so the
							// TeamName key stays present once edited.
							queryObject.put(item.enStr, editor.getText().toString());
						} catch (JSONException e) {e.printStackTrace();}
					}
				});
				}
			}
			return convertView;
		}
	}

	private class SearchItemClick implements AdapterView.OnItemClickListener {
		@SuppressLint("SimpleDateFormat") @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ItemData item = itemAry.get(position);
			// Clicks on the editor row or on a row with an empty key do nothing.
			if(item.enStr.length() == 0 || item.enStr.equals("TeamName"))
				return;
			
	    	if(item.chStr.equals("项目"))
	    	{
				Intent intent = new Intent(SearchTeamActivity.this, SelectSportActivity.class);
				intent.putExtra("selectSportMode", true);
				// Request code 10 is sent, but onActivityResult does not check it.
				startActivityForResult(intent, 10);
	    	}
	    	else if(item.chStr.equals("活动区域"))
	    	{
	    		// Districts loaded earlier are reused instead of searching again.
	    		if(districtAry != null && districtAry.size() != 0)
	    			showSelectDistrict();
	    		else
	    		{
	    			// Districts of the user's city are loaded once, then the picker is shown
	    			DistrictSearch districtSearch = new DistrictSearch(SearchTeamActivity.this);
	    			districtSearch.setOnDistrictSearchListener(SearchTeamActivity.this);
	    			// Searches by the city name of the user's location at the "city" level, first
	    			// page of results.
	    			DistrictSearchQuery query = new DistrictSearchQuery(PlayerInterface.getDefault_2().userLocation.city, "city", 0);
		    		districtSearch.setQuery(query);
	    			districtSearch.searchDistrictAsyn();
	    		}
	    	}
		}
	}

	private void initData()
	{
		itemAry.add(new ItemData("团队", "TeamName"));
		itemAry.add(new ItemData("项目", "SportName"));
		itemAry.add(new ItemData("活动区域", "District"));
	}

	private void refreshList()
	{
		ListView listView = (ListView)findViewById(R.id.condition_list);
		SearchListAdapter adapter = (SearchListAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills a picker with the names of districtAry and preselects the current choice.
	 */
	private void showSelectDistrict()
	{
		OptionsPopupWindow popupWin = new OptionsPopupWindow(this);
		final ArrayList<String> itemAry = new ArrayList<String>();
		int selectPosition = 0;
		for(Iterator<DistrictItem> it = districtAry.iterator(); it.hasNext();)
		{
			DistrictItem district = it.next();
			itemAry.add(district.getName());
			// The choice is matched by reference; example: if selectDistrict is the third item,
			// selectPosition becomes 2, and with no match the first entry is preselected.
			if(selectDistrict == district)
				selectPosition = districtAry.indexOf(district);
		}
    	popupWin.setPicker(itemAry);
    	popupWin.setSelectOptions(selectPosition);
    	popupWin.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				String district = itemAry.get(options1);
				// The name list and districtAry share indexes, so options1 picks both the shown
				// name and the district object.
				selectDistrict = districtAry.get(options1);
				try {
					// "District" holds the name for display; the search button replaces it with
					// the area code.
					queryObject.put("District", district);
					refreshList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
     	popupWin.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);    				
	}

	@Override
	public void onDistrictSearched(DistrictResult result)
	{
		// Only an error code of 0 is treated as success; otherwise nothing is shown.
		if ((result != null) && (result.getAMapException().getErrorCode() == 0)) 
		{
            List<DistrictItem> district = result.getDistrict();
            // Each pass overwrites districtAry, so it ends up with the sub-districts of the last
            // returned item.
            for(int i = 0; i < district.size(); i++) {
                DistrictItem districtItem = (DistrictItem) district.get(i);
                districtAry = districtItem.getSubDistrict();
            }
            // After a successful load the picker opens at once, completing the click that started
            // the search.
            if(districtAry != null)
                showSelectDistrict();
        }
	}
}
