/*
 * Builds a tabbed screen of event lists, one EventFragment per label in tab_event_ary, and answers
 * TabView's requests for the fragment of a tab. The labels are mapped to an EventType when the
 * activity is created. Each tab's title comes from a second array, tab_event_title_ary, at the
 * same index. Some tabs, and the title bar's right button for creating an event, need a logged-in
 * player; without one a login dialog is shown instead. The player is handed to NewEventActivity
 * through the shared IntentData object.
 */
package cm.cheer.hula.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.server.PlayerInterface;

import java.util.ArrayList;

public class TabEventActivity extends FragmentActivity implements TitleView.TitleButtonListener, TabView.TabPressedListener {
	/**
	 * Filled in onCreate in the same order as tab_event_ary, so a list index equals a tab index.
	 */
	private ArrayList<EventFragment> fragmentAry = new ArrayList<EventFragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_event);
		
		String[] tabStrAry = getResources().getStringArray(R.array.tab_event_ary);
		// Any label matching none of the branches keeps the EVENT_RECENT default set on the first
		// line of the loop.
		for (String tabStr : tabStrAry) {
			EventFragment.EventType type = EventFragment.EventType.EVENT_RECENT;
			if (tabStr.equals("近期")) {
				type = EventFragment.EventType.EVENT_RECENT;
			}else if (tabStr.equals("邀请")) {
				type = EventFragment.EventType.EVENT_INVITE;
			}else if (tabStr.equals("收藏")) {
				type = EventFragment.EventType.EVENT_FAVORITE;
			}else if (tabStr.equals("主办")) {
				type = EventFragment.EventType.EVENT_MINE;
			}else if (tabStr.equals("往期")) {
				type = EventFragment.EventType.EVENT_BEFORE;
			}else if (tabStr.equals("附近")) {
				type = EventFragment.EventType.EVENT_NEAR;
			}else if (tabStr.equals("热门")) {
				type = EventFragment.EventType.EVENT_HOT;
			}
			
			EventFragment fragment = new EventFragment(type);
			fragmentAry.add(fragment);
		}
		
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeRightButton(getResources().getDrawable(R.drawable.title_new), "新建");
		titleView.titleListener = this;
		
		TabView tabView = (TabView) findViewById(R.id.event_tab);
		tabView.setTabPressedListener(this);
		tabView.setContainerActivity(this);
		tabView.selectTabIndex(0);
	}

	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		Fragment fragment = null;
		String[] tabTitleAry = getResources().getStringArray(R.array.tab_event_title_ary);
		// The two string arrays are separate resources, so the index is checked against both
		// lengths.
		if (tabIndex<tabTitleAry.length && tabIndex<fragmentAry.size()) {
			// these tabs require a logged-in player
			if (tabTitleAry[tabIndex].equals("收到的邀请") || tabTitleAry[tabIndex].equals("收藏的活动") || tabTitleAry[tabIndex].equals("主办的活动")) {
				if (PlayerInterface.getDefault_2().loginPlayer == null) {
					HulaUtil.showLoginDialog(this);
					return fragment;
				}
			}
			TitleView titleView = (TitleView) findViewById(R.id.titleView);
			titleView.changeTitle(tabTitleAry[tabIndex]);
			
			fragment = fragmentAry.get(tabIndex);
		}
		
		return fragment;
	}
	
	@Override
	public void leftAction() {
		finish();
	}

	@Override
	public void rightAction() {
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(this);
		}else {
			IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
			Intent intent = new Intent(this, NewEventActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void titleAction() {
		
	}

	@Override
	public void extraAction() {
		
	}
}
