/*
 * Edits one TeamInfo handed over through IntentData, shown as a sectioned list whose rows are
 * rendered straight from that object. Each change is written to the in-memory team and sent at
 * once through TeamInterface.getDefault_2(); refreshList then redraws the rows. Text rows save on
 * Enter, date and city use popup pickers, and the description and list items open other activities
 * for a result. The sponsor image takes several steps: SelectPictureActivity returns a crop,
 * uploadFile sends it, the upload event sets or creates the first ad, and a later ResultInfo event
 * supplies the new ad's id or confirms a deletion.
 */
package cm.cheer.hula.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.AddMenuActivity;
import cm.cheer.hula.player.NewContactActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.player.TwoEditorActivity;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.AdvertiseInfo;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.PlayArchievement;
import cm.cheer.hula.server.PlayerContactInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑团队
 */
public class EditTeamActivity extends BaseActivity {

	/**
	 * Shared by every adapter, listener and event handler below. It is null only when onCreate
	 * found nothing to edit and returned early.
	 */
	private TeamInfo editTeam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared holder is cleared right after reading so its object isn't picked up by the
		// next screen that reads it. Without a team the list is never built.
		editTeam = (TeamInfo)IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();
		if (editTeam == null) {
			return;
		}

		setTitle("编辑团队");
		/**
		 * 构建小组列表数据解析器
		 */
		HeaderAdapter headAdapter = new HeaderAdapter(this, 0);
		// HeaderAdapter inflates its own layout in getView, so the resource id 0 passed above is
		// never used for rows.
		ListView listView = (ListView)findViewById(R.id.listView);

