/*
 * Shows the people and teams linked to one venue across a row of tabs. onCreate takes the venue
 * from IntentData, splits its signed-in players by signStatus into two local lists, and builds one
 * PlayerFragment per tab title. When TabView asks fragmentAtTabIndex for a page,
 * startGettingPlayers loads it: tabs 2 and 3 already hold their lists, tabs 0 and 1 query the
 * server through PlayerInterface, and tab 4 refreshes the shared teamFragment. Server replies
 * arrive on EventBus in onEventMainThread, which maps the reply's identify string back to a tab;
 * registration lasts from onCreate to onDestroy.
 */
package cm.cheer.hula.house;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.player.PlayerFragment;
import cm.cheer.hula.team.TeamFragment;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 场馆界面的参与和收藏的用户列表界面
public class HousePlayersActivity extends FragmentActivity implements TabView.TabPressedListener, TitleView.TitleButtonListener
{
	/**
	 * Indexed by tab position; entries 2 and 3 wrap herePlayerAry and everPlayerAry, the rest
	 * start empty and are filled from server replies.
	 */
	private ArrayList<PlayerFragment> fragmentAry = new ArrayList<PlayerFragment>(); // 每页的fragment
	private HouseInfo detailHouse = null; // 要显示的场馆
	/**
	 * Players whose signStatus is not 2, shown on tab 2; everPlayerAry holds those with signStatus
	 * 2 for tab 3.
	 */
	private ArrayList<PlayerInfo> herePlayerAry = new ArrayList<PlayerInfo>();
	private ArrayList<PlayerInfo> everPlayerAry = new ArrayList<PlayerInfo>();
	/**
	 * Served for tab 4 in place of any fragmentAry entry.
	 */
	private TeamFragment teamFragment = new TeamFragment(TeamFragment.TeamType.TEAM_SEARCH); // 团队页
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// Without this, onEventMainThread never receives the QueryResult replies for tabs 0 and 1.
		EventBus.getDefault().register(this);
		this.setContentView(R.layout.activity_house_players);
		
		// 获取当前想要显示的场馆
		this.detailHouse = (HouseInfo) IntentData.getDefault().dataObject;
		// If no venue was passed, detailHouse stays null and all of the tab and title setup below
		// is skipped.
		IntentData.getDefault().clear();
		
