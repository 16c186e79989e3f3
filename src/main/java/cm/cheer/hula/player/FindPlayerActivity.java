/*
 * Hosts the find-player pages behind a tab bar: search, phone contacts, received requests and sent
 * requests. fragmentAtTabIndex, the tab callback, changes the title, hides the keyboard and picks
 * a lazily created fragment by the tab's label text. onCreate opens the tab named by the "index"
 * extra and deletes a notification when "ntfid" is passed. Multi-select sport results from a child
 * screen are forwarded to the search fragment.
 */
package cm.cheer.hula.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FindPlayerActivity extends FragmentActivity implements
		TabView.TabPressedListener, TitleView.TitleButtonListener {
	// 查找玩家的Fragment
	private SearchPlayerFragment searchFragment = null;
	// 通信录Fragment
	private ContactFragment contactFragment = null;
	// 接收申请的Fragment
	private RequestFragment receiveFragment = null;
	// 已发出申请信息的Fragment
	private RequestFragment sendFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_player);
		EventBus.getDefault().register(this);

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.titleListener = this;

		TabView tabView = (TabView) findViewById(R.id.player_tab);
		tabView.setTabPressedListener(this);
		tabView.setContainerActivity(this);

		// 跳转到指定的分页
		int index = getIntent().getIntExtra("index", 0);
		// 不是有效的参数，切换到默认的分页，即查找玩家界面
		if (index > 3) {
			// Anything above 3, say 5, falls back to tab 0.
			index = 0;
		}
		// After the tab is chosen, a notification id passed in the intent is deleted through
		// NotifyInterface.
		tabView.selectTabIndex(index);

		// 是否是点击消息界面的请求的处理，如果是，则将对应的Notify信息删除
		if (getIntent().getStringExtra("ntfid") != null) {
			// 删除Notify信息
			NotifyInterface.getDefault_2().DeleteNotify(
					getIntent().getStringExtra("ntfid"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A "sport" extra of false means multi-select, whose chosen
		// sports travel in IntentData to the search fragment; a single-select result (true) is
		// ignored here. IntentData is cleared after a multi-select even when the search fragment
		// was never created.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 选择运动返回
			if (data.hasExtra("sport")) {
				boolean isSingSelect = data.getBooleanExtra("sport", false);
				if (!isSingSelect) {
					// 多选运动项目的处理
					if (searchFragment != null) {
						// 添加已选择的运动项目到查询Fragment中
						searchFragment
								.addSelectSports((ArrayList) IntentData
										.getDefault().dataObject);
					}
					IntentData.getDefault().clear();
				}
			}
			break;
		}
	}

	public void onEventMainThread(String eventStr) {

	}

	// 通过选择的tab index，获取指定的fragment
	@Override
	public Fragment fragmentAtTabIndex(int index) {
		// The index must be within both resource arrays; outside them, or when no label matches,
		// null is returned.
		Fragment bodyFragment = null;
		// 记录tab的名称
		String[] tabStrAry = getResources().getStringArray(
				R.array.find_player_tab_ary);
		// 记录title的名称
		String[] titleStrAry = getResources().getStringArray(
				R.array.find_player_title_ary);

		// 切换tab名称和body容器、当前的分页索引不能超过总的分页总数
		if ((index < tabStrAry.length) && (index < titleStrAry.length)) {
			TitleView titleView = (TitleView) findViewById(R.id.titleview);
			// 切换界面时，需要切换相应的Title名称
			titleView.changeTitle(titleStrAry[index]);
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);

			// 查找玩家TAB的处理
			if (tabStrAry[index].equals("查找")) {
				// Fragments are created on first use and kept in fields, so switching back to a
				// tab reuses the same instance.
				if (searchFragment == null) {
					searchFragment = new SearchPlayerFragment();
				}

				bodyFragment = searchFragment;
			}

			// 通信录tab的处理
			else if (tabStrAry[index].equals("通讯录")) {
				if (contactFragment == null) {
					contactFragment = new ContactFragment();
				}

				bodyFragment = contactFragment;
			}

			// 接收的申请的tab的处理
			else if (tabStrAry[index].equals("请求")) {
				// Both request tabs need a logged-in player; without one the login dialog is shown
				// and null is returned.
				if (PlayerInterface.getDefault_2().loginPlayer == null) {
					// 弹出对话框提示用户需要登录才可以查询对应的请求信息
					HulaUtil.showLoginDialog(this);
				} else {
					// When the sent-requests page already exists, its request list and known
					// players seed this page; the branch below does the same in reverse, so
					// whichever page opens second starts from the first page's data.
					if (receiveFragment == null) {
						// 查看是否是自己邀请的球员，需要获取其他请求列表全部信息
						ArrayList<FriendRequestInfo> allRequestAry = null;
						// 已经有效的Fragment，则可以直接获得对应的信息
						if (sendFragment != null) {
							allRequestAry = sendFragment.getAllRequestAry();
						}
						ArrayList<PlayerInfo> knowPlayerAry = null;
						if (sendFragment != null) {
							knowPlayerAry = sendFragment.getKnowPlayers();
						}
						receiveFragment = new RequestFragment(false,
								allRequestAry, knowPlayerAry);
					}

					bodyFragment = receiveFragment;
				}
			} else if (tabStrAry[index].equals("已发出")) {
				// 已经发送的申请的tab的处理
				if (PlayerInterface.getDefault_2().loginPlayer == null) {
					// 弹出对话框提示用户需要登录才可以查询对应的请求信息
					HulaUtil.showLoginDialog(this);
				} else {
					if (sendFragment == null) {
						// 查看是否是自己邀请的球员，需要获取其他请求列表全部信息
						ArrayList<FriendRequestInfo> allRequestAry = null;
						// 已经有效的Fragment，则可以直接获得对应的信息
						if (receiveFragment != null) {
							allRequestAry = receiveFragment.getAllRequestAry();
						}
						ArrayList<PlayerInfo> knowPlayerAry = null;
						if (receiveFragment != null) {
							knowPlayerAry = receiveFragment.getKnowPlayers();
						}
						sendFragment = new RequestFragment(true, allRequestAry,
								knowPlayerAry);
					}

					bodyFragment = sendFragment;
				}
			}
		}

		return bodyFragment;
	}

	@Override
	public void leftAction() {
		// 关闭自己界面
		finish();
	}

	@Override
	public void rightAction() {
	}

	@Override
	public void titleAction() {
	}

	@Override
	public void extraAction() {
	}
}
