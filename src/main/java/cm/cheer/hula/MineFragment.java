package cm.cheer.hula;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.dongtai.DongtaiListActivity;
import cm.cheer.hula.event.EventListActivity;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.login.ChangePasswordActivity;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.order.MyOrderActivity;
import cm.cheer.hula.player.AddressListActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.player.PlayerListActivity;
import cm.cheer.hula.server.APPInfo;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.team.TeamListActivity;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class MineFragment extends Fragment {
	/**
	 * Number shown on the 通知提醒 row's badge; the badge only appears when this is above zero.
	 */
	private ListView mineList = null;
	private ProgressDialog waitingDialog = null;
	private int unreadCount = 0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container , false);
    }
	
	@Override   
	public void onViewCreated(View view, Bundle savedInstanceState) {       
	    super.onViewCreated(view, savedInstanceState);
	    
	    // Events arrive through the onEventMainThread overloads below. This registration is undone
	    // only in onDestroyView.
	    EventBus.getDefault().register(this);
	    
	    
	    SectionListAdapter listAdapter = new SectionListAdapter(this.getActivity());
	    initListItems(listAdapter);
		

	    mineList = (ListView) view.findViewById(R.id.list_mine);
		mineList.setAdapter(listAdapter);
		
		ListItemClick itemClick = new ListItemClick();
		mineList.setOnItemClickListener(itemClick);
	    
		// The reply comes back as a PlayerInfo event. That event refreshes the header row and
		// hides the waiting dialog.
		if (PlayerInterface.getDefault_2().loginPlayer != null)
			PlayerInterface.getDefault_2().PlayerDetail(PlayerInterface.getDefault_2().loginPlayer.playerId, PlayerInterface.getDefault_2().loginPlayer.playerId);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	    
 	    EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Stores the count, then redraws so getView can show or hide the badge.
	 */
	public void refreshWithUnread(int count) {
		unreadCount = count;
		SectionListAdapter listAdapter = (SectionListAdapter) mineList.getAdapter();
		listAdapter.notifyDataSetChanged();
	}
		
	/**
	 * Rebuilds every section from the current loginPlayer, so it must run after loginPlayer
	 * changes. The header section comes first, because ListItemClick treats position 0 as the
	 * header row. Clicks are matched by label text, so each label here must equal the string
	 * tested in ListItemClick.
	 */
	private void initListItems(SectionListAdapter listAdapter) {
		Boolean isLogin = false;
		PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
		if (loginPlayer != null && loginPlayer.playerId != null && loginPlayer.playerId.length() > 0) {
			isLogin = true;
		} 
	    
		String[] loginStrAry = { "点击登录", };
		Drawable[] loginIconAry = {
			getResources().getDrawable(R.drawable.default_head),
		};
		// true means this section has no section head.
		MineListAdapter loginAdapter = new MineListAdapter(this.getActivity(), loginStrAry, loginIconAry, true);
	    listAdapter.addSection("logintt", loginAdapter);

	    if (isLogin) {
			String[] normalStrAry = { "通知提醒", "我的收藏", "我的玩伴", "我的团队", "我的场馆", "我的活动", };
			// getView picks icons by row position, so each icon array needs at least as many
			// entries as its label array.
			Drawable[] normalIconAry = {
				getResources().getDrawable(R.drawable.mine_notify),
				getResources().getDrawable(R.drawable.mine_favorite),
				getResources().getDrawable(R.drawable.mine_friend),
				getResources().getDrawable(R.drawable.mine_team),
				getResources().getDrawable(R.drawable.mine_house),
				getResources().getDrawable(R.drawable.mine_acty),
				getResources().getDrawable(R.drawable.mine_acty),
			};
			MineListAdapter normalAdapter = new MineListAdapter(this.getActivity(), normalStrAry, normalIconAry, false);
		    listAdapter.addSection("常用", normalAdapter);
	    }
		
	    
	    // The account section has one row when logged out (常用地址) and two when logged in (adds
	    // 修改密码).
	    String[] playerStrAry = new String[1];
	    Drawable[] playerIconAry =  new Drawable[1];
	    if (isLogin) {
		    playerStrAry = new String[2];
		    playerIconAry =  new Drawable[2];
	    }
	    
	    playerStrAry[0] = "常用地址";
	    playerIconAry[0] = getResources().getDrawable(R.drawable.mine_address);
	    if (isLogin) {
		    playerStrAry[1] = "修改密码";
		    playerIconAry[1] = getResources().getDrawable(R.drawable.mine_password);
	    }
	    
		MineListAdapter playerAdapter = new MineListAdapter(this.getActivity(), playerStrAry, playerIconAry, false);
	    listAdapter.addSection("账户", playerAdapter);

	    
	    String[] sysStrAry = new String[2];
	    sysStrAry[0] = "版本信息";
	    sysStrAry[1] = "推荐 呼拉圈 给朋友";
		
	    Drawable[] sysIconAry = new Drawable[2];
	    sysIconAry[0] = getResources().getDrawable(R.drawable.mine_sysinfo);
	    sysIconAry[1] = getResources().getDrawable(R.drawable.mine_sysinfo);
	    
		MineListAdapter sysAdapter = new MineListAdapter(this.getActivity(), sysStrAry, sysIconAry, false);
	    listAdapter.addSection("系统", sysAdapter);
		
	    if (isLogin) {
		    String[] logoutStrAry = new String[1];
		    logoutStrAry[0] = "退出登录";
		    
			// The icon array can be null here because getView never reads icons for the 退出登录 row.
			MineListAdapter logoutAdapter = new MineListAdapter(this.getActivity(), logoutStrAry, null, true);
		    listAdapter.addSection("logout", logoutAdapter);
		}
	}
	
    public void onEventMainThread(String event) {
    	// After login, the sections are rebuilt for the logged-in state. A blocking dialog then
    	// stays up until the player detail event arrives.
    	if (event.equals("ntfUserLogin")) {
    		SectionListAdapter listAdapter = (SectionListAdapter) mineList.getAdapter();
    		listAdapter.removeAllSection();

    		initListItems(listAdapter);
    		
    		listAdapter.notifyDataSetChanged();
    		mineList.setAdapter(listAdapter);
    		
    		waitingDialog = new ProgressDialog(this.getActivity());
    		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
    		waitingDialog.setMessage("请稍等。。。");   
    		waitingDialog.setIndeterminate(false);   
    		waitingDialog.setCancelable(false);   
    		waitingDialog.show();    
    	}
    }
	
	@SuppressLint("CommitPrefEdits")
    public void onEventMainThread(PlayerInfo player) throws JSONException {
		PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
		// Only the logged-in player's details update this screen. Events for other players are
		// ignored.
		if (loginPlayer != null && loginPlayer.playerId.equals(player.playerId)) {
    		SectionListAdapter listAdapter = (SectionListAdapter) mineList.getAdapter();
    		listAdapter.notifyDataSetChanged();
    		
    		if (waitingDialog != null) {
    			waitingDialog.dismiss();
    		}
		}
    }

    public void onEventMainThread(ResultInfo result) {
	    if (result.action.equals("PlayerUpdate")) {
    		SectionListAdapter listAdapter = (SectionListAdapter) mineList.getAdapter();
    		listAdapter.notifyDataSetChanged();
	    } else if (result.action.equals("DeleteNotify")) {
	    	NotifyInterface.getDefault_2().GetNotifyCountOfType(NotifyInfo.ntfOther);
	    } 
    }
    
	private class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.lt_text);
			// Rows with no lt_text view are ignored.
			if (textView == null)
				return;
			String text = textView.getText().toString();
			
			// When logged in, the header row shows the player's name instead of 点击登录, so it is
			// matched by position rather than by text.
			if (position == 0 &&	PlayerInterface.getDefault_2().loginPlayer != null) {
	    		Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
	    		
	    		// The target player is handed over through the IntentData singleton, not through
	    		// intent extras.
	    		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
	    		
	    		getActivity().startActivity(intent);
			} else if (text.equals("点击登录")) {
				getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
			} else if (text.equals("通知提醒")) {
				startActivity(new Intent(getActivity(), MyNotifyActivity.class));
			} else if (text.equals("我的收藏")) {
				startActivity(new Intent(getActivity(), DongtaiListActivity.class));
			} else if (text.equals("我的玩伴")) {
				Intent intent = new Intent(getActivity(), PlayerListActivity.class);
				
				intent.putExtra("title", text);
				intent.putExtra("type", PlayerListActivity.Player_List_Myfriend);
				
				startActivity(intent);
			} else if (text.equals("我的场馆")) {
				startActivity(new Intent(getActivity(), HouseListActivity.class));
			} else if (text.equals("我的团队")) {
				startActivity(new Intent(getActivity(), TeamListActivity.class));
			} else if (text.equals("我的活动")) {
				startActivity(new Intent(getActivity(), EventListActivity.class));
			} else if (text.equals("我的订单")) {
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
			} else if (text.equals("修改密码")) {
				startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			} else if (text.equals("常用地址")) {
				// This row is listed even when logged out, so login is checked here.
				if (PlayerInterface.getDefault_2().loginPlayer == null) {
					HulaUtil.showLoginDialog(getActivity());
				} else {
					startActivity(new Intent(getActivity(), AddressListActivity.class));
				}
			} else if (text.equals("版本信息")) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
			} else if (text.equals("推荐 呼拉圈 给朋友")) {
				APPInfo info = new APPInfo();
				ShareView.share(getActivity(), info);
			} else if (text.equals("环境选择")) {
				getActivity().startActivityForResult(new Intent(getActivity(), ServerActivity.class), 1000);
			}
		}
		
	}
	
	
	private class MineListAdapter extends SectionAdapter {
		private String[] itemStrAry = null;
		private Drawable[] itemIconAry = null;
		private Boolean noHeader = false;
		
		private LayoutInflater mInflater;
		
		public MineListAdapter(Context context, String[] strAry, Drawable[] iconAry, Boolean noHead) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			itemStrAry = strAry;
			itemIconAry = iconAry;
			noHeader = noHead;
		}
		
		@Override
		public boolean hasSectionHead() {
			return !noHeader;
		}
		
		@Override
		public int getCount() {
			return itemStrAry.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {	
			if (position < 0) {
				position = 0;
			}
			
			// Rows are keyed by their label. The header row's label is swapped for the player's
			// name before display.
			String rowStr = itemStrAry[position];
			
			// The layout is chosen only when inflating. A reused convertView keeps whatever layout
			// it was given.
			if (convertView == null) {
				
				if (rowStr.equals("退出登录")) {
					convertView = mInflater.inflate(R.layout.list_item_logout, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.list_item_imgtxt, parent, false);
				}
			}
			
			if (rowStr.equals("退出登录")) {
				View.OnClickListener onButtonListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logout order matters: loginPlayer must be null before initListItems
						// runs, or the logged-in sections would be rebuilt.
						HulaUtil.showDialog(getActivity(), "退出登录", "确定退出吗？", "确定", "取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
						    	NotifyInterface.getDefault_2().SaveToken("");
						    	
								SharedPreferences.Editor editor = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
							    editor.remove("userinfo"); 
							    // commit writes synchronously, so the stored user info is gone
							    // before the list is rebuilt.
							    editor.commit();
							    
								PlayerInterface.getDefault_2().loginPlayer = null;
								
								FriendInterface.getDefault_2().clear();
								
					    		SectionListAdapter listAdapter = (SectionListAdapter) mineList.getAdapter();
					    		listAdapter.removeAllSection();
					    		
					    		initListItems(listAdapter);
					    		
					    		listAdapter.notifyDataSetChanged();
					    		mineList.setAdapter(listAdapter);
					    		
					    		// Posted last, so listeners see the already-cleared login state.
					    		EventBus.getDefault().post("ntfUserLogout");
					    		MobclickAgent.onProfileSignOff();
							}
						}, null);
					}
				};
				Button logoutBtn = (Button)convertView.findViewById(R.id.logout_btn);
				logoutBtn.setOnClickListener(onButtonListener);
			} else {
    			Drawable img = itemIconAry[position];
    			TextView textView = (TextView)convertView.findViewById(R.id.lt_text);
    			RoundImageView imageView = (RoundImageView)convertView.findViewById(R.id.lt_img);
    			
				
				if (rowStr.equals("点击登录")) {
					
					imageView.setImageDrawable(img);

					ViewGroup.LayoutParams layout = (ViewGroup.LayoutParams)convertView.getLayoutParams();
					// The header row is made taller (70dp) than the other rows.
					layout.height = HulaUtil.dip2px(getActivity(), 70.0f);
					convertView.setLayoutParams(layout);
					
		    		PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
		    		if (loginPlayer != null && loginPlayer.playerId != null && loginPlayer.playerId.length() > 0) {
		    			rowStr = loginPlayer.propName();
		    			
		    			if (loginPlayer.headUrl != null && loginPlayer.headUrl.length() > 0) {
			    			DisplayImageOptions options = new DisplayImageOptions.Builder() 
		    					.showImageOnLoading(R.drawable.default_head) 
		    					.showImageOnFail(R.drawable.default_head) 
		    					.cacheInMemory(true) 
		    					.cacheOnDisk(true) 
		    					.bitmapConfig(Bitmap.Config.RGB_565) 
		    					.build(); 
		    				
		    				ImageLoader.getInstance().displayImage(loginPlayer.headUrl, imageView, options);
			    		} else {
				    		imageView.setImageResource(R.drawable.default_head);
			    		}
					}
				} else {
					// Normal rows hide the round image and draw their icon as a left compound
					// drawable instead.
					imageView.setVisibility(View.GONE);

	    			textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
	    			
	    			TextView unreadView = (TextView)convertView.findViewById(R.id.unreadTextView);
	    			// Hidden first, because a reused row view may still show an earlier badge.
	    			unreadView.setVisibility(View.GONE);
	    			
	    			if (rowStr.equals("通知提醒") && unreadCount > 0) {
	    				unreadView.setVisibility(View.VISIBLE);
	    				unreadView.setText(new StringBuilder().append(unreadCount).toString());
	    			}
				}
    			textView.setText(rowStr);
			}


			return convertView;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 1;
		}

	}
}
