/*
 * Lets the user pick a place by typing. Each search-bar change lists matching venues from
 * HouseInterface's cached list, then starts an asynchronous map POI keyword search in the user's
 * city and appends its results when they arrive. The result list mixes HouseInfo and PoiItem
 * entries and draws each kind with its own layout. Tapping an entry passes that object back
 * through the IntentData singleton, with an "address" extra, and finishes with RESULT_OK.
 */
package cm.cheer.hula.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.PlayerInterface;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements SearchBarView.SearchBarListener, PoiSearch.OnPoiSearchListener {

	/**
	 * Returns the tapped entry as it is. It may be a HouseInfo or a PoiItem, so the receiver must
	 * check its type.
	 */
	private class AddressItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			ListView			listview;
			listview = (ListView)findViewById(R.id.resultList);
			ResultListAdapter	adapter;
			adapter = (ResultListAdapter) listview.getAdapter();
			Intent		intent;
			intent = new Intent();
			intent.putExtra("address", true);
			IntentData.getDefault().dataObject = adapter.getItem(position);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Holds both result kinds without overriding the view-type count, so getView checks a recycled
	 * view for a marker id before reusing it.
	 */
	private class ResultListAdapter extends ArrayAdapter<Object> {

		public ResultListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View	view;
			view = convertView;

			Object		resultItem;
			resultItem = getItem(position);
			if (view != null) {
				// If a recycled view lacks the id of the needed layout, it belongs to the other
				// kind and is dropped so a fresh one is inflated.
				if (resultItem instanceof PoiItem && view.findViewById(R.id.itemTextView) == null) {
					view = null;
				} else if (resultItem instanceof HouseInfo && view.findViewById(R.id.houseLogo) == null) {
					view = null;
				}
			}
			if (view == null) {
				if (resultItem instanceof PoiItem) {
					view = getLayoutInflater().inflate(R.layout.list_item_text, parent, false);
				} else if (resultItem instanceof HouseInfo) {
					view = getLayoutInflater().inflate(R.layout.list_item_result_house, parent, false);
				}
			}
			if (resultItem instanceof PoiItem) {
				TextView					textView;
				PoiItem		item = (PoiItem) resultItem;
				textView = (TextView)view.findViewById(R.id.itemTextView);
				textView.setText(item.getTitle());
			} else if (resultItem instanceof HouseInfo) {
				HouseInfo		house;
				house = (HouseInfo) resultItem;
				RoundImageView		imageView;
				imageView = (RoundImageView)view.findViewById(R.id.houseLogo);
				if (house.logoUrl != null && house.logoUrl.length() > 0) {
					DisplayImageOptions		options;
					options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
					ImageLoader.getInstance().displayImage(house.logoUrl, imageView, options);
				} else {
					imageView.setImageResource(R.drawable.default_house);
				}
				TextView				textView;
				textView = (TextView)view.findViewById(R.id.nameView);
				textView.setText(house.houseName);
				textView = (TextView)view.findViewById(R.id.distanceView);
				// Distances are metres: 1530 shows as "1.5km", exactly 1000 shows as "1000m", and
				// 0 shows the unknown label instead of "0m".
				if (house.distance > 1000) {
					DecimalFormat		dformat = new DecimalFormat("######0.0");
					double		km;
					km = house.distance / 1000.0;
					textView.setText(dformat.format(km) + "km");
				} else if (house.distance == 0) {
					textView.setText("未知");
				} else {
					textView.setText(house.distance + "m");
				}
			}
			return view;
		}

	}

	/**
	 * The latest POI query. Responses for any other query are ignored.
	 */
	private PoiSearch.Query		addressQuery;

	public SelectAddressActivity() {
		addressQuery = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent		intent;
		intent = this.getIntent();
		this.setTitle(intent.getStringExtra("title"));

		SearchBarView			searchbar;
		searchbar = (SearchBarView)findViewById(R.id.searchBar);
		searchbar.setListener(this);

		ListView				listview;
		listview = (ListView)findViewById(R.id.resultList);
		ResultListAdapter		adapter;
		adapter = new ResultListAdapter(this, 0);
		listview.setAdapter(adapter);

		AddressItemClick	itemClick;
		itemClick = new AddressItemClick();
		listview.setOnItemClickListener(itemClick);

		// Loads the full venue list, sorted by the user's coordinates as "allhouse", when none is
		// cached yet. Until it loads, local matches come up empty.
		if (HouseInterface.getDefault_2().allHouseAry.size() == 0) {	// 如果未拉取过就去拉一次
			JSONObject	params = new JSONObject();
			try {
				params.put("Lng", Double.toString(PlayerInterface.getDefault_2().userLocation.longitude));
				params.put("Lat", Double.toString(PlayerInterface.getDefault_2().userLocation.latitude));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HouseInterface.getDefault_2().queryHouse(params, "allhouse");
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater	inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View			view;

		view = inflater.inflate(R.layout.activity_select_address, getContentContainer(), false);
		return view;
	}

	/**
	 * Case-sensitive substring match of the key against each venue name or the HulaUtil.getPinYin
	 * form of that name.
	 */
	private ArrayList<HouseInfo> getSearchResult(String key) {
		ArrayList<HouseInfo>		resutlAry;
		resutlAry = new ArrayList<HouseInfo>();
		for (int ii = 0; ii < HouseInterface.getDefault_2().allHouseAry.size(); ii ++) {
			HouseInfo			house;
			house = HouseInterface.getDefault_2().allHouseAry.get(ii);
			if (house.houseName.contains(key) || HulaUtil.getPinYin(house.houseName).contains(key)) {
				resutlAry.add(house);
			}
		}
		return resutlAry;
	}

	@Override
	public void searchFieldChanged(String searchText) {
		// An empty search text leaves the current results on screen.
		if (searchText == null || searchText.length() == 0) {
			return;
		}

		ListView				listview;
		listview = (ListView)findViewById(R.id.resultList);
		ResultListAdapter		adapter;
		adapter = (ResultListAdapter)listview.getAdapter();

		// Local matches replace the whole list at once; POI results are appended later in
		// onPoiSearched.
		adapter.clear();
		adapter.addAll(getSearchResult(searchText));
		adapter.notifyDataSetChanged();

		// Creating a new query before the search starts makes replies to earlier keystrokes fail
		// the equality check in onPoiSearched.
		addressQuery = new PoiSearch.Query(searchText, "", PlayerInterface.getDefault_2().userLocation.city);
		addressQuery.setPageSize(50);// 设置每页最多返回多少条poiitem
		PoiSearch			poiSearch = new PoiSearch(this, addressQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void cancelSearch() {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int arg1) {
		// A non-zero code is treated as failure and adds nothing.
		if (arg1 != 0) {
			return;
		}
		if (result != null && result.getQuery() != null) {
			if (result.getQuery().equals(addressQuery)) {
				List<PoiItem>		poiItems;
				poiItems = result.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					ListView				listview;
					listview = (ListView)findViewById(R.id.resultList);
					ResultListAdapter		adapter;
					adapter = (ResultListAdapter)listview.getAdapter();
					// Appends the POI results after the venue matches already shown for the same
					// text.
					adapter.addAll(poiItems);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
