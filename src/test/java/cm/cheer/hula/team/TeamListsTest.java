/*
 * Runs one end-to-end scenario through the team screens. Two players sign up and each creates a
 * team with a home venue. The second player, 小明, follows 阿强's 西湖篮球队 and asks to join it. The test
 * then checks the team names shown in the Mine screen's team list, in each tab of TabTeamActivity
 * and in a search, first as 小明 and then as 阿强. logIn switches the caller, so each block sees that
 * player's lists.
 */
package cm.cheer.hula.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** Job 6: 我的 → 我的团队 (TeamListActivity) and the tabs of TabTeamActivity, with SearchTeamActivity's conditions. */
public class TeamListsTest extends TeamTestBase {

	private static List<String> names(TeamList list) {
		List<String> out = new ArrayList<String>();
		for (TeamInfo t : list.getTeams()) {
			out.add(t.teamName);
		}
		return out;
	}

	/** The teams the tab shows once its query came back. */
	private static List<String> tab(TabTeamActivity tabs, int index, String title) {
		// Tab buttons are reached by view id 2000 + index; index 4 is the search button used
		// further down.
		tabs.findViewById(2000 + index).performClick();
		waitForText(tabs, title);
		TeamList list = shownList(tabs);
		// Waiting for either the empty view or some rows lets an empty tab return an empty list
		// instead of timing out.
		waitFor(title, () -> list.findViewById(R.id.emptyView).isShown() || list.getTeams().size() > 0);
		return names(list);
	}

	@Test
	public void myTeamsAndTeamTabs() {
		signUp("13900000001", "阿强");
		signUp("13900000002", "小明");
		logIn("13900000001");
		String west = newTeam("西湖篮球队", "BB", "篮球", HUANGLONG);
		logIn("13900000002");
		newTeam("滨江足球队", "FB", "足球", BINJIANG);
		TeamInfo westTeam = new TeamInfo();
		westTeam.teamId = west;
		ActInterface.getDefault_2().FollowObject(westTeam);
		TeamInterface.getDefault_2().RequestToTeam(west, "想加入");
		// Waits until the server's team record holds the join request, so 阿强's 等我处理 tab can list
		// the team later.
		waitFor("request", () -> team("西湖篮球队").optJSONArray("Applies").length() == 1);

		// 我的 → 我的团队
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_mine).performClick();
		waitFor("我的团队 row", () -> home.findViewById(R.id.list_mine) != null
				&& position((ListView) home.findViewById(R.id.list_mine), "我的团队") >= 0);
		ListView mine = (ListView) home.findViewById(R.id.list_mine);
		clickRow(mine, "我的团队");
		TeamListActivity my = follow(home, TeamListActivity.class);
		TeamList myList = (TeamList) my.findViewById(R.id.teamList);
		waitFor("my teams", () -> myList.getTeams().size() > 0);
		// 小明's pending request does not make him a member, so only his own team shows.
		assertEquals(List.of("滨江足球队"), names(myList));

		// the tabs: 附近 nearest first, 我的, 关注, 待处理 (nothing waits for 小明)
		TabTeamActivity tabs = launch(TabTeamActivity.class, new Intent(app(), TabTeamActivity.class));
		// The expected order is nearest first, so it depends on where the two seed venues lie
		// relative to the test's location.
		assertEquals(List.of("西湖篮球队", "滨江足球队"), tab(tabs, 0, "附近团队"));
		assertEquals(List.of("滨江足球队"), tab(tabs, 1, "我的团队"));
		// Only 西湖篮球队 was followed, through FollowObject above.
		assertEquals(List.of("西湖篮球队"), tab(tabs, 2, "关注的团队"));
		assertEquals(List.of(), tab(tabs, 3, "等我处理"));

		// 搜索: name, sport and a district of the user's city
		tabs.findViewById(2000 + 4).performClick();
		SearchTeamActivity search = follow(tabs, SearchTeamActivity.class);
		ListView conditions = (ListView) search.findViewById(R.id.condition_list);
		// Three condition rows are expected; row 0 holds the name editor that gets "队".
		waitFor("conditions", () -> conditions.getChildCount() == 3);
		((EditText) conditions.getChildAt(0).findViewById(R.id.item_editor)).setText("队");
		clickRow(conditions, "项目");
		Intent sportPick = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(SelectSportActivity.class.getName(), sportPick.getComponent().getClassName());
		SportInfo sport = new SportInfo();
		sport.code = "BB";
		sport.sportName = "篮球";
		// The chosen sport goes into the shared IntentData object before the result is delivered,
		// because the result intent carries only the "sport" extra.
		IntentData.getDefault().dataObject = sport;
		Shadows.shadowOf(search).receiveResult(sportPick, Activity.RESULT_OK, new Intent().putExtra("sport", true));
		clickRow(conditions, "活动区域");
		waitFor("districts", () -> latestPopup() != null);
		pick("西湖区");
		search.findViewById(R.id.find_btn).performClick();
		// The search's result code and intent are handed to tabs by hand, so the tab activity
		// handles the search result.
		Shadows.shadowOf(tabs).receiveResult(search.getIntent(), Shadows.shadowOf(search).getResultCode(),
				Shadows.shadowOf(search).getResultIntent());
		TeamList found = shownList(tabs);
		waitFor("found", () -> found.getTeams().size() > 0);
		assertEquals(List.of("西湖篮球队"), names(found));

		// 阿强 manages 西湖篮球队, where 小明's request waits
		logIn("13900000001");
		TabTeamActivity hisTabs = launch(TabTeamActivity.class, new Intent(app(), TabTeamActivity.class));
		// As manager, 阿强 sees 小明's waiting request; he follows no team, so his 关注 tab is empty.
		assertEquals(List.of("西湖篮球队"), tab(hisTabs, 3, "等我处理"));
		assertTrue(tab(hisTabs, 2, "关注的团队").isEmpty());
	}
}
