/*
 * Tests the 发现 tab's paged list and the search screen, using the server's seed data plus a player
 * and a team created here through the app's own interfaces. openDiscover signs up and logs in
 * 西湖阿强, creates 西湖篮球队 through TeamInterface and takes the new team's id from the AddTeam result
 * posted on the EventBus, so later rows can be checked to open exactly this player and team. Row
 * views are built straight from the adapter with getView, and opened checks each click against the
 * next activity Robolectric recorded as started. The expected names, counts and order follow the
 * seed data the server serves.
 */
package cm.cheer.hula.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.WebActivity;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.brand.BrandListActivity;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaViewPager;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.dongtai.TalkListActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.event.TabEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.house.TabHouseActivity;
import cm.cheer.hula.player.FindPlayerActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.search.SearchActivity;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import cm.cheer.hula.team.TabTeamActivity;
import cm.cheer.hula.team.TeamDetailActivity;
import de.greenrobot.event.EventBus;

/** The 发现 tab (DiscoverNewFragment / DiscoverListView) and its search (SearchActivity). */
public class DiscoverTest extends AppTestBase {
	/**
	 * The id the first slot of the event set must pass to DetailEventActivity.
	 */
	private static final String EVT = "b3000001-0000-4000-8000-000000000001";

	/**
	 * Kept registered for the whole test; it takes the uid only from ResultInfo events whose
	 * action is AddTeam and ignores results of other calls.
	 */
	public static class TeamAdded {
		public String id;

		public void onEventMainThread(ResultInfo r) {
			if ("AddTeam".equals(r.action)) {
				id = r.uid;
			}
		}
	}

	/**
	 * Set by openDiscover and compared with the ids that rows hand to detail screens.
	 */
	private PlayerInfo me;
	private String teamId;

