/*
 * TabTeamActivity is the team tab host, handing TabView a TeamFragment for each label in
 * tab_team_ary and setting the title from the label at the same index of tab_team_title_ary. Tabs
 * that need a login show the login dialog and return no fragment. The search tab starts
 * SearchTeamActivity for request 1, and onActivityResult passes the returned JSONObject from
 * IntentData to the search fragment. The title's right button leads to team creation for logged-in
 * players.
 */
package cm.cheer.hula.team;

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

import org.json.JSONObject;

/**
 * Team hub (like event/TabEventActivity and house/TabHouseActivity): one TeamFragment per label
 * of tab_team_ary. The 搜索 tab opens SearchTeamActivity and runs the conditions it hands back.
 * The title "+" opens NewTeamActivity.
 */
public class TabTeamActivity extends FragmentActivity implements TitleView.TitleButtonListener, TabView.TabPressedListener {
	/**
	 * All five fragments are built once with the activity and reused on every tab switch, so each
	 * keeps its list between switches.
	 */
	private TeamFragment nearFragment = new TeamFragment(TeamFragment.TeamType.TEAM_NEARBY);
	private TeamFragment mineFragment = new TeamFragment(TeamFragment.TeamType.TEAM_MINE);
	private TeamFragment likeFragment = new TeamFragment(TeamFragment.TeamType.TEAM_LIKE);
	private TeamFragment requestFragment = new TeamFragment(TeamFragment.TeamType.TEAM_REQUEST);
	private TeamFragment searchFragment = new TeamFragment(TeamFragment.TeamType.TEAM_SEARCH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_team);

		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeRightButton(getResources().getDrawable(R.drawable.title_new), "新建");
		titleView.titleListener = this;

		TabView tabView = (TabView) findViewById(R.id.team_tab);
		tabView.setTabPressedListener(this);
		tabView.setContainerActivity(this);
		// The screen opens on the first tab.
		tabView.selectTabIndex(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SearchTeamActivity (request 1) returns its conditions through IntentData.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The conditions are read before clear(), which empties the shared slot for the next
			// screen.
			JSONObject queryData = (JSONObject) IntentData.getDefault().dataObject;
			IntentData.getDefault().clear();

			searchFragment.refreshWithNewCondition(queryData);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		Fragment fragment = null;
		String[] tabStrAry = getResources().getStringArray(R.array.tab_team_ary);
		String[] tabTitleAry = getResources().getStringArray(R.array.tab_team_title_ary);
		// An index beyond either array returns null, so the two arrays must stay the same length
		// and order.
		if (tabIndex >= tabStrAry.length || tabIndex >= tabTitleAry.length) return null;

		// 我的, 关注 and 待处理 need a logged-in player.
		if ((tabStrAry[tabIndex].equals("我的") || tabStrAry[tabIndex].equals("关注") || tabStrAry[tabIndex].equals("待处理"))
				&& PlayerInterface.getDefault_2().loginPlayer == null) {
			// No fragment is returned, so the tab does not switch.
			HulaUtil.showLoginDialog(this);
			return null;
		}

		// The title changes before the label is matched, so a label with no case below still
		// changes the title and returns null.
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeTitle(tabTitleAry[tabIndex]);

		if (tabStrAry[tabIndex].equals("附近")) {
			fragment = nearFragment;
		} else if (tabStrAry[tabIndex].equals("我的")) {
			fragment = mineFragment;
		} else if (tabStrAry[tabIndex].equals("关注")) {
			fragment = likeFragment;
		} else if (tabStrAry[tabIndex].equals("待处理")) {
			fragment = requestFragment;
		} else if (tabStrAry[tabIndex].equals("搜索")) {
			// Every press of this tab opens the conditions screen; onActivityResult runs them.
			startActivityForResult(new Intent(this, SearchTeamActivity.class), 1);
			// The fragment is shown right away with its previous results; new conditions arrive
			// later via onActivityResult.
			fragment = searchFragment;
		}
		return fragment;
	}

	@Override
	public void leftAction() {
		finish();
	}

	@Override
	public void rightAction() {
		// Creating a team requires a logged-in player.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(this);
		} else {
			startActivity(new Intent(this, NewTeamActivity.class));
		}
	}

	/**
	 * No title tap action on this screen.
	 */
	@Override
	public void titleAction() {

	}

	/**
	 * No extra action on this screen.
	 */
	@Override
	public void extraAction() {

	}
}
