/*
 * Checks the 我的活动 list under the 我的 tab. It is reached by finding the list row whose texts include
 * that label, then following the started EventListActivity. Two events made by the logged-in
 * player must show, ordered as asserted. A third event added while the list is open must appear
 * without reopening the screen.
 */
package cm.cheer.hula.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;

import java.util.Arrays;

import org.junit.Test;

/** 我的 → 我的活动 (EventListActivity): the events one organises, refreshed when one is added. */
public class MyEventsTest extends EventTestBase {
	@Test
	public void myEventsListsOwnEventsAndRefreshes() {
		signUp("13900000002", "阿红");
		logIn("13900000002");
		addEvent("羽毛球夜场", 3);
		addEvent("晨跑", 1);

		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_mine).performClick();
		ListView mine = waitForView(home, R.id.list_mine);
		// The row is found by its texts rather than by a fixed position, so reordering the 我的 menu
		// does not break the test.
		for (int i = 0; i < mine.getAdapter().getCount(); i++) {
			View row = mine.getAdapter().getView(i, null, mine);
			if (texts(row).contains("我的活动")) {
				mine.performItemClick(row, i, i);
				break;
			}
		}
		EventListActivity events = follow(home, EventListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.listView);
		waitFor("my events", () -> rows(list).size() == 2);
		// 晨跑 was added second but starts in one day rather than three, and it is expected first.
		assertEquals(Arrays.asList("晨跑", "羽毛球夜场"), names(list));

		addEvent("周末骑行", 5);
		// No screen is reopened here: the open list itself must grow to three rows after the new
		// event is saved.
		waitFor("refreshed", () -> rows(list).size() == 3);
		assertTrue(names(list).contains("周末骑行"));
	}

	/**
	 * Polls until the view exists and then casts it unchecked to whatever type the caller assigns
	 * it to.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T waitForView(android.app.Activity activity, int id) {
		waitFor("view", () -> activity.findViewById(id) != null);
		return (T) activity.findViewById(id);
	}
}
