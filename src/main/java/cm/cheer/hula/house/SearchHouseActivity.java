/*
 * Builds a venue search form as a list of condition rows and returns the filled conditions to the
 * caller. Each row is an ItemData: a header, a free-text name field, or a label/value pair whose
 * value is read from the shared queryObject by its key. Tapping a row opens a picker: another
 * activity for the sport, a district list fetched once through DistrictSearch, a date or time
 * wheel, or a 1 to 8 hour duration list. Each picker writes into queryObject and then calls
 * refreshList to redraw. The find button reshapes queryObject, hands it over through the
 * IntentData singleton and finishes with RESULT_OK.
 */
package cm.cheer.hula.house;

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
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SportInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHouseActivity extends BaseActivity implements DistrictSearch.OnDistrictSearchListener {

	/**
	 * One form row: chStr is the visible label, and enStr is the queryObject key it edits. An
	 * empty enStr marks a header row with no value.
	 */
	private class ItemData {
		public String chStr;		// 中文字符串
		public String enStr;		// 英文的key字符串

		public ItemData(String ch, String en) {
			chStr = ch;
			enStr = en;
		}
	}

	/**
	 * Draws the form rows in three layouts and binds each row to queryObject at draw time, so
	 * calling notifyDataSetChanged is enough to show new values.
	 */
	private class SearchListAdapter extends ArrayAdapter<ItemData> {

		public SearchListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three codes returned by getItemViewType, so that ListView only passes
			// back a recycled view of the same layout.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			ItemData item = getItem(position);
			// Code 2 is a header (empty key), code 1 is the editable "PropertyName" row, and code
			// 0 is any label/value row.
			if (item.enStr.length() == 0) {
				return 2;
			}
			return item.enStr.equals("PropertyName") ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View			view;
			int				type;

			type = getItemViewType(position);
			// A reused convertView is safe to fill without checking its layout, because recycling
			// is split by view type.
			if (convertView != null) {
				view = convertView;
			} else {
				if (type == 0) {
					view = getLayoutInflater().inflate(R.layout.list_item_twotext, parent, false);
				} else if (type == 1) {
					view = getLayoutInflater().inflate(R.layout.list_item_edittext, parent, false);
				} else {
					view = getLayoutInflater().inflate(R.layout.list_item_header, parent, false);
				}
			}
			ItemData				item;

			item = getItem(position);
			if (type == 0) {
				TextView	tv;
				tv = (TextView)view.findViewById(R.id.first_text);
				tv.setText(item.chStr);
				tv = (TextView)view.findViewById(R.id.second_text);

				// A key missing from queryObject clears the value text, so a recycled view or a
				// reset form never shows a stale value.
				if (queryObject.has(item.enStr)) {
					try {
						String	content;
						content = queryObject.getString(item.enStr);
						tv.setText(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					tv.setText(null);
				}
			} else if (type == 1) {
				TextView	tv;
				tv = (TextView)view.findViewById(R.id.item_text);
				tv.setVisibility(View.GONE);

				final EditText	editor;
				editor = (EditText)view.findViewById(R.id.item_editor);
				editor.setHint("在此输入场馆名称");
				// The watcher stored in the tag is from this view's earlier binding. It is removed
				// before setText, so that setText and later typing do not run an outdated watcher
				// as well as the new one.
				editor.removeTextChangedListener((TextWatcher)editor.getTag(R.id.item_editor));

				if (queryObject.has(item.enStr)) {
					try {
						String	content;
						content = queryObject.getString(item.enStr);
						editor.setText(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					editor.setText(null);
				}

				// Every edit copies the whole field text into queryObject under "PropertyName" at
				// once. The name therefore needs no save step before the find button is pressed.
				TextWatcher		watcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							queryObject.put(item.enStr, editor.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				editor.addTextChangedListener(watcher);
				// Keeps the new watcher on the view so the next getView call on this recycled view
				// can detach it.
				editor.setTag(R.id.item_editor, watcher);
			} else {
				TextView	tv;
				tv = (TextView)view.findViewById(R.id.tv_header);
				tv.setText(item.chStr);
			}
			return view;
		}

	}

	/**
	 * Routes a row tap by its label to the matching picker; each picker writes its choice back
	 * under the row's enStr.
	 */
	private class SearchItemClick implements AdapterView.OnItemClickListener {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			final ItemData		item;
			item = itemAry.get(position);
			// The header and the name editor take input directly, so a tap on them does nothing.
			if (item.enStr.length() == 0 || item.enStr.equals("PropertyName")) {
				return;
			} else if (item.chStr.equals("支持项目")) {
				Intent		intent;
				intent = new Intent(SearchHouseActivity.this, SelectSportActivity.class);
				intent.putExtra("selectSportMode", true);
				// Request code 10; the chosen sport comes back in onActivityResult.
				startActivityForResult(intent, 10);
			} else if (item.chStr.equals("所在区域")) {
				// The district list is fetched only once, for the user's city with sub-district
				// depth 0 here. After it loads, later taps go straight to the picker.
				if (districtAry == null || districtAry.size() == 0) {
					DistrictSearch search = new DistrictSearch(SearchHouseActivity.this);
					search.setOnDistrictSearchListener(SearchHouseActivity.this);
					DistrictSearchQuery query = new DistrictSearchQuery(PlayerInterface.getDefault_2().userLocation.city, "city", 0);
					search.setQuery(query);
					search.searchDistrictAsyn();
				} else {
					showSelectDistrict();
				}
			} else if (item.chStr.equals("开始时间") || item.chStr.equals("运动日期")) {
				TimePopupWindow.Type	type;
				SimpleDateFormat		format;
				Date				curDate;

				type = TimePopupWindow.Type.YEAR_MONTH_DAY;
				format = new SimpleDateFormat("yyyy-MM-dd");
				// The start-time row stores "HH:mm" from an hours/minutes wheel, and the date row
				// stores "yyyy-MM-dd" from a year/month/day wheel.
				if (item.chStr.equals("开始时间")) {
					format = new SimpleDateFormat("HH:mm");
					type = TimePopupWindow.Type.HOURS_MINS;
				}
				curDate = null;
				// A stored value that fails to parse leaves curDate null, and the picker opens at
				// its own default time.
				if (queryObject.has(item.enStr)) {
					try {
						curDate = format.parse(queryObject.getString(item.enStr));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				TimePopupWindow		timePicker;
				timePicker = new TimePopupWindow(SearchHouseActivity.this, type);
				if (curDate != null) {
					timePicker.setTime(curDate);
				}
				// A final copy of format is needed because the anonymous listener captures it.
				final SimpleDateFormat	tmpFormat = format;
				timePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						try {
							queryObject.put(item.enStr, tmpFormat.format(date));
							refreshList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				timePicker.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			} else if (item.chStr.equals("运动时长")) {
				OptionsPopupWindow	popupWin;
				popupWin = new OptionsPopupWindow(SearchHouseActivity.this);
				final ArrayList<String>	itemAry;
				itemAry = new ArrayList<String>();

				int		selectPosition;
				selectPosition = 0;
				// Offers 1 to 8 hours. A stored value such as "3小时" matches when ii is 3, so the
				// picker opens at index 2. With no stored value it opens at the first entry.
				for (int ii = 1; ii < 9; ii ++) {
					String		str;
					str = ii + "小时";
					itemAry.add(str);
					if (queryObject.has(item.enStr)) {
						try {
							String	value;
							value = queryObject.getString(item.enStr);
							if (value.equals(str)) {
								selectPosition = ii - 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				popupWin.setPicker(itemAry);
				popupWin.setSelectOptions(selectPosition);
				popupWin.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						String		duration;
						duration = itemAry.get(options1);
						try {
							queryObject.put(item.enStr, duration);
							refreshList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				popupWin.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Shared search conditions that the rows, pickers and buttons all read and write. The find
	 * button converts it in place before handing it over.
	 */
	private JSONObject					queryObject;
	/**
	 * Fixed row list from initData. Its order is the on-screen order.
	 */
	private ArrayList<ItemData>			itemAry;
	/**
	 * Sub-districts of the user's city from the last successful district search. It stays null
	 * until that search returns.
	 */
	private List<DistrictItem>			districtAry;
	/**
	 * The picked district object. The find button sends its adcode instead of the District name
	 * text.
	 */
	private DistrictItem				selectDistrict;

	public SearchHouseActivity() {
		queryObject = new JSONObject();
		itemAry = new ArrayList<SearchHouseActivity.ItemData>();
		districtAry = null;
		selectDistrict = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter copies itemAry, or the list would be empty.
		initData();
		setTitle("场馆查找");
		ListView		listView;
		listView = (ListView)findViewById(R.id.condition_list);
		SearchListAdapter	adapter;
        adapter = new SearchListAdapter(this, 0);
        adapter.addAll(itemAry);
        listView.setAdapter(adapter);

        SearchItemClick		itemClick;
        itemClick = new SearchItemClick();
        listView.setOnItemClickListener(itemClick);

        Button		btn;
        btn = (Button)findViewById(R.id.find_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the duration label into an integer, for example "3小时" becomes "3" and then
				// 3, and replaces the string under ResLen.
				if (queryObject.has("ResLen")) {
					try {
						String		duration;
						int			iv;
						duration = queryObject.getString("ResLen");
						duration = duration.replace("小时", "");
						iv = Integer.valueOf(duration);
						queryObject.put("ResLen", iv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// With a district chosen, the display name is dropped and the area is sent as
				// AddressCode with AddressLv "3". Without one, any District text stays in the
				// conditions.
				if (selectDistrict != null) {
					queryObject.remove("District");
					try {
						queryObject.put("AddressCode", selectDistrict.getAdcode());
						queryObject.put("AddressLv", "3");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only the sport name, which is for display, is removed; SportCode set in
				// onActivityResult stays in the conditions.
				queryObject.remove("SportName");
				// Hands the same JSONObject to the caller through the singleton; the result Intent
				// itself carries no extras.
				IntentData.getDefault().dataObject = queryObject;
				SearchHouseActivity.this.setResult(RESULT_OK, new Intent());
				SearchHouseActivity.this.finish();
			}
		});

        btn = (Button)findViewById(R.id.clear_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing swaps in a new object rather than removing keys. Every row then reads
				// as empty, and the district choice is forgotten.
				queryObject = new JSONObject();
				selectDistrict = null;
				refreshList();
			}
		});
	}

	@Override
	public View getContentView() {
		LayoutInflater	inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View			view;

		view = inflater.inflate(R.layout.activity_search_house, getContentContainer(), false);
		return view;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only resultCode is checked. A sport result is recognised by the "sport" extra, and the
    	// SportInfo itself is taken from IntentData.
    	switch (resultCode) {
    	case RESULT_OK:
    		if (data.hasExtra("sport")) {
    			SportInfo		sport;
    			sport = (SportInfo)IntentData.getDefault().dataObject;
    			// Clears the singleton right after reading, so a later screen does not receive
    			// this SportInfo.
    			IntentData.getDefault().clear();
    			try {
					queryObject.put("SportName", sport.sportName);
					queryObject.put("SportCode", sport.code);
					refreshList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		break;
		}
    }

    private void initData() {
    	itemAry.add(new ItemData("支持项目", "SportName"));
    	itemAry.add(new ItemData("场馆", "PropertyName"));
    	itemAry.add(new ItemData("所在区域", "District"));
    	itemAry.add(new ItemData("选择日期时间可以直接在线预订场地", ""));
    	itemAry.add(new ItemData("运动日期", "ResRequestDateId"));
    	itemAry.add(new ItemData("开始时间", "ResStartTime"));
    	itemAry.add(new ItemData("运动时长", "ResLen"));
    }

    /**
     * Redraws rows from queryObject without changing the item list.
     */
    private void refreshList() {
    	ListView		listView;
    	listView = (ListView)findViewById(R.id.condition_list);
    	SearchListAdapter	adapter;
    	adapter = (SearchListAdapter)listView.getAdapter();
    	adapter.notifyDataSetChanged();
    }

    private void showSelectDistrict() {
    	OptionsPopupWindow	popupWin;
		popupWin = new OptionsPopupWindow(SearchHouseActivity.this);
		final ArrayList<String>	itemAry;
		itemAry = new ArrayList<String>();

		int		selectPosition;
		selectPosition = 0;
		// Builds names in districtAry order, so the picker index maps straight to districtAry. The
		// earlier choice is found by object identity, which holds because selectDistrict is always
		// taken from this same list.
		for (DistrictItem district : districtAry) {
			itemAry.add(district.getName());
			if (selectDistrict == district) {
				selectPosition = districtAry.indexOf(district);
			}
		}
		popupWin.setPicker(itemAry);
		popupWin.setSelectOptions(selectPosition);
		popupWin.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2,
					int options3) {
				String		district;
				district = itemAry.get(options1);
				// Stores both the name shown in the row and the DistrictItem whose adcode the find
				// button sends.
				selectDistrict = districtAry.get(options1);
				try {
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
	public void onDistrictSearched(DistrictResult districtResult) {
		// A null result or a non-zero error code is ignored, and no picker opens.
		if (districtResult == null || districtResult.getAMapException().getErrorCode() != 0) {
			return;
		}

		List<DistrictItem>	itemAry;
		itemAry = districtResult.getDistrict();
		// Each pass overwrites districtAry, so only the sub-districts of the last returned
		// district are kept.
		for (int ii = 0; ii < itemAry.size(); ii ++) {
			DistrictItem		item;
			item = itemAry.get(ii);
			districtAry = item.getSubDistrict();
		}
		if (districtAry != null) {
			showSelectDistrict();
		}
	}

}
