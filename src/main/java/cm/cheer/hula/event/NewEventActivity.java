/*
 * Provides the screen for creating a new event or editing an existing one. onCreate takes either
 * an EventInfo to edit or an owner (house, team or player) from the IntentData singleton and
 * builds the shared newEvent. Three section adapters render the cover, the basic fields and the
 * visibility choices from newEvent. Row taps go through ItemClickListener, which opens
 * sub-activities or popups; their results are written back into newEvent and the list is
 * refreshed. rightAction validates the event, optionally uploads a new cover and waits for that
 * upload's result event, then adds or updates the event and closes.
 */
package cm.cheer.hula.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentConstants;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.common.SlideSwitch;
import cm.cheer.hula.house.SelectAddressActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.EventPlace;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TeamInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePopupWindow.Type;

import com.amap.api.services.core.PoiItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewEventActivity extends BaseActivity {
	/**
	 * The event being built or edited; every adapter row reads it and every picker callback writes
	 * into it, so the list must be refreshed after each change.
	 */
	private EventInfo				newEvent	= new EventInfo();
	/**
	 * True only when onCreate received an EventInfo; it selects UpdateEvent over AddEvent on save
	 * and sets the right button label.
	 */
	private boolean					isEdit		= false;
	/**
	 * Bytes of a newly clipped cover. While non-null they override coverUrl in the cover row and
	 * make saving upload them first.
	 */
	private byte[]					selectCoverByte	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The singleton slot is cleared right after reading, because onActivityResult later reads
		// the same slot for picker results.
		Object fromData = IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();

		/** an existing event is edited, otherwise a new one is created for the given owner **/
		if (fromData instanceof EventInfo) {
			newEvent = (EventInfo) fromData;
			isEdit = true;
		} else {
			// New events default to open visibility with both invite switches on, and kind "其他",
			// which is the last entry of the type picker so it is preselected there.
			newEvent = new EventInfo();
			newEvent.allowPlayerInvite = true;
			newEvent.allowTeamInvite = true;
			newEvent.privacy = "Open";
			newEvent.kind = "其他";
			if (fromData instanceof HouseInfo) {
				HouseInfo house = (HouseInfo) fromData;
				// ownerType codes are 1 for house, 2 for team and 0 for player; a team owner is
				// the only case where the visibility section offers a third, members-only row. If
				// fromData matches none of these, the owner fields keep their EventInfo defaults.
				newEvent.ownerType = 1;
				newEvent.ownerId = house.houseId;
				newEvent.ownerName = house.houseName;
			} else if (fromData instanceof TeamInfo) {
				TeamInfo team = (TeamInfo) fromData;
				newEvent.ownerType = 2;
				newEvent.ownerId = team.teamId;
				newEvent.ownerName = team.teamName;
			} else if (fromData instanceof PlayerInfo) {
				PlayerInfo player = (PlayerInfo) fromData;
				newEvent.ownerType = 0;
				newEvent.ownerId = player.playerId;
				newEvent.ownerName = player.propName();
			}
		}

		/** title **/
		setTitle("创办活动");
		setTitleRightButton(null, isEdit ? "保存" : "完成");

		ListView listView = (ListView) findViewById(R.id.listView);
		// The section names double as keys that NewEventAdapter and ItemClickListener compare
		// against, so renaming one here needs matching changes there.
		SectionListAdapter sectionAdapter = new SectionListAdapter(this);
		sectionAdapter.addSection("cover", new NewEventAdapter("cover"));
		sectionAdapter.addSection("基本资料", new NewEventAdapter("基本资料"));
		sectionAdapter.addSection("可见范围", new NewEventAdapter("可见范围"));
		listView.setAdapter(sectionAdapter);
	}

	@Override
	public View getContentView() {
		// Inflated with attachToRoot false, so the view is returned unattached and the container
		// only supplies layout parameters.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_new_event, getContentContainer(), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode and then by which extra is present. RESULT_OK
		// carries a "sport", "address" or "content" extra, while the cover picker replies with
		// resultCode 1 and the clipped bytes. The picked object itself travels through the
		// IntentData singleton, not the Intent.
		switch (resultCode) {
		case RESULT_OK:
			if (data.hasExtra("sport")) {
				SportInfo sport = (SportInfo) IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				newEvent.sportName = sport.sportName;
			} else if (data.hasExtra("address")) {
				// A HouseInfo yields a place with houseId. A map PoiItem yields only a name,
				// coordinates and its snippet as the address, so houseId stays unset. Any other
				// object leaves place unchanged.
				if (IntentData.getDefault().dataObject instanceof HouseInfo) {
					HouseInfo house = (HouseInfo) IntentData.getDefault().dataObject;
					newEvent.place = new EventPlace();
					newEvent.place.placeName = house.houseName;
					newEvent.place.houseId = house.houseId;
					newEvent.place.longitude = house.longitude;
					newEvent.place.latitue = house.latitue;
					newEvent.place.address = house.street;
				} else if (IntentData.getDefault().dataObject instanceof PoiItem) {
					PoiItem address = (PoiItem) IntentData.getDefault().dataObject;
					newEvent.place = new EventPlace();
					newEvent.place.placeName = address.getTitle();
					newEvent.place.longitude = address.getLatLonPoint().getLongitude();
					newEvent.place.latitue = address.getLatLonPoint().getLatitude();
					newEvent.place.address = address.getSnippet();
				}

				IntentData.getDefault().clear();
			} else if (data.hasExtra("content")) {
				// The editor is started with request 100 for the name and 101 for the description,
				// so any code other than 100 writes the description.
				if (requestCode == 100)
					newEvent.name = data.getStringExtra("content");
				else
					newEvent.desc = data.getStringExtra("content");
			}
			// Refresh so the rows rebuild their text from newEvent.
			ListView listView = (ListView) findViewById(R.id.listView);
			SectionListAdapter sectionAdapter = (SectionListAdapter) listView.getAdapter();
			sectionAdapter.notifyDataSetChanged();
			
			break;
		case 1:
			if (data != null) {
				// Null when the extra is absent; the cover row then keeps showing coverUrl or the
				// default image.
				selectCoverByte = data.getByteArrayExtra("clip_data");
				
				ListView listView2 = (ListView) findViewById(R.id.listView);
				SectionListAdapter sectionAdapter2 = (SectionListAdapter) listView2.getAdapter();
				sectionAdapter2.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * The add or update call is issued and the screen closes at once; nothing here waits for its
	 * outcome.
	 */
	private void changeEvent() {
		if (isEdit)
			EventInterface.getDefault_2().UpdateEvent(newEvent);
		else
			EventInterface.getDefault_2().AddEvent(newEvent);
		finish();
	}

	@Override
	public void rightAction() {
		// Name, description and start time are required, and an empty string counts as missing.
		if (newEvent.name == null || newEvent.name.length() == 0 || newEvent.desc == null || newEvent.desc.length() == 0
				|| newEvent.startTime == null) {
			Toast.makeText(this, "活动名字、描述和开始时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (newEvent.endTime != null) {
			// Equal start and end times pass; only an end strictly before the start is rejected. A
			// missing end time skips this check.
			if (newEvent.startTime.compareTo(newEvent.endTime) > 0) {
				Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		/** upload cover **/
		if (selectCoverByte != null) {
			// The bytes are written to a file and uploaded under the identify "eventcover". Saving
			// resumes in onEventMainThread once that result arrives, and the waiting indicator is
			// turned off there.
			showWaiting();
			
			ArrayList<String> pathAry = new ArrayList<String>();
			pathAry.add(HulaUtil.saveBytesToFile(selectCoverByte, "eventcover.jpg"));
			BaseInterface.uploadFile(pathAry, PlayerInterface.getDefault_2().loginPlayer, "eventcover", true);
		} else
			changeEvent();
	}

	/**
	 * Only the upload result tagged "eventcover" is handled. Its first ResultInfo's resultStr
	 * becomes coverUrl before the event is added or updated, so the saved event carries the
	 * uploaded cover.
	 */
	public void onEventMainThread(QueryResult result) {
		if (result.mainType.equals("uploadFile") && result.identify.equals("eventcover")) {
			ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>) result.resultAry;
			ResultInfo imgResult = resultAry.get(0);
			newEvent.coverUrl = imgResult.resultStr;
			hideWaiting();
			changeEvent();
		}
	}

	/**
	 * Handles a tap on one row, dispatching on the row's label. Labels must match exactly, except
	 * that any label containing "时间" that is not matched earlier opens the date-time picker.
	 */
	private class ItemClickListener implements OnClickListener {
		private String	itemStr	= null;

		public ItemClickListener(String title) {
			itemStr = title;
		}

		@Override
		public void onClick(View v) {
			if (itemStr.equals("cover")) {
				Intent intent = new Intent(NewEventActivity.this, SelectPictureActivity.class);
				int width = HulaUtil.getScreenWidth(NewEventActivity.this);
				// Multiplying before dividing keeps integer division from truncating the ratio.
				// The resulting crop box spans the screen width and keeps the cover's
				// height-to-width proportion.
				int height = width * IntentConstants.coverHeight / IntentConstants.coverWidth;
				intent.putExtra("cutSize", new int[]{width, height});
				// Request code 1 is shared by the cover, address and sport pickers;
				// onActivityResult tells them apart by resultCode and extras instead.
				startActivityForResult(intent, 1);
			} else if (itemStr.equals("活动名称") || itemStr.equals("活动描述")) {
				Intent intent = new Intent(NewEventActivity.this, OneEditorActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("title", itemStr);
				int requestCode = 100;
				if (itemStr.equals("活动名称")) {
					intent.putExtra("content", newEvent.name);
				} else {
					intent.putExtra("content", newEvent.desc);
					requestCode = 101;
				}
				startActivityForResult(intent, requestCode);
			} else if (itemStr.equals("地点")) {
				Intent intent = new Intent(NewEventActivity.this, SelectAddressActivity.class);
				intent.putExtra("title", "活动地点");
				startActivityForResult(intent, 1);
			} else if (itemStr.equals("签到时间") || itemStr.equals("类型")) {
				OptionsPopupWindow popSelect = new OptionsPopupWindow(NewEventActivity.this);
				final ArrayList<String> itemAry = new ArrayList<String>();
				int selectIndex = 0;
				if (itemStr.equals("签到时间")) {
					itemAry.add("未指定");
					itemAry.add("开始前1小时");
					itemAry.add("开始前2小时");
					itemAry.add("开始前3小时");
					// checkTime doubles as the index into this list, and the selection handler
					// stores options1 back unchanged, so its values stay between 0 and 3.
					selectIndex = newEvent.checkTime;
				} else {
					itemAry.add("课时");
					itemAry.add("训练");
					itemAry.add("比赛");
					itemAry.add("其他");
					// Preselects the current kind; if it matches none of the four entries, index 0
					// stays selected.
					for (int i = 0; i < itemAry.size(); i ++) {
						if (newEvent.kind.equals(itemAry.get(i))) {
							selectIndex = i;
							break;
						}
					}
				}
				popSelect.setPicker(itemAry);
				popSelect.setSelectOptions(selectIndex);
				popSelect.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						if (itemStr.equals("签到时间"))
							newEvent.checkTime = options1;
						else
							newEvent.kind = itemAry.get(options1);

						ListView listView = (ListView) findViewById(R.id.listView);
						SectionListAdapter sectionAdapter = (SectionListAdapter) listView.getAdapter();
						sectionAdapter.notifyDataSetChanged();
					}
				});
				popSelect.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			} else if (itemStr.equals("项目")) {
				Intent intent = new Intent(NewEventActivity.this, SelectSportActivity.class);
				intent.putExtra("selectSportMode", true);
				startActivityForResult(intent, 1);
			} else if (itemStr.contains("时间")) {
				TimePopupWindow timeSelect = new TimePopupWindow(NewEventActivity.this, Type.MONTH_DAY_HOUR_MIN);
				if (itemStr.equals("开始时间"))
					timeSelect.setTime(newEvent.startTime);
				else
					timeSelect.setTime(newEvent.endTime);
				timeSelect.setOnTimeSelectListener(new OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						if (itemStr.equals("开始时间"))
							newEvent.startTime = date;
						else
							newEvent.endTime = date;

						ListView listView = (ListView) findViewById(R.id.listView);
						SectionListAdapter sectionAdapter = (SectionListAdapter) listView.getAdapter();
						sectionAdapter.notifyDataSetChanged();
					}
				});
				timeSelect.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			} else if (itemStr.equals("秘密活动") || itemStr.equals("公开活动") || itemStr.equals("成员可见")) {
				// "Secret", "Open" and "Member" are the values that getCount and getView compare
				// against. Choosing "Open" also makes the player-invite switch row appear in the
				// basic section after the refresh.
				if (itemStr.equals("秘密活动"))
					newEvent.privacy = "Secret";
				else if (itemStr.equals("公开活动"))
					newEvent.privacy = "Open";
				else
					newEvent.privacy = "Member";

				ListView listView = (ListView) findViewById(R.id.listView);
				SectionListAdapter sectionAdapter = (SectionListAdapter) listView.getAdapter();
				sectionAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Renders one section keyed by its title: "cover" is a single image row, "基本资料" holds the
	 * labelled fields and switches, and any other title shows the privacy choices.
	 */
	private class NewEventAdapter extends SectionAdapter {
		private String				sectionTitle	= null;
		/**
		 * Labels and values for 基本资料, rebuilt in every getCount call. getItemViewType and getView
		 * index into them and rely on getCount having run first. rightTextAry has no entries for
		 * the switch rows, which always come last.
		 */
		private ArrayList<String>	leftTextAry		= new ArrayList<String>();
		private ArrayList<String>	rightTextAry = new ArrayList<String>();

		public NewEventAdapter(String title) {
			sectionTitle = title;
		}

		@Override
		public boolean hasSectionHead() {
			return !sectionTitle.equals("cover");
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public int getCount() {
			// The default of 2 covers the visibility section's secret and open rows; a team owner
			// adds the members row.
			int count = 2;

			if (sectionTitle.equals("基本资料")) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

				leftTextAry.clear();
				rightTextAry.clear();

				leftTextAry.add("活动名称");
				rightTextAry.add((newEvent.name == null) ? "" : newEvent.name);
				leftTextAry.add("活动描述");
				rightTextAry.add((newEvent.desc == null) ? "" : newEvent.desc);
				leftTextAry.add("开始时间");
				rightTextAry.add((newEvent.startTime == null) ? "" : sdf.format(newEvent.startTime));
				leftTextAry.add("结束时间（非必填）");
				rightTextAry.add((newEvent.endTime == null) ? "" : sdf.format(newEvent.endTime));
				leftTextAry.add("地点");
				// placeName is read only when a place exists; "新增地点" is shown when there is no
				// place or its name is empty.
				rightTextAry.add((newEvent.place == null || newEvent.place.placeName.length() <= 0) ? "新增地点" : newEvent.place.placeName);
				leftTextAry.add("类型");
				rightTextAry.add(newEvent.kind);
				leftTextAry.add("项目");
				rightTextAry.add((newEvent.sportName == null) ? "" : newEvent.sportName);
				// Switch rows get no value text. The player-invite switch appears only while
				// privacy is "Open": for example, an open event has 9 rows and a secret one has 8.
				leftTextAry.add("开放团队报名");
				if (newEvent.privacy.equals("Open"))
					leftTextAry.add("参与者可邀请其玩伴");

				count = leftTextAry.size();
			} else if (sectionTitle.equals("可见范围")) {
				if (newEvent.ownerType == 2)
					count = 3;
			} else {
				count = 1;
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// 基本资料 holds two-text rows and switch rows, which must not be recycled into each other.
			return sectionTitle.equals("基本资料") ? 2 : 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 marks the two switch rows, matching the second view type declared above, so a
			// recycled convertView always has the right layout.
			if (sectionTitle.equals("基本资料") && (leftTextAry.get(position).equals("开放团队报名") || leftTextAry.get(position).equals("参与者可邀请其玩伴")))
				return 1;
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OnClickListener listener = null;
			// A new view is inflated only when there is nothing to recycle; the view-type split
			// ensures that a reused view already has the layout this position needs.
			if (convertView == null) {
				if (sectionTitle.equals("cover")) {
					convertView = getLayoutInflater().inflate(R.layout.imageview, parent, false);
				}
				else if (sectionTitle.equals("基本资料")) {
					if (leftTextAry.get(position).equals("开放团队报名") || leftTextAry.get(position).equals("参与者可邀请其玩伴")) {
						convertView = getLayoutInflater().inflate(R.layout.list_item_switch, parent, false);
					} else {
						convertView = getLayoutInflater()
								.inflate(R.layout.list_item_twotext, parent, false);
					}
				} else {
					convertView = getLayoutInflater().inflate(R.layout.list_item_team_privacy,
							parent, false);
				}
			}

			if (sectionTitle.equals("cover")) {
				ImageView imgView = (ImageView)convertView.findViewById(R.id.imageView);
				// Display priority is the freshly clipped bytes first, then the stored coverUrl
				// loaded through ImageLoader with memory and disk caching, then the default
				// drawable.
				if (selectCoverByte != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(selectCoverByte, 0, selectCoverByte.length);
					imgView.setImageBitmap(bitmap);
				}
				else {
					if (newEvent.coverUrl != null && newEvent.coverUrl.length() > 0) {
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
								.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
								.build();
						ImageLoader.getInstance().displayImage(newEvent.coverUrl, imgView, options);
					} else
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.default_ad));
				}
				listener = new ItemClickListener(sectionTitle);
			} else if (sectionTitle.equals("基本资料")) {
				if (leftTextAry.get(position).equals("开放团队报名") || leftTextAry.get(position).equals("参与者可邀请其玩伴")) {
					TextView textView = (TextView) convertView.findViewById(R.id.textView);
					textView.setText(leftTextAry.get(position));

					SlideSwitch slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slideSwitch);
					if (leftTextAry.get(position).equals("开放团队报名"))
						slideSwitch.setStatus(newEvent.allowTeamInvite);
					else
						slideSwitch.setStatus(newEvent.allowPlayerInvite);
					// The listener captures position and re-reads the label when it fires, so it
					// updates the flag for that row. A recycled switch gets a new listener on each
					// bind.
					slideSwitch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
						@Override
						public void onSwitchChanged(SlideSwitch obj, boolean status) {
							if (leftTextAry.get(position).equals("开放团队报名"))
								newEvent.allowTeamInvite = status;
							else
								newEvent.allowPlayerInvite = status;
						}
					});
				} else {
					// Two-text rows pass their label to ItemClickListener, which dispatches on it.
					TextView leftTextView = (TextView) convertView.findViewById(R.id.first_text);
					leftTextView.setText(leftTextAry.get(position));
					TextView rightTextView = (TextView) convertView.findViewById(R.id.second_text);
					rightTextView.setText(rightTextAry.get(position));
					
					ImageView moreAction = (ImageView) convertView.findViewById(R.id.more_action);
					
					String title = leftTextView.getText().toString();
					// The arrow appears only on rows that open a list of choices.
					if (title.equals("地点") || title.equals("类型") || title.equals("项目")) {
						moreAction.setVisibility(View.VISIBLE);
					} else {
						moreAction.setVisibility(View.GONE);
					}
					
					listener = new ItemClickListener(title);
				}
			} else {
				ImageView imageView = (ImageView) convertView.findViewById(R.id.status);
				// Reset to unselected first, because a recycled row may still show an earlier
				// check mark.
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unselect));

				TextView firstTextView = (TextView) convertView.findViewById(R.id.firstTextView);
				TextView secondTextView = (TextView) convertView.findViewById(R.id.secondTextView);

				if (position == 0) {
					firstTextView.setText("秘密活动");
					secondTextView.setText("仅受邀用户可见");
					if (newEvent.privacy.equals("Secret"))
						imageView.setImageDrawable(getResources().getDrawable(
								R.drawable.checkbox_select));
				} else if (position == 1) {
					firstTextView.setText("公开活动");
					secondTextView.setText("所有用户可见");
					if (newEvent.privacy.equals("Open"))
						imageView.setImageDrawable(getResources().getDrawable(
								R.drawable.checkbox_select));
				} else if (position == 2) {
					firstTextView.setText("成员可见");
					secondTextView.setText("仅团队成员可见");
					if (newEvent.privacy.equals("Member"))
						imageView.setImageDrawable(getResources().getDrawable(
								R.drawable.checkbox_select));
				}
				listener = new ItemClickListener(firstTextView.getText().toString());
			}
			// Rebinding replaces any listener left on a recycled view. Switch rows pass null here,
			// so tapping such a row outside its switch does nothing.
			convertView.setOnClickListener(listener);

			return convertView;
		}
	}
}