	/** A player 西湖阿强 (logged in) with a team 西湖篮球队, made through the app's calls, then 发现 clicked. */
	private HomeActivity openDiscover() {
		signUp("13800000001", "西湖阿强");
		me = logIn("13800000001");
		TeamAdded added = new TeamAdded();
		EventBus.getDefault().register(added);
		TeamInfo team = new TeamInfo();
		team.teamName = "西湖篮球队";
		team.sportCode = "BB";
		team.sportName = "篮球";
		team.teamPravcy = "Open";
		team.memberAry = new ArrayList<PlayerInfo>();
		TeamInterface.getDefault_2().AddTeam(team);
		// AddTeam answers asynchronously, so the id can only be used once the subscriber has seen
		// the result.
		waitFor("team added", () -> added.id != null);
		teamId = added.id;
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_discover).performClick();
		return home;
	}

	/**
	 * Performs the click, then takes the next intent Robolectric recorded and fails unless it
	 * targets cls; the intent is returned for checking its extras.
	 */
	private static Intent opened(Activity from, View clicked, Class<?> cls) {
		clicked.performClick();
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * When the list has headers or footers its adapter is a HeaderViewListAdapter; unwrapping it
	 * makes index 0 the first data row instead of a header.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Builds a fresh view for row i with no recycled view, so the row can be inspected and clicked
	 * without the list laying it out.
	 */
	private static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	@Test
	public void discoverShowsTheServersSetsAndItemsAndOpensThem() {
		HomeActivity home = openDiscover();
		waitFor("discover tab", () -> home.findViewById(R.id.discoverAutoListView) != null);
		AutoListView list = (AutoListView) home.findViewById(R.id.discoverAutoListView);
		// page 0: the ad carousel, EvtSet, TopicSet, LogoSet and 10 items, each once
		waitFor("page 0", () -> rows(list).getCount() > 0);
		// 13 data rows: the three set rows and 10 items; the carousel is not among them.
		assertEquals(13, rows(list).getCount());
		assertEquals(Arrays.asList("热门活动", "呼啦杯业余篮球赛", "周末羽毛球约球", "西湖夜跑第十期", "周日五人制足球友谊赛"), texts(row(list, 0)));
		assertEquals("热门话题", texts(row(list, 1)).get(0));
		List<String> logos = texts(row(list, 2));
		assertEquals("球星墙", logos.get(0));
		assertTrue(logos.toString(), logos.containsAll(Arrays.asList("呼啦篮球", "西湖阿强", "黄龙体育中心", "西湖篮球队")));
		// screens and names pair up by index with the item rows 3 to 9: each row must show its
		// name and open its screen with a non-empty id.
		Class<?>[] screens = {DetailEventActivity.class, BrandDetailActivity.class, TalkDetailActivity.class, PlayerDetailActivity.class,
				HouseDetailActivity.class, TeamDetailActivity.class, DetailEventActivity.class};
		String[] names = {"呼啦杯业余篮球赛", "呼啦篮球", "杭州哪里打篮球", "西湖阿强", "黄龙体育中心", "西湖篮球队", "周末羽毛球约球"};
		for (int i = 0; i < screens.length; i++) {
			View item = row(list, 3 + i);
			assertTrue(texts(item).toString(), texts(item).contains(names[i]));
			Intent intent = opened(home, item, screens[i]);
			assertTrue(!intent.getStringExtra("id").isEmpty());
		}
		// Row 6 is the fourth item, 西湖阿强, and must open this player; row 8 is 西湖篮球队 and must open
		// the team just created.
		assertEquals(me.playerId, opened(home, row(list, 6), PlayerDetailActivity.class).getStringExtra("id"));
		assertEquals(teamId, opened(home, row(list, 8), TeamDetailActivity.class).getStringExtra("id"));
		// a set's slots open their screens, its title the list
		assertEquals(EVT, opened(home, row(list, 0).findViewById(R.id.discoverevent_item1), DetailEventActivity.class).getStringExtra("id"));
		assertEquals(me.playerId, opened(home, row(list, 2).findViewById(R.id.discoverstar_item2), PlayerDetailActivity.class).getStringExtra("id"));
		opened(home, row(list, 0).findViewById(R.id.discoverevent_title), TabEventActivity.class);
		// The topic set's title opens the topic list with an empty key, the star wall's title
		// opens search with key more.
		assertEquals("", opened(home, row(list, 1).findViewById(R.id.discovertalk_title), TalkListActivity.class).getStringExtra("key"));
		assertEquals("more", opened(home, row(list, 2).findViewById(R.id.discoverstar_title), SearchActivity.class).getStringExtra("key"));
		// the carousel's shown page opens its ad
		HulaViewPager pager = (HulaViewPager) home.findViewById(R.id.topViewPager_new);
		assertEquals(4, pager.getAdapter().getCount());
		View page = null;
		// The page on screen is the child whose left edge equals the pager's scroll offset; child
		// order need not match page order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		Intent ad = opened(home, page, WebActivity.class);
		assertEquals("春季运动季：约上玩伴一起动起来", ad.getStringExtra("title"));
		assertTrue(ad.getStringExtra("url").endsWith("file/get/seed-ad1.png"));
		// scrolled to the end: page 1 is appended; pulled down: page 0 replaces the rows
		list.setSelection(list.getCount() - 2); // the last row (the footer can't be selected)
		waitFor("scrolled", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Reports the scroll as settled by hand, so the list's scroll listener sees the last row
		// visible and loads page 1.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 20 rows once page 1 arrives: the 13 of page 0 plus 7 more, the last being 浙大紫金港网球中心.
		waitFor("page 1", () -> rows(list).getCount() == 20);
		assertTrue(texts(row(list, 19)).contains("浙大紫金港网球中心"));
		list.forceRefresh();
		waitFor("refreshed", () -> rows(list).getCount() == 13);
		// After the refresh the list still has exactly 2 header views, so reloading page 0 adds no
		// headers again.
		assertEquals(2, list.getHeaderViewsCount());
	}

	/**
	 * Takes the first text of each row; the null check yields an empty list while the search has
	 * not answered.
	 */
	private static List<String> searchRows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(texts(row(list, i)).get(0));
		}
		return out;
	}

	@Test
	public void searchShowsTheMatchedGroupsAndOpensThem() {
		HomeActivity home = openDiscover();
		EditText bar = (EditText) home.findViewById(R.id.discover_search).findViewById(R.id.search_editor);
		bar.setText("西湖");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = follow(home, SearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		waitFor("results", () -> list.getAdapter() != null);
		// Six groups of three rows each, title, the one match and 查看更多, so group g's match is at
		// 3g+1 and its more row at 3g+2.
		assertEquals(Arrays.asList("话题", "西湖夜跑", "查看更多", "活动", "西湖夜跑第十期", "查看更多", "品牌", "西湖跑团", "查看更多",
				"场馆", "西湖文体中心羽毛球馆", "查看更多", "玩伴", "西湖阿强", "查看更多", "战队", "西湖篮球队", "查看更多"), searchRows(list));
		Class<?>[] screens = {TalkDetailActivity.class, DetailEventActivity.class, BrandDetailActivity.class, HouseDetailActivity.class,
				PlayerDetailActivity.class, TeamDetailActivity.class};
		Class<?>[] lists = {TalkListActivity.class, TabEventActivity.class, BrandListActivity.class, TabHouseActivity.class,
				FindPlayerActivity.class, TabTeamActivity.class};
		for (int g = 0; g < 6; g++) {
			View item = row(list, 3 * g + 1);
			// Topic and event rows have their own layouts; the other four groups share
			// search_play_text1.
			TextView name = (TextView) item.findViewById(g == 0 ? R.id.search_talk_text1 : g == 1 ? R.id.search_event_text1 : R.id.search_play_text1);
			ForegroundColorSpan[] blue = ((Spanned) name.getText()).getSpans(0, name.length(), ForegroundColorSpan.class);
			assertEquals(1, blue.length);
			// Exactly one colour span, starting where 西湖 occurs in the name, so the matched key is
			// what is coloured.
			assertEquals(name.getText().toString().indexOf("西湖"), ((Spanned) name.getText()).getSpanStart(blue[0]));
			assertTrue(!opened(search, item, screens[g]).getStringExtra("id").isEmpty());
			opened(search, row(list, 3 * g + 2), lists[g]);
		}
		// Row 13 is the player group's match (3·4+1) and row 16 the team group's (3·5+1).
		assertEquals(me.playerId, opened(search, row(list, 13), PlayerDetailActivity.class).getStringExtra("id"));
		assertEquals(teamId, opened(search, row(list, 16), TeamDetailActivity.class).getStringExtra("id"));
		// the screen's own bar: a key that matches nothing shows no rows; its % goes out encoded
		EditText own = (EditText) search.findViewById(R.id.search_search).findViewById(R.id.search_editor);
		own.setText("无此项 50%");
		own.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The adapter from the first search is already set, so the wait ends only once it reports
		// zero rows.
		waitFor("no rows", () -> list.getAdapter().getCount() == 0);
		// 更多 (the 球星墙 title's key) lists the brands
		Intent more = new Intent(app(), SearchActivity.class).putExtra("key", "more");
		ListView brands = (ListView) launch(SearchActivity.class, more).findViewById(R.id.search_listview);
		waitFor("brands", () -> brands.getAdapter() != null);
		assertEquals(Arrays.asList("品牌", "呼啦篮球", "西湖跑团", "查看更多"), searchRows(brands));
	}
}
