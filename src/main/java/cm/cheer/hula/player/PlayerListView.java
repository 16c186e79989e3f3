/*
 * A compound Android view that shows players in a sectioned list, built from title and
 * player-array pairs that are stored first and turned into rows only when reloadList runs, which
 * gives each section its own PlayerListAdapter inside a shared SectionListAdapter. An integer
 * listType, read from the layout attribute or set through setListType, decides the look of each
 * row's action button and what taps do. Type 7 is a multi-select list that toggles players in a
 * selection and locks pre-selected ones. Other types open PlayerDetailActivity on a row tap and
 * pass button taps to listListener with a ListActionType. The view listens on EventBus and redraws
 * rows when friend names, friend deletions, friend requests or the friend list change.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SchoolInfo;
import cm.cheer.hula.server.SignInfo;
import cm.cheer.hula.server.WorkInfo;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PlayerListView extends LinearLayout {
	/**
	 * Action passed to listListener when a row's button is tapped; getView picks one per row from
	 * listType, the player's relation and whether the row is the logged-in player.
	 */
	public enum ListActionType
	{
		ACTION_ADD,
		ACTION_OPT,
		ACTION_EDIT,
		ACTION_RECYCLE,
		ACTION_ACCEPT,
		ACTION_REJECT
	}
	
	/**
	 * Called only outside the type 7 list, and only when listListener is set.
	 */
	public interface PLayerListActionListener {
		public void playerActionSelect(PlayerInfo player, ListActionType type);
	}
	
	/**
	 * Titles are matched to sections by index: section i gets a header only when i is less than
	 * the number of titles, because addPlayers skips null titles.
	 */
	private ArrayList<String> sectionTitleAry = new ArrayList<String>();
	private ArrayList<ArrayList<PlayerInfo>> sectionPlayerAry = new ArrayList<ArrayList<PlayerInfo>>();
	/**
	 * Current selection in the type 7 list; membership is decided by playerId, not by object
	 * identity.
	 */
	private ArrayList<PlayerInfo> selectPlayerAry = new ArrayList<PlayerInfo>();
	/**
	 * Players drawn as locked checkboxes in the type 7 list; filled only when addPreSelectPlayers
	 * runs with disablePreSelect set.
	 */
	private ArrayList<PlayerInfo> preSelectAry = new ArrayList<PlayerInfo>();
	private boolean disablePreSelect = false;
	/**
	 * Values the code handles: 0, 4 and 5 use friend-action icons, 1 to 3 use text buttons, and 7
	 * is the multi-select list.
	 */
	private int listType = 0;
	 
	public PLayerListActionListener listListener = null;
	public PlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.player_list, this);
		// Registered here and again in onAttachedToWindow if missing, because onDetachedFromWindow
		// unregisters and the view can be attached again.
		EventBus.getDefault().register(this);
		
		TypedArray typeAry = context.obtainStyledAttributes(attrs, R.styleable.PlayerListView);
		// Reads the first attribute of the PlayerListView styleable; it defaults to 0 when absent.
		listType = typeAry.getInteger(0, 0);
		typeAry.recycle();
		
		// The adapter starts with no sections; reloadList fills it.
		SectionListAdapter listAdapter = new SectionListAdapter(context);
		ListView playerList = (ListView)findViewById(R.id.player_list_view);
		playerList.setAdapter(listAdapter);
		
		PlayerItemClick itemClick = new PlayerItemClick();
		playerList.setOnItemClickListener(itemClick);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The constructor has usually registered already, so this check avoids a second
		// registration.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Does not rebuild anything; call it before reloadList, since initListAdapter also reads
	 * listType.
	 */
	public void setListType(int type)
	{
		listType = type;
	}
	
	/**
	 * Must be set before addPreSelectPlayers, which reads it once to decide between locking and
	 * pre-selecting.
	 */
	public void setDisablePreSelect(boolean disable)
	{
		disablePreSelect = disable;
	}
	public ListView getListView()
	{
		return (ListView)findViewById(R.id.player_list_view);
	}
	/**
	 * Turns the flat ListView index into a player by walking the sections the same way the rows
	 * were laid out.
	 */
	private class PlayerItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			PlayerInfo player = null;
			// Each titled section takes one header row. Example: titled sections of 3 and 2
			// players and index 5 gives 4 after the first header, then 4 - 3 = 1, then 0 after the
			// second header, so the first player of the second section.
			int position = index;
			for (int i = 0; i < sectionPlayerAry.size(); i++)
			{
				if (i < sectionTitleAry.size())
				{
					position -= 1;
				}
				ArrayList<PlayerInfo> playerAry = sectionPlayerAry.get(i);
				if (position >= 0 && position < playerAry.size())
				{
					player = playerAry.get(position);
					break;
				}
				position -= playerAry.size();
				// Negative here means a header row was tapped (index 0 gives -1, then -4), so no
				// player is found.
				if (position < 0)
					break;
			}
			
			// Rows without a playerId, such as the lone text row of types 2 and 3, do nothing.
			if (player == null || player.playerId == null)
				return;
			
			// Tapping a row toggles selection, just like the button does, unless the player is
			// locked.
			if (listType == 7) //选择记录(多选)列表
			{
				if (playerIsDisabled(player) == false)
				{
					changeSelectPlayers(player);
				}
			}
			else
			{
				Context context = parent.getContext();
				// The player goes through the shared IntentData holder rather than intent extras;
				// nothing starts if the context is not an Activity.
				if (context instanceof Activity)
				{
					Activity activity = (Activity)context;
					Intent intent = new Intent(activity,PlayerDetailActivity.class);
					IntentData.getDefault().dataObject = player;
					activity.startActivity(intent);
				}
			}
		}
		
	}
	
	/**
	 * One instance per section; its positions are local to that section's player array.
	 */
	private class PlayerListAdapter extends SectionAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<PlayerInfo> playerAry = null;
		private String titleStr = null;
		private boolean noHeader = false;
		/**
		 * Set for the sections after the first in types 2 and 3, so they fall into the
		 * friend-action button branch.
		 */
		private boolean displayAsNormalList = false;
		public PlayerListAdapter(Context context, ArrayList<PlayerInfo> dataAry, String title, Boolean noHead) 
		{
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			playerAry = dataAry;
			noHeader = noHead;
			titleStr = title;
		}
		
		public void setDisplayAsNormal(boolean isNormal)
		{
			displayAsNormalList = isNormal;
		}
		
		@Override
		public boolean hasSectionHead() {
			return !noHeader;
		}
		
		@Override
		public int getCount() {
			return playerAry.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the player; PlayerItemClick resolves players itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}
		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Clamps a negative position to the first player.
			if (position < 0)
			{
				position = 0;
			}

			PlayerInfo player = playerAry.get(position);
			boolean onlyText = false;
			// A single entry with no playerId in types 2 or 3 is shown as plain text from propName
			// instead of a player row.
			if ((listType == 2 || listType == 3) && player.playerId == null && playerAry.size() == 1)
			{
				onlyText = true;
			}
			
			if (convertView == null) {
				if( onlyText ) {
					convertView = mInflater.inflate(R.layout.list_item_text, parent, false);	
				}
				else
				{
					convertView = mInflater.inflate(R.layout.list_item_player, parent, false);
				}	
				
			} 
			if( onlyText ) {
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				TextView itemView = (TextView) convertView.findViewById(R.id.itemTextView);
				itemView.setText(player.propName());
			}
			else
			{
				ImageView headImg = (ImageView)convertView.findViewById(R.id.player_head);
				// A non-empty headUrl is loaded as a rounded, cached image with the default head
				// shown while loading and on failure; otherwise the default head is set directly.
				if (player.headUrl != null && player.headUrl.length() > 0)
				{
					 DisplayImageOptions options = new DisplayImageOptions.Builder()
			            .showImageOnLoading(R.drawable.default_head)
			            .showImageOnFail(R.drawable.default_head)
			            .displayer(new RoundedBitmapDisplayer(360))
			            .cacheInMemory(true)
			            .cacheOnDisk(true)
			            .bitmapConfig(Bitmap.Config.RGB_565)
			            .build();
					ImageLoader.getInstance().displayImage(player.headUrl, headImg, options);
				}
				else
				{
					headImg.setImageResource(R.drawable.default_head);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.nameTextView);
				textView.setText(player.propName());
				
				TextView secTextView = (TextView)convertView.findViewById(R.id.secondTextView);
				// The second line shows the first field present, in this order: actionTime as a
				// date, request remark, role, last content, sign time, accept time, latest post,
				// favourite sports, last work, last school. A player with both roleName and
				// signTime shows the role.
				String showText = null;
				if (player.actionTime != null)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					showText = sdf.format(player.actionTime);
				}
				else if (player.requestRemark != null && player.requestRemark.length() > 0)
				{
					showText = player.requestRemark;
				}
				else if (player.roleName != null && player.roleName.length() > 0)
				{
					showText = player.roleName;
				}
				else if (player.lastContent != null && player.lastContent.length() > 0)
				{
					showText = player.lastContent;
				}
				else if (player.signTime != null)
				{
					showText = HulaUtil.timeDistance(player.signTime) + "签到";
				}
				else if (player.acceptTime != null)
				{
					showText = HulaUtil.timeDistance(player.acceptTime);
				}
				else if (player.latestPostDate != null && player.postType != null)
				{//成员最后的动态
					String timeStr = HulaUtil.timeDistance(player.latestPostDate);
					// An unknown postType leaves showText null, so the second line is hidden and
					// the later fields are not tried.
					if (player.postType.equals("WordPost"))
					{
						showText = timeStr + "发布了文字动态";
					}
					else if (player.postType.equals("ImgPost"))
					{
						showText = timeStr + "贴出了照片";
					}
					else if (player.postType.equals("Repost"))
					{
						showText = timeStr + "转发了帖子";
					}
					else if (player.postType.equals("TeamPost"))
					{
						showText = timeStr + "发布了团队动态";
					}
					else if (player.postType.equals("EvtPost"))
					{
						showText = timeStr + "发布了活动动态";
					}
					else if (player.postType.equals("CheckPost"))
					{
						// For check-in posts, postContent is cast to SignInfo, and the venue name
						// is added when present.
						SignInfo signInfo = (SignInfo)player.postContent;
						if (signInfo != null && signInfo.houseName != null)
						{
							showText = timeStr + "在" + signInfo.houseName + "签到";
						}
						else
						{
							showText = timeStr + "签到";
						}
					}
					else if (player.postType.equals("FavPost"))
					{
						showText = timeStr + "点赞";
					}
					else if (player.postType.equals("CommentPost"))
					{
						showText = timeStr + "对场馆进行了评论";
					}
					else if (player.postType.equals("PlcallPost"))
					{
						showText = timeStr + "进行了场馆呼叫";
					}
					
				}
				else if (player.favoriteSports != null && player.favoriteSports.length() > 0)
				{
					showText = player.favoriteSports;
				}
				else if (player.workList != null && player.workList.size() > 0)
				{
					// The last entry of the work list is used, and the same holds for the school
					// list below.
					WorkInfo workInfo = player.workList.get(player.workList.size() - 1);
					showText = workInfo.companyName;
				}
				else if (player.schoolList != null && player.schoolList.size() > 0)
				{
					SchoolInfo schoolInfo = player.schoolList.get(player.schoolList.size() - 1);
					showText = schoolInfo.schoolName;
				}
				if (showText == null || showText.length() == 0)
				{
					secTextView.setVisibility(View.GONE);
				}
				else
				{
					secTextView.setVisibility(View.VISIBLE);
					secTextView.setText(showText);
				}
				
				Button optBtn = (Button)convertView.findViewById(R.id.opt_btn);
				// Made visible on every bind because rows are recycled and a branch below may have
				// hidden it.
				optBtn.setVisibility(View.VISIBLE);
				if (player.actionTime != null)
				{
					optBtn.setVisibility(View.GONE);
				}
				
				// Compares against the logged-in player; with no login, mySelf stays false.
				Boolean mySelf = false;
				ListActionType type = ListActionType.ACTION_OPT;
				if (PlayerInterface.getDefault_2().loginPlayer != null &&
					player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId))
				{
					mySelf = true;
				}
				// Top padding of 20 dp for the icon layouts; the text-button branch resets it to
				// zero.
				int padYDef = HulaUtil.dip2px(PlayerListView.this.getContext(), 20.0f);
				optBtn.setPadding(0, padYDef, 0, 0);
				if (listType == 7) //选择记录(多选)列表
				{
					// Cleared first because a recycled row may still be gray from a locked player.
					convertView.setBackgroundColor(getResources().getColor(R.color.clear));
					if (playerIsDisabled(player))
					{
						convertView.setBackgroundColor(getResources().getColor(R.color.gray));
						Drawable img = getResources().getDrawable( R.drawable.checkbox_disable); 
						optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null); 
					}
					else if (playerIsSelected(player))
					{
						Drawable img = getResources().getDrawable( R.drawable.checkbox_select); 
						optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
					}
					else
					{
						Drawable img = getResources().getDrawable( R.drawable.checkbox_unselect); 
						optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
					}
				}
				else if (listType == 0 || listType == 4 || listType == 5 || displayAsNormalList)
				{
					// Type 4 shows an edit icon only in the section titled "全部成员" and never on the
					// logged-in player; in every other case the button is hidden.
					if (listType == 4)
					{
						if (titleStr != null && titleStr.equals("全部成员") && mySelf == false)
						{
							type = ListActionType.ACTION_EDIT;
							Drawable img = getResources().getDrawable( R.drawable.list_edit); 
							optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
						}
						else
						{
							optBtn.setVisibility(View.GONE);
						}
					}
					else
					{
						// Self rows hide the button, except type 5, which offers edit. Others get
						// opt when relType is 1 or the player is a friend, recycle when relType is
						// 3, and add otherwise.
						if (mySelf && listType != 5)
						{
							optBtn.setVisibility(View.GONE);
						}
						else if (listType == 5 && mySelf)
						{
							type = ListActionType.ACTION_EDIT;
							Drawable img = getResources().getDrawable( R.drawable.list_edit); 
							optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
						}
						else
						{
							if (player.relType == 1 || FriendInterface.getDefault_2().isMyFriend(player))
							{
								type = ListActionType.ACTION_OPT;
								Drawable img = getResources().getDrawable( R.drawable.list_opt); 
								optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
							}	
							else if (player.relType == 3)
							{
								type = ListActionType.ACTION_RECYCLE;
								Drawable img = getResources().getDrawable( R.drawable.list_recycle); 
								optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
							}
							else
							{
								type = ListActionType.ACTION_ADD;
								Drawable img = getResources().getDrawable( R.drawable.list_add); 
								optBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);  
							}
						}
					}
				}
				else
				{
					// Text-button layout, with a 30 dp height and a right margin of 10 raw pixels;
					// the params are changed again on every bind.
					optBtn.setPadding(0, 0, 0, 0);
					LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)optBtn.getLayoutParams();
					layoutParam.height = HulaUtil.dip2px(PlayerListView.this.getContext(), 30.0f);
					layoutParam.rightMargin = 10;
					layoutParam.gravity = Gravity.CENTER_VERTICAL;
					optBtn.setLayoutParams(layoutParam);
					
					// Type 1 keeps ACTION_OPT; only the label depends on acceptStatus.
					if (listType == 1)
					{
						if (player.acceptStatus.equals("ToPlyAccept"))
						{
							optBtn.setText("选择");
						}
						else
						{
							optBtn.setText("选中");
						}
					}
					else if (listType == 2)
					{
						type = ListActionType.ACTION_ACCEPT;
						optBtn.setBackgroundResource(R.drawable.green_btn_bg);
						optBtn.setText("接受");
					}
					else if (listType == 3)
					{
						type = ListActionType.ACTION_RECYCLE;
						optBtn.setBackgroundResource(R.drawable.red_btn_bg);
						optBtn.setText("撤回");
					}
					else
					{
						optBtn.setVisibility(View.GONE);
					}
				}
				// A final copy, so the click listener sees the type chosen for this bind; each
				// bind replaces the row's previous listener.
				final ListActionType btnType = type;
				optBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// In the multi-select list the button toggles selection, except for players
						// locked by pre-selection.
						if (listType == 7) //选择记录(多选)列表
						{
							if (playerIsDisabled(player) == false)
							{
								changeSelectPlayers(player);
							}
						}
						else
						{
							if (listListener != null)
							{
								listListener.playerActionSelect(player, btnType);
							}
						}
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Builds one PlayerListAdapter per stored section. An untitled section is added under the name
	 * "player" and gets no header.
	 */
	private void initListAdapter()
	{
		ListView playerList = (ListView)findViewById(R.id.player_list_view);
		SectionListAdapter listAdapter = (SectionListAdapter)playerList.getAdapter();
		for (int i = 0; i < sectionPlayerAry.size(); i++)
		{
			String sectionTitle = null;
			boolean noSection = true;
			ArrayList<PlayerInfo> playerAry = sectionPlayerAry.get(i);
			if (i < sectionTitleAry.size())
			{
				noSection = false;
				sectionTitle = sectionTitleAry.get(i);
			}
			
			PlayerListAdapter adapter = new PlayerListAdapter(this.getContext(), playerAry, sectionTitle, noSection);
			// In types 2 and 3, only the first section keeps the accept or recycle text button.
			if ((listType == 2 || listType == 3) && i > 0)
			{
				adapter.setDisplayAsNormal(true);
			}
			String title = "player";
			if (noSection == false)
			{
				title = sectionTitle;
			}
			listAdapter.addSection(title, adapter);
		}
	}
	
	/**
	 * Clears only the stored sections; the list keeps showing old rows until reloadList.
	 */
	public void clear()
	{
		sectionTitleAry.clear();
		sectionPlayerAry.clear();
	}
	
	/**
	 * The array is stored by reference, so later changes by the caller show up on the next redraw.
	 */
	public void addPlayers(String title, ArrayList<PlayerInfo> playerAry)
	{
		if (title != null)
		{
			sectionTitleAry.add(title);	
		}
		sectionPlayerAry.add(playerAry);	
	}
	
	public void refreshWithPlayers(ArrayList<PlayerInfo> playerAry)
	{
		sectionTitleAry.clear();
		sectionPlayerAry.clear();
		this.addPlayers(null, playerAry);
		reloadList();
	}

	public void reloadList()
	{
		ListView playerList = (ListView)findViewById(R.id.player_list_view);
		SectionListAdapter listAdapter = (SectionListAdapter)playerList.getAdapter();
		// Drops all sections and rebuilds them from the stored arrays, then reattaches the adapter
		// so the ListView lays out every row again.
		listAdapter.removeAllSection();
		initListAdapter();
		listAdapter.notifyDataSetChanged();
		playerList.setAdapter(listAdapter);
	}
	
	/**
	 * A null array is ignored. When locking, the caller's list is used as is; otherwise a shallow
	 * clone becomes the selection, so toggles leave the caller's list unchanged.
	 */
	public void addPreSelectPlayers(ArrayList<PlayerInfo> playerAry)
	{
		if (playerAry != null)
		{
			if (disablePreSelect)
				preSelectAry = playerAry;
			else
				selectPlayerAry = (ArrayList<PlayerInfo>)playerAry.clone();
		}
	}
	
	/**
	 * Returns the live selection list, not a copy.
	 */
	public ArrayList<PlayerInfo> getSelectedPlayers()
	{
		return selectPlayerAry;
	}
	private boolean playerIsSelected(PlayerInfo player)
	{
		boolean selected = false;
		for(PlayerInfo sPlayer : selectPlayerAry)
		{
			if (sPlayer.playerId.equals(player.playerId))
			{
				selected = true;
				break;
			}
		}
		return selected;
	}
	/**
	 * A player is locked when its playerId matches any entry in preSelectAry.
	 */
	private boolean playerIsDisabled(PlayerInfo player)
	{
		boolean disabled = false;
		for(PlayerInfo sPlayer : preSelectAry)
		{
			if (sPlayer.playerId.equals(player.playerId))
			{
				disabled = true;
				break;
			}
		}
		return disabled;
	}
	/**
	 * Toggles membership by playerId: a matching entry is removed, and otherwise the player is
	 * added.
	 */
	private void changeSelectPlayers(PlayerInfo player)
	{
		boolean isExist = false;
		for(PlayerInfo sPlayer : selectPlayerAry)
		{
			if (sPlayer.playerId.equals(player.playerId))
			{
				isExist = true;
				// The break right after remove is required, since continuing the for-each over a
				// changed ArrayList would throw ConcurrentModificationException.
				selectPlayerAry.remove(sPlayer);
				break;
			}
		}
		if (!isExist)
		{
			selectPlayerAry.add(player);
		}
		
		ListView playerList = (ListView)findViewById(R.id.player_list_view);
		SectionListAdapter listAdapter = (SectionListAdapter)playerList.getAdapter();
		// Redraws rows so the checkbox icons show the new selection.
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Redraws the existing rows without rebuilding sections, so icons and texts pick up changed
	 * player or friend state.
	 */
	public void refreshList()
	{
		ListView playerList = (ListView)findViewById(R.id.player_list_view);
		SectionListAdapter listAdapter = (SectionListAdapter)playerList.getAdapter();
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Renames the first player whose playerId matches result.identify, then redraws and stops;
	 * later duplicates keep the old name.
	 */
	public void onEventMainThread(ResultInfo result) {
		if (result.action.equals("UpdateFriendName"))
		{
			for (ArrayList<PlayerInfo> playerAry : sectionPlayerAry)
			{
				for (PlayerInfo player : playerAry)
				{
					if (player.playerId != null && player.playerId.equals(result.identify))
					{
						player.displayName = result.content;
						refreshList();
						return;
					}
				}
			}
		}
		else if (result.action.equals("DeleteFriend") || result.action.equals("DeleteFriendRequest"))
		{
			// Only a redraw is needed, since getView asks FriendInterface for friend status on
			// every bind.
			refreshList();
		}
	}
	public void onEventMainThread(String action) {
		if (action.equals("ntfaddFriendRequest"))
		{
			// A friend request notification redraws the rows so their buttons reflect the new
			// state.
			refreshList();
		}
	}
	
    /**
     * A refreshed friend list changes isMyFriend answers, so the rows are redrawn.
     */
    public void onEventMainThread(QueryResult result) {
    	if (result.mainType.equals("MyFriendList"))
    	{
    		refreshList();
    	}
    }
}
