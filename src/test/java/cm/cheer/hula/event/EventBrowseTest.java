package cm.cheer.hula.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import backend.ContentData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.server.DiscoverItemInfo;
import cm.cheer.hula.search.SearchActivity;
import cm.cheer.hula.server.PlayerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** 发现 → 活动 (TabEventActivity): tabs, paging, a row's quick reply and 编辑, a row's tap. */
public class EventBrowseTest extends EventTestBase {
	private static AutoListView list(TabEventActivity tabs) {
		TabView tabView = (TabView) tabs.findViewById(R.id.event_tab);
		return (AutoListView) tabView.getCurrentDisplayFragment().getView().findViewById(R.id.listView);
	}

	/** 发现 → search: the 更多 row of the events found opens the events. */
	private static TabEventActivity openFromSearch(String key) {
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_discover).performClick();
		EditText editor = (EditText) home.findViewById(R.id.discover_search).findViewById(R.id.search_editor);
		editor.setText(key);
		editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = follow(home, SearchActivity.class);
		ListView found = (ListView) search.findViewById(R.id.search_listview);
		int[] foot = {-1};
		waitFor("events found", () -> {
			if (found.getAdapter() == null) {
				return false;
			}
			List<?> rows = (List<?>) org.robolectric.util.ReflectionHelpers.getField(found.getAdapter(), "searchlist");
			for (int i = 0; i < rows.size(); i++) {
				if ("footEvt".equals(((DiscoverItemInfo) rows.get(i)).objKind)) {
					foot[0] = i;
				}
			}
			return foot[0] >= 0;
		});
		found.getAdapter().getView(foot[0], null, found).performClick();
		return follow(search, TabEventActivity.class);
	}

	@Test
	public void browseTabsPageReplyEditAndOpen() {
		// 9 events of one's own and the seeded coming ones: more than a page of 10
		signUp("13900000001", "阿明");
		logIn("13900000001");
		for (int i = 1; i <= 9; i++) {
			addEvent("我的活动" + i, 1 + i);
		}

		// a guest sees the coming events, and the invitation tab asks to log in
		PlayerInterface.getDefault_2().loginPlayer = null;
		TabEventActivity tabs = openFromSearch("活动");
		waitFor("recent events", () -> names(list(tabs)).contains("周末羽毛球约球"));
		assertFalse(names(list(tabs)).contains("西湖夜跑第十期"));
		tabs.findViewById(R.id.event_tab).findViewById(2001).performClick();
		assertEquals("请先登录", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		logIn("13900000001");
		TabEventActivity tabs2 = openFromSearch("活动");
		AutoListView list = list(tabs2);
		waitFor("first page", () -> rows(list).size() == 10);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		long coming = ContentData.events().stream().filter(e -> (e.optString("EndTime").isEmpty() ? e.optString("StartTime") : e.optString("EndTime")).compareTo(now) > 0).count();
		// scrolled to the end, the list asks its EventList for the next page
		((EventList) list.getParent().getParent()).onLoad();
		waitFor("second page", () -> rows(list).size() == coming);

		// quick reply 参加 on someone else's event
		int pos = position(list, "周末羽毛球约球");
		View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.optBtn).performClick();
		tapSheetItem("参加");
		waitFor("joined", () -> event("周末羽毛球约球").optInt("JoinMemberCnt") == 1);
		waitFor("row relation", () -> rows(list).stream().anyMatch(e -> e.name.equals("周末羽毛球约球") && e.playerRelation == 1));

		// 编辑 on one's own event opens the editor with it
		pos = position(list, "我的活动1");
		list.getAdapter().getView(pos, null, list).findViewById(R.id.optBtn).performClick();
		tapSheetItem("编辑");
		NewEventActivity editor = follow(tabs2, NewEventActivity.class);
		waitForText(editor, "我的活动1");
		assertTrue(texts(editor).contains("保存"));

		// a tap opens that row's event
		pos = position(list, "我的活动2");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		DetailEventActivity detail = follow(tabs2, DetailEventActivity.class);
		waitForText(detail, "我的活动2");
	}
}
