/*
 * Builds a player-search form as a list of condition rows, collects the chosen conditions into one
 * JSONObject, and opens the player list with it. Row 0 writes the typed name into the query as the
 * text changes. Clicking a labelled row opens either the sport selection activity or a bottom
 * picker popup, and the picker's callback writes the value into the query and redraws that row.
 * The age range and the chosen sports are also kept in fields, so rows can show them and pickers
 * can start from them. The search button hands the query over through the shared IntentData
 * holder, and the clear button resets the query, the fields and the rows.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.SportInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlayerFragment extends Fragment {
	/**
	 * Conditions sent to the player list; the keys used here are NickName, Gender, BirthdayStart,
	 * BirthdayEnd, CurrentCity, HometownCity and FavoriteSports.
	 */
	private JSONObject queryObject = null;
	private ListView listView = null;
	/**
	 * Chosen age bounds, each 1 to 100 from the picker; 0 means no range is chosen, and the age
	 * row and picker treat a range as set only when both bounds are above 0.
	 */
	private int selectMaxAge = 0;
	private int selectMinAge = 0;
	/**
	 * Sports last passed to addSelectSports, handed to the sport selection screen so it can start
	 * from the current choice; null when none are chosen.
	 */
	private ArrayList<SportInfo> selectSportAry = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_findplayer, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fresh query is made each time the view is created, so conditions do not survive
		// recreation of the view.
		queryObject = new JSONObject();
		listView = (ListView) view.findViewById(R.id.condition_list);
		SearchListAdapter listAdapter = new SearchListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		ListItemClick itemClick = new ListItemClick();
		listView.setOnItemClickListener(itemClick);
		Button searchBtn = (Button) view.findViewById(R.id.find_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PlayerListActivity.class);
				intent.putExtra("title", "玩家列表");
				// The query object itself is shared, not copied, so the list screen reads it
				// through this holder rather than from the intent extras.
				IntentData.getDefault().dataObject = queryObject;
				startActivity(intent);
			}
		});
		Button clearBtn = (Button) view.findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new object is made rather than removing keys, so a query already handed to the
				// list screen keeps its contents.
				queryObject = new JSONObject();
				selectSportAry = null;
				selectMaxAge = 0;
				selectMinAge = 0;
				// Rows redraw from the now empty query and zeroed age fields, and setting the
				// adapter again makes the list rebind its rows.
				SearchListAdapter listAdapter = (SearchListAdapter) listView.getAdapter();
				listAdapter.notifyDataSetChanged();
				listView.setAdapter(listAdapter);
			}
		});
	}

	/**
	 * Stores the chosen sports and writes their names into FavoriteSports as display text, joined
	 * with "、". For sports A and B the value is "A、B", and an empty list gives an empty string.
	 * The list is then told to redraw so the sports row shows the value.
	 */
	public void addSelectSports(ArrayList<SportInfo> sportAry) {
		selectSportAry = sportAry;
		String names = "";
		for (int i = 0; i < selectSportAry.size(); i++) {
			SportInfo sport = selectSportAry.get(i);
			if (i > 0) {
				names = names + "、";
			}
			names = names + sport.sportName;
		}
		try {
			queryObject.put("FavoriteSports", names);
			SearchListAdapter adapter = (SearchListAdapter) listView.getAdapter();
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the labels in find_player_condition_ary. Row 0 is the name editor, row 1 uses
	 * the image-text layout with the headbg background, and every later row shows a label with its
	 * current value. getView maps rows 2 to 6 by position to Gender, the age fields, CurrentCity,
	 * HometownCity and FavoriteSports.
	 */
	private class SearchListAdapter extends BaseAdapter {
		private String[] itemStrAry = null;
		private LayoutInflater mInflater;

		public SearchListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemStrAry = getResources().getStringArray(R.array.find_player_condition_ary);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			// Rows 0 and 1 each get their own type and all later rows share type 2. This matches
			// the three layouts in getView, so a recycled view already has the layout its position
			// needs.
			if (position > 1)
				return 2;
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return itemStrAry.length;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled; the view type ensures that a recycled
			// view has the right layout.
			if (convertView == null) {
				if (position == 0) {
					convertView = mInflater.inflate(R.layout.list_item_edittext, parent, false);
				} else if (position == 1) {
					convertView = mInflater.inflate(R.layout.list_item_imgtxt, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.list_item_twotext, parent, false);
				}
			}
			if (position == 0) {
				TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
				itemText.setText(itemStrAry[position]);
				final EditText itemEditor = (EditText) convertView.findViewById(R.id.item_editor);
				itemEditor.setHint("输入要查找的姓名、昵称或手机号码");
				// The tag marks an editor that already has its watcher, so binding the same row
				// view again does not add a second watcher.
				if (itemEditor.getTag() == null) {
				itemEditor.setTag(Boolean.TRUE);
				itemEditor.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// This runs after each edit, so the query always holds the editor's
							// full current text, including an empty string once all input is
							// deleted.
							queryObject.put("NickName", itemEditor.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				}
			} else if (position == 1) {
				convertView.setBackgroundColor(getResources().getColor(R.color.headbg));
			} else {
				TextView firstText = (TextView) convertView.findViewById(R.id.first_text);
				firstText.setText(itemStrAry[position]);
				TextView secondText = (TextView) convertView.findViewById(R.id.second_text);
				// Stays null for the age row, which is shown from the age fields instead of from a
				// query key.
				String itemKey = null;
				if (position == 2) {
					itemKey = "Gender";
				} else if (position == 3) {
					// Example: a range of 18 to 24 shows as "18 - 24".
					if (selectMaxAge > 0 && selectMinAge > 0) {
						secondText.setText(Integer.toString(selectMinAge) + " - " + Integer.toString(selectMaxAge));
					} else {
						secondText.setText(null);
					}
				} else if (position == 4) {
					itemKey = "CurrentCity";
				} else if (position == 5) {
					itemKey = "HometownCity";
				} else if (position == 6) {
					itemKey = "FavoriteSports";
				}
				if (itemKey != null && queryObject.has(itemKey)) {
					try {
						String content = queryObject.getString(itemKey);
						// Gender is stored as an English value and shown with its Chinese label;
						// any other stored value is shown as it is.
						if (position == 2) {
							if (content.equals("Male")) {
								content = "男";
							} else if (content.equals("Female")) {
								content = "女";
							} else if (content.equals("Unspecified")) {
								content = "不限";
							}
						}
						secondText.setText(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (itemKey != null) {
					// Clears the value shown by a recycled view, so it does not keep another row's
					// text.
					secondText.setText(null);
				}
			}
			return convertView;
		}
	}

	/**
	 * Handles row clicks by the row's label text, not by its position; a row whose view has no
	 * first_text view does nothing after the keyboard is hidden.
	 */
	private class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View convertView, final int position, long id) {
			// The keyboard is hidden first, since the name editor in row 0 may still have focus.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(convertView.getWindowToken(), 0);

			TextView textView = (TextView) convertView.findViewById(R.id.first_text);
			if (textView != null) {
				final String text = textView.getText().toString();
				if (text.equals("运动偏好")) {
					// Passes the current choice through the shared holder; request code 10
					// identifies this request when its result comes back.
					IntentData.getDefault().dataObject = selectSportAry;
					startActivityForResult(new Intent(getActivity(), SelectSportActivity.class), 10);
				} else {
					// The popup and its first-column list are built anew on each click and
					// captured by the select callback.
					final OptionsPopupWindow popupSelector = new OptionsPopupWindow(getActivity());
					final ArrayList<String> itemAry1 = new ArrayList<String>();
					if (text.equals("性别")) {
						itemAry1.add("男");
						itemAry1.add("女");
						itemAry1.add("不限");
						popupSelector.setPicker(itemAry1);
						// The default selection is the third option, so an unset or Unspecified
						// gender starts on it.
						int selectPosition = 2;
						if (queryObject.has("Gender")) {
							try {
								if (queryObject.getString("Gender").equals("Male")) {
									selectPosition = 0;
								} else if (queryObject.getString("Gender").equals("Female")) {
									selectPosition = 1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						popupSelector.setSelectOptions(selectPosition);
						popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								String tx = itemAry1.get(options1);
								try {
									if (tx.equals("男")) {
										queryObject.put("Gender", "Male");
									} else if (tx.equals("女")) {
										queryObject.put("Gender", "Female");
									} else {
										queryObject.put("Gender", "Unspecified");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Redraws just the clicked row by binding it again with its own
								// view, instead of rebuilding the whole list.
								listView.getAdapter().getView(position, convertView, listView);
							}
						});
					} else if (text.equals("年龄范围")) {
						final ArrayList<ArrayList<String>> itemAry2 = new ArrayList<ArrayList<String>>();
						ArrayList<String> ary = new ArrayList<String>();
						itemAry2.add(ary);
						// Both columns list ages 1 to 100, so index i stands for age i + 1.
						for (int i = 1; i <= 100; i++) {
							itemAry1.add(Integer.toString(i));
							ary.add(Integer.toString(i));
						}
						// With no range set, the picker starts at ages 18 and 24; with a range
						// set, it starts at the stored bounds, each minus 1 to get its index.
						int position1 = 17;
						int position2 = 23;
						if (selectMaxAge > 0 && selectMinAge > 0) {
							position1 = selectMinAge - 1;
							position2 = selectMaxAge - 1;
						}
						popupSelector.setPicker(itemAry1, itemAry2, false);
						popupSelector.setSelectOptions(position1, position2);
						popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								String firstStr = itemAry1.get(options1);
								ArrayList<String> secondAry = itemAry2.get(0);
								String secondStr = secondAry.get(option2);
								// A maximum below the minimum is rejected with a toast and nothing
								// is stored; equal bounds are accepted.
								if (Integer.parseInt(secondStr) < Integer.parseInt(firstStr)) {
									Toast toast = Toast.makeText(getActivity(), "最大年龄范围必须大于最小年龄", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									selectMaxAge = Integer.parseInt(secondStr);
									selectMinAge = Integer.parseInt(firstStr);
									// Ages become birth dates counted from the current calendar
									// year. In year Y, ages 18 to 24 give BirthdayStart
									// (Y-24)-01-01 and BirthdayEnd (Y-18)-12-31, which covers
									// every birth year in that range.
									int curYear = Calendar.getInstance().get(Calendar.YEAR);
									try {
										queryObject.put("BirthdayStart", Integer.toString(curYear - Integer.parseInt(secondStr)) + "-01-01");
										queryObject.put("BirthdayEnd", Integer.toString(curYear - Integer.parseInt(firstStr)) + "-12-31");
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									listView.getAdapter().getView(position, convertView, listView);
								}
							}
						});
					} else if (text.equals("所在地") || text.equals("出生地")) {
						String itemKey = "CurrentCity";
						if (text.equals("出生地")) {
							itemKey = "HometownCity";
						}
						// The stored value may be a province or a city name, since a selection
						// falls back to the province name when the city list is too short.
						String cityName = null;
						if (queryObject.has(itemKey)) {
							try {
								cityName = queryObject.getString(itemKey);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						DBManager dbManager = new DBManager(getActivity());
						ArrayList<AddressInfo> provinceAry = new ArrayList<AddressInfo>();
						ArrayList<ArrayList<AddressInfo>> allCityAry = new ArrayList<ArrayList<AddressInfo>>();
						// The code below relies on allCityAry holding, at each province's index,
						// that province's cities.
						dbManager.getAllAddresses(provinceAry, allCityAry, null);
						int position1 = 0;
						int position2 = 0;
						// If the stored name is a province, the first column starts on it; a
						// matching city found below overrides this with its own province and city
						// indices.
						for (AddressInfo address : provinceAry) {
							itemAry1.add(address.name);
							if (cityName != null && cityName.equals(address.name)) {
								position1 = provinceAry.indexOf(address);
							}
						}
						final ArrayList<ArrayList<String>> itemAry2 = new ArrayList<ArrayList<String>>();
						for (ArrayList<AddressInfo> cityAry : allCityAry) {
							ArrayList<String> cityNameAry = new ArrayList<String>();
							for (AddressInfo address : cityAry) {
								cityNameAry.add(address.name);
								if (cityName != null && cityName.equals(address.name)) {
									position2 = cityAry.indexOf(address);
									position1 = allCityAry.indexOf(cityAry);
								}
							}
							itemAry2.add(cityNameAry);
						}
						popupSelector.setPicker(itemAry1, itemAry2, true);
						popupSelector.setSelectOptions(position1, position2);
						popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								String name = itemAry1.get(options1);
								ArrayList<String> cityAry = (ArrayList<String>) itemAry2.get(options1);
								// If a province has fewer cities than the chosen index, the
								// province name is stored instead; an empty city list always
								// stores the province.
								if (cityAry.size() > option2) {
									name = cityAry.get(option2);
								}
								try {
									if (text.equals("所在地")) {
										queryObject.put("CurrentCity", name);
									} else {
										queryObject.put("HometownCity", name);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								listView.getAdapter().getView(position, convertView, listView);
							}
						});
						// The popup only needs the name lists built above, so the database can be
						// closed before the popup is shown.
						dbManager.closeDB();
					}
					// The popup is shown at the bottom of the activity's root view.
					popupSelector.showAtLocation(getActivity().findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
				}
			}
		}
	}
}
