package cm.cheer.hula.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiListView;

import java.util.List;

import org.junit.Test;

/** The home feed (DongtaiFragment in HomeActivity): newest page, older pages, pull to refresh, the offline cache. */
public class HomeFeedTest extends FeedTestBase {
	@Test
	public void homeFeedPagesRefreshesAndShowsCacheOffline() throws Exception {
		signUp("13800000001", "阿甲");
		logIn("13800000001");
		for (int i = 1; i <= 7; i++) {
			post("动态" + i);
		}
		HomeActivity home = launch(HomeActivity.class, null);
		DongtaiListView feed = (DongtaiListView) home.findViewById(R.id.homeList);
		waitForRows(feed, 5);
		List<String> rows = rows(feed);
		assertTrue(rows.get(0), rows.get(0).contains("动态7") && rows.get(0).contains("阿甲"));
		assertTrue(rows.get(4), rows.get(4).contains("动态3"));

		scrollToEnd(feed);
		waitForRows(feed, 7);
		assertTrue(rows(feed).get(6).contains("动态1"));

		post("动态8");
		feed.moveToTop();
		waitForRows(feed, 5);
		assertTrue(rows(feed).get(0).contains("动态8"));

		// the server can't be reached: a new home screen shows the cached posts
		server.stop();
		home.finish();
		HomeActivity again = launch(HomeActivity.class, null);
		DongtaiListView cached = (DongtaiListView) again.findViewById(R.id.homeList);
		waitForRows(cached, 5);
		rows = rows(cached);
		assertTrue(rows.get(0).contains("动态8"));
		assertEquals(5, rows.size());
	}
}
