/*
 * Shows the profile of a PlayerInfo, passed in through the IntentData holder, as a sectioned list
 * and lets the user edit each field and set who may see it. onCreate takes the player and clears
 * the holder, then initListAdapter fills a SectionListAdapter with one ModifyAdapter per section,
 * and HeaderAdapter draws the section headers. Every row, row button and header "添加" button gets a
 * ModifyItemClick. That click either starts an editor activity, opens a value picker, or opens a
 * three-level visibility picker. Changes are written into modifyPlayer and sent through
 * PlayerInterface. Every sub-screen is started with request code 1, and onActivityResult rebuilds
 * the list through refreshList.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.PlayArchievement;
import cm.cheer.hula.server.PlayerContactInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.SchoolInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.WorkInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModifyInfoActivity extends BaseActivity {
	/**
	 * The player being edited, shared by all inner classes; pickers change it in place before
	 * sending updates. It is null when nothing was handed over, and then onCreate builds no list.
	 */
	private PlayerInfo modifyPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		modifyPlayer = (PlayerInfo)IntentData.getDefault().dataObject;
		// Clearing right after the read leaves the shared holder empty for the next screen that
		// fills it.
		IntentData.getDefault().clear();
		
		// Without a player, the title stays unchanged and the list view gets no adapter.
		if(modifyPlayer != null) {
			this.setTitle("档案更新");
			HeaderAdapter headAdapter = new HeaderAdapter(this, R.layout.list_header_twotxt);
			SectionListAdapter listAdapter = new SectionListAdapter(this, headAdapter);
			initListAdapter(listAdapter);
			ListView listView = (ListView)this.findViewById(R.id.modifyListView);
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the view is returned unattached and the container is used only
		// for layout parameters.
		View contentView = inflater.inflate(R.layout.activity_modify_info, this.getContentContainer(), false);
		
		return contentView;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initListAdapter(SectionListAdapter listAdapter) {
		ModifyAdapter adapter = new ModifyAdapter(this, "称谓");
		// Name rows get no button, so their visibility can't be changed here; tapping them opens
		// NameInputActivity.
		adapter.addItem(new ItemInfo("姓氏", modifyPlayer.firstName, false));
		adapter.addItem(new ItemInfo("大名", modifyPlayer.lastName, false));
		adapter.addItem(new ItemInfo("昵称", modifyPlayer.nickName, false));
		listAdapter.addSection("称谓", adapter);
		
		adapter = new ModifyAdapter(this, "基本信息");
		// A birthday of 3 May 1990 shows as "1990年05月03日"; a null birthday leaves the value null
		// and the row shows no date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String birthStr = null;
		if(modifyPlayer.birthInfo.birthday != null) {
			birthStr = dateFormat.format(modifyPlayer.birthInfo.birthday);
		}
		adapter.addItem(new ItemInfo("出生日期", birthStr, true));
		// Age, zodiac, constellation and birth-chart rows are derived values with no visibility
		// button; an age of 25 shows as "25岁".
		adapter.addItem(new ItemInfo("年龄", modifyPlayer.birthInfo.age+"岁", false));
		adapter.addItem(new ItemInfo("生肖", modifyPlayer.birthInfo.chinaAnimal, false));
		adapter.addItem(new ItemInfo("星座", modifyPlayer.birthInfo.constellation, false));
		adapter.addItem(new ItemInfo("生辰八字", modifyPlayer.birthInfo.chinaBirth, false));
		// Either location may be null, in which case the row shows no city rather than failing.
		adapter.addItem(new ItemInfo("出生地", modifyPlayer.hometown!=null ? modifyPlayer.hometown.city : null, true));
		adapter.addItem(new ItemInfo("所在地", modifyPlayer.currentLocation!=null ? modifyPlayer.currentLocation.city : null, true));
		adapter.addItem(new ItemInfo("情感状况", modifyPlayer.marriage, true));
		adapter.addItem(new ItemInfo("自我介绍", modifyPlayer.selfIntroduce, true));
		listAdapter.addSection("基本信息", adapter);
		
		adapter = new ModifyAdapter(this, "生理资料");
		// Gender is stored as "Male" or "Female"; any other stored value shows "未知". These are the
		// same strings the gender picker writes back.
		String genderStr = "未知";
		if(modifyPlayer.gender.equals("Male")) {
			genderStr = "男";
		} else if(modifyPlayer.gender.equals("Female")) {
			genderStr = "女";
		}
		adapter.addItem(new ItemInfo("性别", genderStr, true));
		// Numbers get a unit appended, e.g. a height of 180 shows "180厘米" and a weight of 70 shows
		// "70公斤".
		adapter.addItem(new ItemInfo("身高", modifyPlayer.height+"厘米", true));
		adapter.addItem(new ItemInfo("体重", modifyPlayer.weight+"公斤", true));
		adapter.addItem(new ItemInfo("血型", modifyPlayer.blood, true));
		listAdapter.addSection("生理资料", adapter);
		
		adapter = new ModifyAdapter(this, "运动成就");
		// One row per achievement; an empty list gives an empty section whose header still offers
		// "添加".
		for(PlayArchievement archievement : modifyPlayer.archievementList) {
			adapter.addItem(new ItemInfo(archievement, true));
		}
		listAdapter.addSection("运动成就", adapter);
		
		adapter = new ModifyAdapter(this, "喜爱的项目");
		for(SportInfo sport : modifyPlayer.sportAry) {
			adapter.addItem(new ItemInfo(sport, true));
		}
		listAdapter.addSection("喜爱的项目", adapter);
		
		adapter = new ModifyAdapter(this, "其他运动偏好");
		adapter.addItem(new ItemInfo("喜欢的明星", modifyPlayer.favoriteStars, true));
		adapter.addItem(new ItemInfo("喜欢的团队", modifyPlayer.favoriteTeams, true));
		listAdapter.addSection("其他运动偏好", adapter);
		
		adapter = new ModifyAdapter(this, "学校");
		for(SchoolInfo school : modifyPlayer.schoolList) {
			adapter.addItem(new ItemInfo(school, true));
		}
		listAdapter.addSection("学校", adapter);
		
		adapter = new ModifyAdapter(this, "工作");
		for(WorkInfo work : modifyPlayer.workList) {
			adapter.addItem(new ItemInfo(work, true));
		}
		listAdapter.addSection("工作", adapter);
		
		adapter = new ModifyAdapter(this, "联系方式");
		for(PlayerContactInfo contact : modifyPlayer.contactList) {
			adapter.addItem(new ItemInfo(contact, true));
		}
		listAdapter.addSection("联系方式", adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every sub-screen uses request code 1, so any successful return reaches the same branch
		// and refreshes the list.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1:
				// Only the sport selection sets the "sport" extra; when it is false, the chosen
				// list has been left in IntentData.
				if(data != null && data.hasExtra("sport")) {
					boolean isSingle = data.getBooleanExtra("sport", false);
					if(!isSingle) {
						modifyPlayer.sportAry = (ArrayList<SportInfo>)IntentData.getDefault().dataObject;
						IntentData.getDefault().clear();
						// Names are joined with "、", e.g. sports named A and B give "A、B"; an
						// empty list gives "".
						String sportStr = "";
						for(int index=0; index<modifyPlayer.sportAry.size(); ++index) {
							SportInfo oneSport = modifyPlayer.sportAry.get(index);
							if(index > 0) {
								sportStr += "、";
							}
							sportStr += oneSport.sportName;
						}
						modifyPlayer.favoriteSports = sportStr;
						
						Map<String, String> rowData = new HashMap<String, String>();
						rowData.put("FavoriteSports", modifyPlayer.favoriteSports);
						// The field's current visibility, from rightMap under the lower-cased key,
						// is sent with the new value so that it stays unchanged.
						PlayerInterface.getDefault_2().PlayerUpdate(modifyPlayer.rightMap.get("favoritesports"), rowData);
					}
				}
				refreshList();
				break;
			}
		}
	}
	
	private void refreshList() {
		// Reuses the adapter set in onCreate, drops every section and rebuilds them from
		// modifyPlayer; notifyDataSetChanged then makes the ListView redraw.
		ListView listView = (ListView)findViewById(R.id.modifyListView);
		SectionListAdapter listAdapter = (SectionListAdapter)listView.getAdapter();
		listAdapter.removeAllSection();
		initListAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws each section header from its title string and adds an add button to the list-type
	 * sections.
	 */
	private class HeaderAdapter extends ArrayAdapter<String> {

		public HeaderAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String headStr = this.getItem(position);
			
			if(convertView == null) {
				convertView = ModifyInfoActivity.this.getLayoutInflater().inflate(R.layout.list_header_twotxt, parent, false);
			}

			TextView headTxtView = (TextView)convertView.findViewById(R.id.headTxtView);
			headTxtView.setText(headStr);
			
			Button addBtn = (Button)convertView.findViewById(R.id.addBtn);
			// Header views are recycled, so the button is set visible or gone on every call, never
			// left from an earlier header.
			if(headStr.equals("运动成就") || headStr.equals("喜爱的项目") || headStr.equals("学校") || headStr.equals("工作") || headStr.equals("联系方式")) {
				addBtn.setText("添加");
				addBtn.setVisibility(View.VISIBLE);
				// The click item carries the section title as mLeftText and no object, so onClick
				// sees a Button labelled "添加" and addPlayerContent matches on this title.
				addBtn.setOnClickListener(new ModifyItemClick(new ItemInfo(headStr, null, false)));
			} else {
				addBtn.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Rows of one section; sectionTitle selects the row layout and itemAry holds the rows in
	 * display order.
	 */
	private class ModifyAdapter extends SectionAdapter {
		private String sectionTitle = null;
		private ArrayList<ItemInfo> itemAry = new ArrayList<ItemInfo>();
		
		public ModifyAdapter(Context context, String title) {
			sectionTitle = title;
		}
		
		public void addItem(ItemInfo item) {
			itemAry.add(item);
		}
		
		@Override
		public int getCount() {
			return itemAry.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// The four list-type sections use list_modify_item2; all others, including
				// contacts, use list_modify_item. Views such as arrowImage and image may be absent
				// from a layout, which is why they are null-checked below.
				if(sectionTitle.equals("运动成就") || sectionTitle.equals("喜爱的项目") || sectionTitle.equals("学校") || sectionTitle.equals("工作")) {
					convertView = ModifyInfoActivity.this.getLayoutInflater().inflate(R.layout.list_modify_item2, parent, false);
				} else {
					convertView = ModifyInfoActivity.this.getLayoutInflater().inflate(R.layout.list_modify_item, parent, false);
				}
			}
			
			convertView.setBackgroundResource(R.drawable.list_selector);
			ItemInfo itemInfo = itemAry.get(position);
			// One listener serves both the row and its button; onClick tells them apart by whether
			// the clicked view is a Button.
			ModifyItemClick clickAction = new ModifyItemClick(itemInfo);
			
			TextView leftView = (TextView)convertView.findViewById(R.id.leftTextView);
			leftView.setText(itemInfo.mLeftText);
			TextView rightView = (TextView)convertView.findViewById(R.id.rightTextView);
			// Text rows show these strings; object rows overwrite both below.
			rightView.setText(itemInfo.mRightText);
			
			Button rightBtn = (Button)convertView.findViewById(R.id.rightBtn);
			// The button's label is not set here; any Button click whose text is not "添加" goes to
			// changeItemPrivacy.
			if(itemInfo.hasRightBtn) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setOnClickListener(clickAction);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(clickAction);
			
			ImageView imgView = (ImageView)convertView.findViewById(R.id.arrowImage);
			if(imgView != null) {
				// The arrow is set on every bind because contact rows clear it below and a
				// recycled view would otherwise keep it cleared.
				imgView.setImageResource(R.drawable.arrow_right);
			}
			
			if(itemInfo.objectContent != null) {
				// Both texts start empty, so object types that set only one side show the other
				// side blank.
				String leftTxt="", rightTxt="";
				RoundImageView logoImgView = (RoundImageView)convertView.findViewById(R.id.image);
				if(logoImgView != null) {
					// The logo is hidden by default and only sport rows show it again.
					logoImgView.setVisibility(View.GONE);
				}
				
				if(itemInfo.objectContent instanceof PlayArchievement) {
					// An achievement with no name falls back to its score. The right side shows the
					// second field, kept in rank.
					leftTxt = ((PlayArchievement)itemInfo.objectContent).name;
					if(leftTxt==null || leftTxt.length()==0) {
						leftTxt = ((PlayArchievement)itemInfo.objectContent).scoreInfo;
					}
					rightTxt = ((PlayArchievement)itemInfo.objectContent).rank;
				} else if(itemInfo.objectContent instanceof SportInfo) {
					// Images are cached in memory and on disk, and decoded as RGB_565 at two bytes
					// per pixel instead of four.
					DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
					ImageLoader.getInstance().displayImage(((SportInfo)itemInfo.objectContent).logoUrl, logoImgView, mImageOptions);
					logoImgView.setVisibility(View.VISIBLE);
					leftTxt = ((SportInfo)itemInfo.objectContent).sportName;
				} else if(itemInfo.objectContent instanceof SchoolInfo) {
					SchoolInfo schoolInfo = (SchoolInfo)itemInfo.objectContent;
					leftTxt = schoolInfo.schoolName;
					// A year of 2010 with major M gives "2010\nM"; with no major only "2010".
					rightTxt = schoolInfo.graduationYear+"";
					if(schoolInfo.majorName != null && schoolInfo.majorName.length() > 0) {
						if(rightTxt.length() > 0) {
							rightTxt += "\n";
						}
						rightTxt += schoolInfo.majorName;
					}
				} else if(itemInfo.objectContent instanceof WorkInfo) {
					WorkInfo workInfo = (WorkInfo)itemInfo.objectContent;
					leftTxt = workInfo.companyName;
					
					// A job from March 2015 to July 2018 as P shows "2015-03至2018-07\nP"; with no
					// start date only "2018-07", and with no dates only the position.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
					if(workInfo.startDate != null) {
						rightTxt = dateFormat.format(workInfo.startDate);
					}
					if(workInfo.endDate != null) {
						if(rightTxt.length() > 0) {
							rightTxt += "至";
						}
						rightTxt += dateFormat.format(workInfo.endDate);
					}
					if(workInfo.postion != null && workInfo.postion.length() > 0) {
						if(rightTxt.length() > 0) {
							rightTxt += "\n";
						}
						rightTxt += workInfo.postion;
					}
				} else if(itemInfo.objectContent instanceof PlayerContactInfo) {
					leftTxt = ((PlayerContactInfo)itemInfo.objectContent).name;
					rightTxt = ((PlayerContactInfo)itemInfo.objectContent).content;
					// Contact rows show no arrow.
					if(imgView != null) {
						imgView.setImageDrawable(null);
					}
				}
				
				leftView.setText(leftTxt);
				rightView.setText(rightTxt);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * A row is either a text row (label in mLeftText, value in mRightText) or an object row
	 * (objectContent set, texts null). hasRightBtn decides whether the visibility button shows.
	 * Click handlers test objectContent first and match on mLeftText only for text rows.
	 */
	private class ItemInfo {
		public String mLeftText = null;
		public String mRightText = null;
		public boolean hasRightBtn = false;
		public Object objectContent = null;
		
		public ItemInfo(Object obj, boolean right) {
			objectContent = obj;
			hasRightBtn = right;
		}
		
		public ItemInfo(String left, String right, boolean right2) {
			mLeftText = left;
			mRightText = right;
			hasRightBtn = right2;
		}
	}
	
	/**
	 * Routes a click to one of three actions based on the clicked view and its label, always
	 * acting on the row it was built for.
	 */
	private class ModifyItemClick implements View.OnClickListener {
		private ItemInfo clickItem = null;
		
		public ModifyItemClick(ItemInfo item) {
			clickItem = item;
		}
		
		@Override
		public void onClick(View v) {
			// The row button and the header button are Buttons; a tap on the row itself is not.
			if(v instanceof Button) {
				String btnTxt = ((Button)v).getText().toString();
				if(btnTxt.equals("添加")) {
					addPlayerContent();
				} else {
					changeItemPrivacy();
				}
			} else {
				itemAction();
			}
		}
		
		private void addPlayerContent() {
			// Achievement, school and contact rows share AddMenuActivity and differ by the "type"
			// extra: 2 for contacts, 1 for schools, none for achievements.
			if(clickItem.mLeftText.equals("运动成就") || clickItem.mLeftText.equals("学校") || clickItem.mLeftText.equals("联系方式")) {
				Intent intent = new Intent(ModifyInfoActivity.this, AddMenuActivity.class);
				if(clickItem.mLeftText.equals("联系方式")) {
					intent.putExtra("type", 2);
				} else if(clickItem.mLeftText.equals("学校")) {
					intent.putExtra("type", 1);
				}
				startActivityForResult(intent, 1);
			} else if(clickItem.mLeftText.equals("喜爱的项目")) {
				Intent intent = new Intent(ModifyInfoActivity.this, SelectSportActivity.class);
				// The current sport list goes to SelectSportActivity through IntentData;
				// onActivityResult reads the new list back the same way.
				IntentData.getDefault().dataObject = modifyPlayer.sportAry;
				ModifyInfoActivity.this.startActivityForResult(intent, 1);
			} else if(clickItem.mLeftText.equals("工作")) {
				startActivityForResult(new Intent(ModifyInfoActivity.this, WorkActivity.class), 1);
			}
		}
		
		@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
		private void changeItemPrivacy() {
			final PlayerInfo player = modifyPlayer;
			OptionsPopupWindow menuPop = new OptionsPopupWindow(ModifyInfoActivity.this);
			final ArrayList<String> itemAry = new ArrayList<String>();
			itemAry.add("完全公开");
			itemAry.add("玩伴");
			itemAry.add("仅限自己");
			menuPop.setPicker(itemAry);
			// Preset to "Open" so that a field with no stored level opens on the first row.
			String currentVal="Open", tempKey=null;
			String tempContent = null;
			if(clickItem.objectContent != null) {
				if(clickItem.objectContent instanceof PlayArchievement) {
					currentVal = ((PlayArchievement)clickItem.objectContent).openType;
				} else if(clickItem.objectContent instanceof SportInfo) {
					tempKey = "FavoriteSports";
					tempContent = player.favoriteSports;
				} else if(clickItem.objectContent instanceof SchoolInfo) {
					currentVal = ((SchoolInfo)clickItem.objectContent).openType;
				} else if(clickItem.objectContent instanceof WorkInfo) {
					currentVal = ((WorkInfo)clickItem.objectContent).openType;
				} else if(clickItem.objectContent instanceof PlayerContactInfo) {
					currentVal = ((PlayerContactInfo)clickItem.objectContent).openValue;
				}
			} else {
				// For column fields tempKey names the column and tempContent holds its current
				// value, because PlayerUpdate sends a value together with its visibility.
				if(clickItem.mLeftText.equals("出生日期")) {
					// The server form differs from the display form, e.g. "1990-05-03" rather than
					// "1990年05月03日".
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					tempKey = "Birthday";
					if(player.birthInfo != null && player.birthInfo.birthday != null) {
						tempContent = dateFormat.format(player.birthInfo.birthday);
					}
				} else if(clickItem.mLeftText.equals("出生地")) {
					if(player.hometown != null) {
						currentVal = player.hometown.openValue;
					}
				} else if(clickItem.mLeftText.equals("所在地")) {
					if(player.currentLocation != null) {
						currentVal = player.currentLocation.openValue;
					}
				} else if(clickItem.mLeftText.equals("情感状况")) {
					tempKey = "Marriage";
					tempContent = player.marriage;
				} else if(clickItem.mLeftText.equals("自我介绍")) {
					tempKey = "AboutMe";
					tempContent = player.selfIntroduce;
				} else if(clickItem.mLeftText.equals("性别")) {
					tempKey = "Gender";
					tempContent = player.gender;
				} else if(clickItem.mLeftText.equals("身高")) {
					tempKey = "Height";
					tempContent = player.height+"";
				} else if(clickItem.mLeftText.equals("体重")) {
					tempKey = "Weight";
					tempContent = player.weight+"";
				} else if(clickItem.mLeftText.equals("血型")) {
					tempKey = "Bloodtype";
					tempContent = player.blood;
				} else if(clickItem.mLeftText.equals("喜欢的明星")) {
					tempKey = "FavoriteStars";
					tempContent = player.favoriteStars;
				} else if(clickItem.mLeftText.equals("喜欢的团队")) {
					tempKey = "FavoriteTeams";
					tempContent = player.favoriteTeams;
				}
			}
			if(tempContent == null) {
				// A missing value is sent as an empty string.
				tempContent = "";
			}
			if(tempKey != null && tempKey.length() > 0) {
				// For column fields the rightMap entry replaces any level read above; a missing
				// key gives null and falls back to "Open" next.
				currentVal = player.rightMap.get(tempKey.toLowerCase());
			}
			if(currentVal == null) {
				currentVal = "Open";
			}
			// For example "Ply" selects row 1, "Owner" row 2, and any other value row 0.
			int currentRow = 0;
			if(currentVal.equals("Ply")) {
				currentRow = 1;
			} else if(currentVal.equals("Owner")) {
				currentRow = 2;
			}
			menuPop.setSelectOptions(currentRow);
			// Final copies are made so the anonymous listener can capture them.
			final String aryKey = tempKey;
			final String aryContent = tempContent;
			menuPop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// options1 is the picked row, so it maps back through itemAry to one of the
					// three labels.
					String val = itemAry.get(options1);
					String updateVal = "Open";
					if(val.equals("玩伴")) {
						updateVal = "Ply";
					} else if(val.equals("仅限自己")) {
						updateVal = "Owner";
					}
					// Column fields update the local map first, then resend the unchanged value
					// under the new level.
					if(aryKey!=null && aryKey.length()>0) {
						player.rightMap.put(aryKey.toLowerCase(), updateVal);
						Map<String, String> rowData = new HashMap<String, String>();
						rowData.put(aryKey, aryContent);
						PlayerInterface.getDefault_2().PlayerUpdate(updateVal, rowData);
					} else if(!clickItem.mLeftText.equals("出生地") && !clickItem.mLeftText.equals("所在地")) {
						// Object fields are changed in place and the whole object is sent to its
						// own update call.
						if(clickItem.objectContent instanceof PlayArchievement) {
							PlayArchievement archievement = (PlayArchievement)clickItem.objectContent;
							archievement.openType = updateVal;
							PlayerInterface.getDefault_2().PlayerUpdateArchievement(archievement);
						} else if(clickItem.objectContent instanceof SchoolInfo) {
							SchoolInfo schoolInfo = (SchoolInfo)clickItem.objectContent;
							schoolInfo.openType = updateVal;
							PlayerInterface.getDefault_2().PlayerUpdateSchool(schoolInfo);
						} else if(clickItem.objectContent instanceof WorkInfo) {
							WorkInfo workInfo = (WorkInfo)clickItem.objectContent;
							workInfo.openType = updateVal;
							PlayerInterface.getDefault_2().PlayerUpdateWork(workInfo);
						} else if(clickItem.objectContent instanceof PlayerContactInfo) {
							PlayerContactInfo contactInfo = (PlayerContactInfo)clickItem.objectContent;
							contactInfo.openValue = updateVal;
							PlayerInterface.getDefault_2().PlayerUpdateContact(contactInfo);
						}
					} else {
						// Locations default to the hometown and switch to the current location for
						// "所在地"; if that location is null nothing is sent.
						LocationInfo locInfo = player.hometown;
						if(clickItem.mLeftText.equals("所在地")) {
							locInfo = player.currentLocation;
						}
						if(locInfo != null) {
							locInfo.openValue = updateVal;
							PlayerInterface.getDefault_2().PlayerUpdateLocation(player.playerId, locInfo);
						}
					}
				}
				
			});
			// The picker is anchored to the bottom of the window's root view.
			menuPop.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
		}
		
		@SuppressWarnings("unchecked")
		private void itemAction() {
			Intent intent = null;
			
			if(clickItem.objectContent != null) {
				IntentData.getDefault().dataObject = clickItem.objectContent;
				if(clickItem.objectContent instanceof PlayArchievement) {
					startActivityForResult(new Intent(ModifyInfoActivity.this, TwoEditorActivity.class), 1);
				} else if(clickItem.objectContent instanceof SchoolInfo) {
					startActivityForResult(new Intent(ModifyInfoActivity.this, SchoolActivity.class), 1);
				} else if(clickItem.objectContent instanceof WorkInfo) {
					startActivityForResult(new Intent(ModifyInfoActivity.this, WorkActivity.class), 1);
				} else if(clickItem.objectContent instanceof PlayerContactInfo) {
					startActivityForResult(new Intent(ModifyInfoActivity.this, NewContactActivity.class), 1);
				}
			} else {
				if(clickItem.mLeftText.equals("姓氏") || clickItem.mLeftText.equals("大名") || clickItem.mLeftText.equals("昵称")) {
					// The name editor receives the whole player, since one screen covers all three
					// name rows.
					IntentData.getDefault().dataObject = modifyPlayer;
					startActivityForResult(new Intent(ModifyInfoActivity.this, NameInputActivity.class), 1);
				} else if(clickItem.mLeftText.equals("出生日期") || clickItem.mLeftText.equals("年龄") || clickItem.mLeftText.equals("生肖") || clickItem.mLeftText.equals("星座") || clickItem.mLeftText.equals("生辰八字")) {
					// All five birth rows open the same screen; nothing is passed through
					// IntentData.
					startActivityForResult(new Intent(ModifyInfoActivity.this, BirthdayActivity.class), 1);
				} else if(clickItem.mLeftText.equals("所在地") || clickItem.mLeftText.equals("出生地") || clickItem.mLeftText.equals("情感状况") || clickItem.mLeftText.equals("性别") || clickItem.mLeftText.equals("血型")) {
					OptionsPopupWindow menuPop = new OptionsPopupWindow(ModifyInfoActivity.this);
					
					// row1 and row2 are the preselected rows of the two picker columns; both stay
					// 0 when no name matches.
					int row1=0, row2=0;
					ArrayList<String> itemAry1 = new ArrayList<String>();
					if(clickItem.mLeftText.equals("所在地") || clickItem.mLeftText.equals("出生地")) {
						String cityStr = null;
						if(clickItem.mLeftText.equals("所在地")) {
							if(modifyPlayer.currentLocation != null) {
								cityStr = modifyPlayer.currentLocation.city;
							}
						} else {
							if(modifyPlayer.hometown != null) {
								cityStr = modifyPlayer.hometown.city;
							}
						}
						
						// The database fills a top-level address list and, for each of its
						// entries, a list of second-level addresses.
						DBManager dbUtil = new DBManager(ModifyInfoActivity.this);
						ArrayList<AddressInfo> addressAry = new ArrayList<AddressInfo>();
						ArrayList<ArrayList<AddressInfo>> city2Ary = new ArrayList<ArrayList<AddressInfo>>();
						dbUtil.getAllAddresses(addressAry, city2Ary, null);
						for(AddressInfo pInfo : addressAry) {
							itemAry1.add(pInfo.name);
							
							if(cityStr!=null && cityStr.equals(pInfo.name)) {
								// A city equal to a top-level name preselects that entry.
								row1 = addressAry.indexOf(pInfo);
							}
						}
						
						ArrayList<ArrayList<String>> itemAry2 = new ArrayList<ArrayList<String>>();
						
						for(ArrayList<AddressInfo> city1Ary : city2Ary) {
							ArrayList<String> row2Ary = new ArrayList<String>();
							
							for(AddressInfo cInfo : city1Ary) {
								row2Ary.add(cInfo.name);
								
								// A match in a second-level list overrides both rows; e.g. a city
								// that is the third entry under the second top-level entry gives
								// row1 = 1 and row2 = 2.
								if(cityStr!=null && cityStr.equals(cInfo.name)) {
									row2 = city1Ary.indexOf(cInfo);
									row1 = city2Ary.indexOf(city1Ary);
								}
							}
							
							itemAry2.add(row2Ary);
						}
						
						menuPop.setPicker(itemAry1, itemAry2, true);
						menuPop.setSelectOptions(row1, row2);
						menuPop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								// If the picked top-level entry has fewer than option2 + 1
								// sub-entries, e.g. none, the top-level name itself becomes the
								// city.
								String cityStr = itemAry1.get(options1);
								ArrayList<String> city2Ary = itemAry2.get(options1);
								if(city2Ary.size() > option2) {
									cityStr = city2Ary.get(option2);
								}
								// The new LocationInfo is used only when the player has none yet;
								// an existing location keeps its kind and visibility and only
								// changes its city.
								LocationInfo updateLoc = new LocationInfo();
								updateLoc.city = cityStr;
								updateLoc.openValue = "Open";
								
								if(clickItem.mLeftText.equals("所在地")) {
									if(modifyPlayer.currentLocation != null) {
										modifyPlayer.currentLocation.city = cityStr;
									} else {
										updateLoc.kind = "current";
										modifyPlayer.currentLocation = updateLoc;
									}
									PlayerInterface.getDefault_2().PlayerUpdateLocation(modifyPlayer.playerId, modifyPlayer.currentLocation);
								} else {
									if(modifyPlayer.hometown != null) {
										modifyPlayer.hometown.city = cityStr;
									} else {
										updateLoc.kind = "hometown";
										modifyPlayer.hometown = updateLoc;
									}
									PlayerInterface.getDefault_2().PlayerUpdateLocation(modifyPlayer.playerId, modifyPlayer.hometown);
								}
								refreshList();
							}
							
						});
						
						// The database is closed once the string lists are built; the listener
						// uses only those lists.
						dbUtil.closeDB();
					} else {
						// row3 preselects the stored value; e.g. a marriage of "单身" gives row 2,
						// and an unknown value gives row 0.
						int row3 = 0;
						if(clickItem.mLeftText.equals("情感状况")) {
							itemAry1.add("已婚");
							itemAry1.add("离异");
							itemAry1.add("单身");
							if(modifyPlayer.marriage.equals("离异")) {
								row3 = 1;
							} else if(modifyPlayer.marriage.equals("单身")) {
								row3 = 2;
							}
						} else if(clickItem.mLeftText.equals("性别")) {
							itemAry1.add("男");
							itemAry1.add("女");
							itemAry1.add("未知");
							if(modifyPlayer.gender.equals("Female")) {
								row3 = 1;
							} else if(modifyPlayer.gender.equals("Unspecified")) {
								row3 = 2;
							}
						} else if(clickItem.mLeftText.equals("血型")) {
							itemAry1.add("A");
							itemAry1.add("B");
							itemAry1.add("AB");
							itemAry1.add("O");
							itemAry1.add("未知");
							// Blood type defaults to "未知" at index 4 when the stored value is none
							// of the four types.
							row3 = 4;
							if(modifyPlayer.blood.equals("A")) {
								row3 = 0;
							} else if(modifyPlayer.blood.equals("B")) {
								row3 = 1;
							} else if(modifyPlayer.blood.equals("AB")) {
								row3 = 2;
							} else if(modifyPlayer.blood.equals("O")) {
								row3 = 3;
							}
						}
						menuPop.setPicker(itemAry1);
						menuPop.setSelectOptions(row3);
						menuPop.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								String colName = null;
								
								// The picked label is mapped to the stored form: gender is kept in
								// English, and blood type keeps "未知" locally but sends
								// "Unspecified".
								String aryItem = itemAry1.get(options1);
								if(clickItem.mLeftText.equals("情感状况")) {
									colName = "Marriage";
									modifyPlayer.marriage = aryItem;
								} else if(clickItem.mLeftText.equals("性别")) {
									colName = "Gender";
									if(aryItem.equals("男")) {
										modifyPlayer.gender = "Male";
									} else if(aryItem.equals("女")) {
										modifyPlayer.gender = "Female";
									} else {
										modifyPlayer.gender = "Unspecified";
									}
									aryItem = modifyPlayer.gender;
								} else if(clickItem.mLeftText.equals("血型")) {
									colName = "BloodType";
									modifyPlayer.blood = aryItem;
									if(aryItem.equals("未知")) {
										aryItem = "Unspecified";
									}
								}
								Map<String, String> rowData = new HashMap<String, String>();
								// colName is always set, since only these three labels reach this
								// picker. "BloodType" lower-cases to the same rightMap key as the
								// "Bloodtype" used by changeItemPrivacy.
								rowData.put(colName, aryItem);
								// The field keeps its current visibility from rightMap, looked up
								// by the lower-cased colName.
								PlayerInterface.getDefault_2().PlayerUpdate(modifyPlayer.rightMap.get(colName.toLowerCase()), rowData);
								
								refreshList();
							}
							
						});
					}
					menuPop.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
				} else if(clickItem.mLeftText.equals("自我介绍") || clickItem.mLeftText.equals("喜欢的明星") || clickItem.mLeftText.equals("喜欢的团队")) {
					intent = new Intent(ModifyInfoActivity.this, OneEditorActivity.class);
					// One text editor covers three fields: type 1 for stars, 2 for teams, and no
					// extra for the self-introduction.
					if(clickItem.mLeftText.equals("喜欢的明星")) {
						intent.putExtra("type", 1);
					} else if(clickItem.mLeftText.equals("喜欢的团队")) {
						intent.putExtra("type", 2);
					}
					startActivityForResult(intent, 1);
				} else if(clickItem.mLeftText.equals("身高") || clickItem.mLeftText.equals("体重")) {
					// Height and weight share TwoEditorActivity with no extra, which achievement
					// rows also open with their object in IntentData.
					intent = new Intent(ModifyInfoActivity.this, TwoEditorActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		}
	}
	
}