		SectionListAdapter adapter = new SectionListAdapter(this, headAdapter);
		// These titles are matched as exact strings in TeamItemAdapter, ItemClickListener and
		// HeaderAdapter, so renaming one here means renaming it everywhere.
		adapter.addSection("基本信息", new TeamItemAdapter("基本信息"));
		adapter.addSection("团队简介", new TeamItemAdapter("团队简介"));
		adapter.addSection("赞助商", new TeamItemAdapter("赞助商"));
		adapter.addSection("团队成就", new TeamItemAdapter("团队成就"));
		adapter.addSection("联系方式", new TeamItemAdapter("联系方式"));
		listView.setAdapter(adapter);
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_edit_team, getContentContainer(), false);
		return contentView;
	}
	
	/**
	 * Rows hold no data of their own; notifying the adapter re-renders them from editTeam's
	 * current fields.
	 */
	private void refreshList() {
		ListView listView = (ListView)findViewById(R.id.listView);
		SectionListAdapter listAdapter = (SectionListAdapter)listView.getAdapter();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branching is on resultCode, not requestCode, so any screen that finishes with RESULT_OK
		// lands in the first case. Only a non-null content extra changes the description, but the
		// list is refreshed either way.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				String content = data.getStringExtra("content");
				if (content != null) {
					editTeam.desc = content;
					Map<String, String> dataMap = new HashMap<String, String>();
					// The description goes to the server under the key Des. Only that field is
					// sent.
					dataMap.put("Des", editTeam.desc);
					TeamInterface.getDefault_2().UpdateTeam(editTeam.teamId, dataMap);
				}
			}
			refreshList();
			break;
		// Result code 1 carries either the delete action offered by the image row or the cropped
		// image bytes.
		case 1:
			if (data != null) {
				String action = data.getStringExtra("action");
				if (action != null && action.equals("删除照片")) {
					// Only the first ad is ever used. The local list is cleared later, when the
					// DeleteTeamAd ResultInfo arrives, and this break skips the image handling.
					AdvertiseInfo adInfo = editTeam.adAry.get(0);
					TeamInterface.getDefault_2().DeleteTeamAd(editTeam.teamId, adInfo.advertiseId);
					break;
				}
				// The crop is decoded, saved to a file, and that path is uploaded tagged
				// addAdCover; the uploaded URL comes back in onEventMainThread(QueryResult).
				byte[] bitmapByte = data.getByteArrayExtra("clip_data");
				if (bitmapByte != null) {
					Bitmap image = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
					String path = HulaUtil.saveBitmap(image);
					ArrayList<String> pathAry = new ArrayList<String>();
					pathAry.add(path);
					BaseInterface.uploadFile(pathAry, editTeam, "addAdCover", true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus收到图片上传完成消息
	 */
	public void onEventMainThread(QueryResult result) {
		// Both the type and the addAdCover tag must match, so results of other uploads are ignored
		// here.
		if ("uploadFile".equals(result.mainType) && "addAdCover".equals(result.identify)) {
			@SuppressWarnings("unchecked")
			ArrayList<ResultInfo> imgAry = (ArrayList<ResultInfo>)result.resultAry;
			// Only the first upload result is read, since a single path was sent.
			ResultInfo imgResult = imgAry.get(0);
			// An existing first ad just gets the new cover. Otherwise a new ad with an empty link
			// is created, and its advertiseId stays unset until the AddTeamAd result arrives.
			if (editTeam.adAry != null && editTeam.adAry.size() > 0) {
				AdvertiseInfo adInfo = editTeam.adAry.get(0);
				adInfo.coverUrl = imgResult.resultStr;
				TeamInterface.getDefault_2().UpdateTeamAd(adInfo);
			} else {
				AdvertiseInfo adInfo = new AdvertiseInfo();
				adInfo.coverUrl = imgResult.resultStr;
				adInfo.adLink = "";
				adInfo.teamId = editTeam.teamId;
				editTeam.adAry = new ArrayList<AdvertiseInfo>();
				editTeam.adAry.add(adInfo);
				TeamInterface.getDefault_2().AddTeamAd(adInfo);
			}
			refreshList();
		}
		return;
	}
	
	public void onEventMainThread(ResultInfo result) {
		// A delete result counts only when its identify equals this team's id.
		if (result.action.equals("DeleteTeamAd") && result.identify.equals(editTeam.teamId)) {
			editTeam.adAry.clear();
			refreshList();
		} else if (result.action.equals("AddTeamAd") && editTeam.adAry != null && editTeam.adAry.size() > 0
				&& editTeam.adAry.get(0).advertiseId == null) {
			// The ad made here gets the id of its record for later updates and deletion.
			editTeam.adAry.get(0).advertiseId = result.uid;
		}
	}
	
	@Override
	public void leftAction() {
		// The caller gets RESULT_OK to signal the team may have changed; every edit was already
		// sent when it was made.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * 团队必要信息和页面结构
	 */
	private class TeamItemAdapter extends SectionAdapter {

		/**
		 * Decides this section's row count, layouts, texts and click behaviour.
		 */
		private String sectionTitle = null;
		
		public TeamItemAdapter(String title) {
			sectionTitle = title;
		}
		
		@Override
		public int getCount() {
			// The fixed sections have set rows: 基本信息 has name, founding date, place and founder;
			// 赞助商 has the image and the link. Achievement and contact sections size to their
			// lists, and show zero rows when a list is null.
			int count = 0;
			if (sectionTitle.equals("基本信息")) {
				count = 4;
			} else if (sectionTitle.equals("团队简介")) {
				count = 1;
			} else if (sectionTitle.equals("赞助商")) {
				count = 2;
			} else if (sectionTitle.equals("团队成就")) {
				if (editTeam.archieveAry != null) {
					count = editTeam.archieveAry.size();
				}
			} else if (sectionTitle.equals("联系方式")) {
				if (editTeam.contactAry != null) {
					count = editTeam.contactAry.size();
				}
			}
			return count;
		}
		
		@Override
		public int getViewTypeCount() {
			// Only the two sections that mix edit-text rows with other rows report two view types.
			if ((sectionTitle.equals("基本信息")) || (sectionTitle.equals("赞助商"))) {
				return (2);
			}
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Within this section's count: the edit rows of 基本信息 and the link row of 赞助商 are 1.
			if (sectionTitle.equals("基本信息")) {
				return (position == 0 || position == 3) ? 1 : 0;
			} else if (sectionTitle.equals("赞助商")) {
				return position == 1 ? 1 : 0;
			}
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Three layouts are used: edit-text rows, the ad image at 赞助商 row 0, and two-text rows
			// for everything else.
			if (view == null) {
				if ((sectionTitle.equals("基本信息") && 
					(position == 0 || position == 3)) ||
					(sectionTitle.equals("赞助商") && position == 1)) {
					view = getLayoutInflater().inflate(R.layout.list_item_edittext, parent, false);
				} else if (sectionTitle.equals("赞助商") && position == 0) {
					view = getLayoutInflater().inflate(R.layout.imageview, parent, false);
				} else {
					view = getLayoutInflater().inflate(R.layout.list_item_twotext, parent, false);
				}
			}
			
			// This test must stay identical to the inflate test above, or an edit row would look
			// up views its layout lacks.
			if ((sectionTitle.equals("基本信息") && 
				(position == 0 || position == 3)) ||
				(sectionTitle.equals("赞助商") && position == 1)) {
				final TextView textView = (TextView)view.findViewById(R.id.item_text);
				final EditText editor = (EditText)view.findViewById(R.id.item_editor);
				if (sectionTitle.equals("基本信息")) {
					if (position == 0) {
						textView.setText("团队名称");
						editor.setText(editTeam.teamName);
					} else {
						textView.setText("创始人");
						editor.setText(editTeam.ownerName);
					}
				} else {
					textView.setText("广告链接");
					if (editTeam.adAry != null && editTeam.adAry.size() > 0) {
						AdvertiseInfo adInfo = editTeam.adAry.get(0);
						editor.setText(adInfo.adLink);
					}
				}
				// Saving happens on a hardware Enter key event or on a keyboard editor action with no
				// key event; the latter still gets its default handling afterwards.
				editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							Map<String, String> dataMap = new HashMap<String, String>();
							// The row's label, not its position, picks the server field: TeamName,
							// Founder, or the first ad's link.
							if (textView.getText().toString().equals("团队名称")) {
								editTeam.teamName = editor.getText().toString();
								dataMap.put("TeamName", editTeam.teamName);
								TeamInterface.getDefault_2().UpdateTeam(editTeam.teamId, dataMap);
							} else if (textView.getText().toString().equals("创始人")) {
								editTeam.ownerName = editor.getText().toString();
								dataMap.put("Founder", editTeam.ownerName);
								TeamInterface.getDefault_2().UpdateTeam(editTeam.teamId, dataMap);
							} else if (textView.getText().toString().equals("广告链接")) {
								if (editTeam.adAry != null && editTeam.adAry.size() > 0) {
									AdvertiseInfo adInfo = editTeam.adAry.get(0);
									adInfo.adLink = editor.getText().toString();
									TeamInterface.getDefault_2().UpdateTeamAd(adInfo);
								} else {
									AdvertiseInfo adInfo = new AdvertiseInfo();
									adInfo.coverUrl = "";
									adInfo.adLink = editor.getText().toString();
									adInfo.teamId = editTeam.teamId;
									editTeam.adAry = new ArrayList<AdvertiseInfo>();
									editTeam.adAry.add(adInfo);
									TeamInterface.getDefault_2().AddTeamAd(adInfo);
								}
							}
							return (event != null);
						}
						return (false);
					}
				});
			} else if (sectionTitle.equals("赞助商") && position == 0) {
				ImageView adImgView = (ImageView)view.findViewById(R.id.imageView);
				// The cover is cached in memory and on disk and decoded as RGB_565; with no ad at
				// all, the default drawable is shown.
				if (editTeam.adAry != null && editTeam.adAry.size() > 0) {
					AdvertiseInfo adInfo = editTeam.adAry.get(0);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					if (adInfo.coverUrl != null) {
						ImageLoader.getInstance().displayImage(adInfo.coverUrl, adImgView, options);
					}
				} else {
					adImgView.setImageResource(R.drawable.default_ad);
				}
				adImgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditTeamActivity.this, SelectPictureActivity.class);
						// Deletion is offered only when an ad exists, and its text matches the
						// action string checked in onActivityResult.
						if (editTeam.adAry != null && editTeam.adAry.size() > 0) {
							String strAry[] = {"删除照片"};
							intent.putExtra("extraAction", strAry);
						}
						int coverW = HulaUtil.getScreenWidth(EditTeamActivity.this);
						// The crop keeps a 640:360 ratio to the screen width using integer
						// division. For example, a width of 1080 gives 1080*360/640 = 607.
						int coverH = coverW * 360 / 640;
						intent.putExtra("cutSize", new int[]{coverW, coverH});
						startActivityForResult(intent, 1);
					}
				});
			} else {
				final TextView leftTextView = (TextView)view.findViewById(R.id.first_text);
				TextView rightTextView = (TextView)view.findViewById(R.id.second_text);
				ImageView moreView = (ImageView)view.findViewById(R.id.more_action);

				if (sectionTitle.equals("基本信息")) {
					if (position == 1) {
						leftTextView.setText("成立日期");
						if (editTeam.createTime != null) {
							// This yyyy-MM-dd pattern matches the format sent as FoundingTime when
							// a date is picked.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							rightTextView.setText(format.format(editTeam.createTime));
						}
					} else if (position == 2) {
						leftTextView.setText("成立地点");
						rightTextView.setText(editTeam.city);
					}

					// Rows 1 and 2 get distinct labels just above, and each label selects the
					// matching picker in ItemClickListener.
					ItemClickListener listener = new ItemClickListener(leftTextView.getText().toString());
					view.setOnClickListener(listener);
				} else if (sectionTitle.equals("团队简介")) {
					leftTextView.setText(editTeam.desc);

					ItemClickListener listener = new ItemClickListener("团队简介");
					view.setOnClickListener(listener);
				} else {
					// The arrow is hidden for achievement and contact rows, which open their
					// editors directly.
					moreView.setVisibility(View.GONE);
					if (sectionTitle.equals("团队成就")) {
						// The tapped item is passed through IntentData with the team flag, using
						// request code 3, for which onActivityResult has no case of its own.
						final PlayArchievement archievement = editTeam.archieveAry.get(position);
						leftTextView.setText(archievement.name);
						if (archievement.scoreInfo != null && archievement.scoreInfo.length() > 0) {
							rightTextView.setText(archievement.scoreInfo);
						} else if (archievement.rank != null && archievement.rank.length() > 0) {
							rightTextView.setText(archievement.rank);
						}

						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IntentData.getDefault().dataObject = archievement;
								Intent intent = new Intent(EditTeamActivity.this, TwoEditorActivity.class);
								intent.putExtra("team", true);
								startActivityForResult(intent, 3);
							}
						});
					} else if (sectionTitle.equals("联系方式")) {
						final PlayerContactInfo contact = editTeam.contactAry.get(position);
						leftTextView.setText(contact.name);
						rightTextView.setText(contact.content);

						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IntentData.getDefault().dataObject = contact;
								Intent intent = new Intent(EditTeamActivity.this, NewContactActivity.class);
								intent.putExtra("team", true);
								startActivityForResult(intent, 3);
							}
						});
					}
				}
			}
			return view;
		}
	}

	/**
	 * 处理整个页面点击事件，根据点击区域响应相应的事件
	 */
	private class ItemClickListener implements View.OnClickListener {

		/**
		 * Holds a row label or a section title, and onClick dispatches on that exact string.
		 */
		private String itemStr = null;

		public ItemClickListener(String str) {
			itemStr = str;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			if (itemStr.equals("成立日期")) {
				TimePopupWindow popWin = new TimePopupWindow(EditTeamActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
				// The picker opens at the current founding date. A selection updates the team,
				// sends the date as yyyy-MM-dd and redraws the list.
				popWin.setTime(editTeam.createTime);
				popWin.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						editTeam.createTime = date;
						Map<String, String> timeMap = new HashMap<String, String>();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						timeMap.put("FoundingTime", format.format(date));
						TeamInterface.getDefault_2().UpdateTeam(editTeam.teamId, timeMap);
						refreshList();
					}
				});
				// 显示时间选择对话框
				popWin.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			} else if (itemStr.equals("成立地点")) {
				//获取省份
				ArrayList<String> itemAry1 = new ArrayList<String>();
				// Provinces and their city lists are loaded from the local database. itemAry2 is
				// built in the same order as allCityAry, so the picker's indexes map back to it in
				// onOptionsSelect.
				DBManager dbManager = new DBManager(EditTeamActivity.this);
				ArrayList<AddressInfo> provinceAry = new ArrayList<AddressInfo>();
				final ArrayList<ArrayList<AddressInfo>> allCityAry = new ArrayList<ArrayList<AddressInfo>>();
				dbManager.getAllAddresses(provinceAry, allCityAry, null);
				int position1 = 0;
				int position2 = 0;
				// A province whose name equals the team's city preselects that province.
				for (AddressInfo address : provinceAry) {
					itemAry1.add(address.name);
					if (editTeam.city != null && editTeam.city.equals(address.name)) {
						position1 = provinceAry.indexOf(address);;
					}
				}
				//获取城市
				ArrayList<ArrayList<String>> itemAry2 = new ArrayList<ArrayList<String>>();
				// A city match overrides the preselection with its own list's index and city
				// index. For example, the third city of the second list gives (1, 2); with no
				// match the picker starts at (0, 0).
				for (ArrayList<AddressInfo> cityAry : allCityAry) {
					ArrayList<String> cityNameAry = new ArrayList<String>();
					for (AddressInfo address : cityAry) {
						cityNameAry.add(address.name);
						if (editTeam.city != null && editTeam.city.equals(address.name)) {
							position2 = cityAry.indexOf(address);
							position1 = allCityAry.indexOf(cityAry);
						}
					}
					itemAry2.add(cityNameAry);
				}
				OptionsPopupWindow popupSelector = new OptionsPopupWindow(EditTeamActivity.this);
				popupSelector.setPicker(itemAry1, itemAry2, true);
				popupSelector.setSelectOptions(position1, position2);
				popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// The third index is ignored because only two levels were given. The
						// city's name and code are stored and sent together.
						ArrayList<AddressInfo> cityAry = allCityAry.get(options1);
						AddressInfo city = cityAry.get(option2);
						editTeam.city = city.name;
						editTeam.cityCode = city.code;
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("City", city.name);
						dataMap.put("CityCode", city.code);
						TeamInterface.getDefault_2().UpdateTeam(editTeam.teamId, dataMap);
						refreshList();
					}
				});
				// The database is closed before the popup shows, which works because the selection
				// callback only reads the in-memory allCityAry.
				dbManager.closeDB();
				popupSelector.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);

			} else if (itemStr.equals("团队简介")) {
				// The description editor gets type 3 and request code 2. Its text comes back as
				// the content extra and is handled in the RESULT_OK branch of onActivityResult.
				Intent intent = new Intent(EditTeamActivity.this, OneEditorActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("content", editTeam.desc);
				startActivityForResult(intent, 2);
			} else if (itemStr.equals("团队成就") || itemStr.equals("联系方式")) {
				// Reached from the header add buttons. The whole team is passed through
				// IntentData, and type 2 marks a contact while no type means an achievement.
				IntentData.getDefault().dataObject = editTeam;
				Intent intent = new Intent(EditTeamActivity.this, AddMenuActivity.class);
				intent.putExtra("team", true);
				if (itemStr.equals("联系方式")) {
					intent.putExtra("type", 2);
				}
				startActivityForResult(intent, 3);
			}
		}
	}
	
	/**
	 * Renders section titles. Only the achievement and contact headers show an add button, and its
	 * click is routed through ItemClickListener with the title as the key.
	 */
	private class HeaderAdapter extends ArrayAdapter<String> {

		public HeaderAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String headStr = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_header_twotxt, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.headTxtView);
			textView.setText(headStr);
			Button addBtn = (Button)convertView.findViewById(R.id.addBtn);
			if (headStr.equals("团队成就") || headStr.equals("联系方式")) {
				addBtn.setText("添加");
				addBtn.setVisibility(View.VISIBLE);
				ItemClickListener listener = new ItemClickListener(headStr);
				addBtn.setOnClickListener(listener);
			} else {
				addBtn.setVisibility(View.GONE);
			}
			return (convertView);
		}
	}
}
