/*
 * Collects a post from the home feed's more-action sheet and checks that the server records one
 * "fav" action for it. The test then opens 我的收藏 from the 我的 tab, finds the post as the only row
 * there, and un-collects it from the same sheet. It ends by checking that the list empties and the
 * server's fav count returns to zero.
 */
package cm.cheer.hula.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.ContentData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiListActivity;
import cm.cheer.hula.dongtai.DongtaiListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的收藏: collect a post from the home feed's menu, see it in 我的 → 我的收藏, un-collect it there. */
public class CollectTest extends FeedTestBase {
	@Test
	public void collectShowsInMyCollectionAndUncollectRemovesIt() throws Exception {
		signUp("13800000003", "阿丙");
		logIn("13800000003");
		post("值得收藏的动态");
		post("另一条动态");
		// The first kept post is "值得收藏的动态", the one posted first.
		String postId = ContentData.posts().get(0).getString("PostID");
		HomeActivity home = launch(HomeActivity.class, null);
		DongtaiListView feed = (DongtaiListView) home.findViewById(R.id.homeList);
		waitForRows(feed, 2);
		// The feed lists newest first, so row 1 is the older post, "值得收藏的动态", which is the one
		// collected.
		moreAction(feed, 1, "收藏");
		waitFor("collected toast", () -> "已添加到我的收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ContentData.playersWhoActed(postId, "fav").size());

		home.findViewById(R.id.navi_mine).performClick();
		waitFor("mine list", () -> home.findViewById(R.id.list_mine) != null);
		ListView mine = (ListView) home.findViewById(R.id.list_mine);
		ListAdapter a = mine.getAdapter();
		// The row is matched on its lt_text label; rows without that view are skipped, and the
		// loop stops at the first match.
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, mine);
			TextView text = (TextView) row.findViewById(R.id.lt_text);
			if (text != null && text.getText().toString().equals("我的收藏")) {
				mine.performItemClick(row, i, a.getItemId(i));
				break;
			}
		}
		DongtaiListActivity collection = follow(home, DongtaiListActivity.class);
		DongtaiListView list = (DongtaiListView) collection.findViewById(R.id.dongtaiListView);
		waitForRows(list, 1);
		assertTrue(rows(list).get(0).contains("值得收藏的动态"));

		moreAction(list, 0, "取消收藏");
		// Un-collecting must remove the row from the open collection list itself, with no reload.
		waitForRows(list, 0);
		assertEquals(0, ContentData.playersWhoActed(postId, "fav").size());
	}
}