		// 创建tabView
		if(this.detailHouse != null)
		{
			if(detailHouse.signPlayerAry != null)
			{
				for(PlayerInfo player : detailHouse.signPlayerAry)
				{
					// Status 2 goes to the "ever" list; any other value, such as 0 or 1, goes to
					// the "here" list.
					if(player.signStatus == 2)
					{
						this.everPlayerAry.add(player);
					}
					else
					{
						this.herePlayerAry.add(player);
					}
				}
			}

			// The number of tabs, and so of fragments, comes from this resource array.
			String[] tabAry = this.getResources().getStringArray(R.array.tab_house_player_ary);
			for(int i = 0; i < tabAry.length; i++)
			{
				// 第三、四页直接使用场馆中的签到用户列表
				PlayerFragment fragment;
				// Only tabs 2 and 3 get a ready list; the others get null and wait for a server
				// reply.
				if(i == 2 || i == 3)
				{
					fragment = new PlayerFragment((i==2)?this.herePlayerAry:this.everPlayerAry);
				}
				else
				{
					fragment = new PlayerFragment(null);
				}
				this.fragmentAry.add(fragment);
			}
			
			TabView tabView = (TabView) this.findViewById(R.id.tabView);
			tabView.setTabPressedListener(this);
			tabView.setContainerActivity(this);
			tabView.selectTabIndex(0);

			TitleView titleView = (TitleView) this.findViewById(R.id.titleView);
			titleView.titleListener = this;
		}
	}
	
	// 开始获取某一页对应的用户列表
	private void startGettingPlayers(int tabPosition)
	{
		// 第五页为在该场馆活动的团队，由团队列表自己查询和显示
		if(tabPosition == 4)
		{
			// Unlike the player tabs, the team query (QueryKind "8" plus the venue id) is re-sent
			// every time tab 4 is chosen.
			JSONObject queryJson = new JSONObject();
			try
			{
				queryJson.put("QueryKind", "8");
				queryJson.put("ObjId", this.detailHouse.houseId);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			teamFragment.refreshWithNewCondition(queryJson);
			return;
		}
		PlayerFragment fragment = fragmentAry.get(tabPosition);
		// Tabs 2 and 3 never query, and other tabs stop once loadFinish reports true, so
		// revisiting a loaded tab sends nothing.
		if(tabPosition == 2 || tabPosition == 3 || fragment.loadFinish() == true)
		{
			return;
		}

		TabView tabView = (TabView) this.findViewById(R.id.tabView);
		LoadingView loadingView = (LoadingView) this.findViewById(R.id.loadingView);
		// The spinner stays up and the tabs stay hidden until onEventMainThread gets the matching
		// reply and reverses both.
		loadingView.startLoading();
		tabView.setVisibility(View.GONE);
		JSONObject queryJson = new JSONObject();
		String queryIdentify = null;
		if(tabPosition <= 1) // 获取收藏和转发用户列表
		{
			try
			{
				// 添加当前登录的用户 id
				if(PlayerInterface.getDefault_2().loginPlayer != null)
				{
					// PlyId is only sent when someone is logged in; otherwise the query goes
					// without it.
					queryJson.put("PlyId", PlayerInterface.getDefault_2().loginPlayer.playerId);
				}
				queryJson.put("ActObjectID", this.detailHouse.houseId);
				if(tabPosition == 0)
				{
					queryJson.put("QueryKind", 3);
					// queryIdentify is the tag onEventMainThread matches: "house_fav" maps back to
					// tab 0 and "house_repost" to tab 1.
					queryIdentify = "house_fav";
				}
				else if(tabPosition == 1)
				{
					queryJson.put("QueryKind", 5);
					queryIdentify = "house_repost";
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			PlayerInterface.getDefault_2().QueryPlayerList(queryJson, queryIdentify);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public Fragment fragmentAtTabIndex(int tabIndex)
	{
		// The load starts before the fragment is returned; an index past fragmentAry yields null.
		this.startGettingPlayers(tabIndex);
		if(tabIndex == 4)
		{
			return teamFragment;
		}
		if(tabIndex < fragmentAry.size())
		{
			return fragmentAry.get(tabIndex);
		}
		else
		{
			return null;
		}
	}
	
	public void onEventMainThread(QueryResult result)
	{
		// Stays -1 for other result types or tags, so those replies leave the screen untouched.
		int index = -1;
		if(result.mainType.equals("queryPlayer"))
		{
			if(result.identify.equals("house_fav"))
			{
				index = 0;
			}
			else if(result.identify.equals("house_repost"))
			{
				index = 1;
			}
		}

		if(index >= 0 && index < fragmentAry.size())
		{
			LoadingView loadingView = (LoadingView) this.findViewById(R.id.loadingView);
			loadingView.stopLoading();
			TabView tabView = (TabView) this.findViewById(R.id.tabView);
			tabView.setVisibility(View.VISIBLE);
			PlayerFragment fragment = fragmentAry.get(index);
			// The cast expects resultAry to hold PlayerInfo objects for "queryPlayer" replies.
			fragment.refreshWithPlayers((ArrayList<PlayerInfo>) result.resultAry);
		}
	}

	@Override
	public void leftAction()
	{
		// The left title button closes the screen; the other title actions do nothing.
		HousePlayersActivity.this.finish();
	}


	@Override
	public void rightAction()
	{
		
	}


	@Override
	public void titleAction()
	{
		
	}


	@Override
	public void extraAction()
	{
		
	}
}
