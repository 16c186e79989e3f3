/*
 * Drives the brand screens for a logged-in player. A post on the brand is sent through
 * DongtaiInterface first, so it can turn up in the brand's feed at the end. The brand list is
 * opened and its first row tapped to reach the detail, whose home-tab texts are awaited. Following
 * is toggled through optBtn1 and its action sheet, and checked both against ContentData's record
 * of follow actions and against the button icon, including on a second, freshly launched detail.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

import backend.ContentData;
import cm.cheer.hula.R;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.brand.BrandListActivity;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.PhotoInfo;

/** Brands: the list (as the search results' 品牌 footer opens it), a brand's detail with its home tab and feed, follow and unfollow. */
public class BrandTest extends HouseTestBase {
	/**
	 * The brand id used for the post, for reopening the detail, and as the key of the follow
	 * records in ContentData.
	 */
	static final String HULA = "b1000001-0000-4000-8000-000000000001";

	@Test
	public void listDetailTabsAndFollow() {
		signUp("13800000006", "阿杰");
		String me = logIn("13800000006").playerId;
		// a post of the brand, as 发帖 sends it
		DongtaiInfo post = new DongtaiInfo();
		post.type = "BrandPost";
		// The content is built by hand with an empty picture list and the brand holding only its
		// id.
		DongtaiContent content = new DongtaiContent();
		content.textContent = "本周六联赛开打";
		content.pictureAry = new ArrayList<PhotoInfo>();
		content.brand = new BrandInfo();
		content.brand.LgId = HULA;
		post.content = content;
		DongtaiInterface.getDefault_2().PostDongtai(post, false);
		BrandListActivity list = launch(BrandListActivity.class, new Intent(app(), BrandListActivity.class));
		waitForText(list, "西湖跑团");
		ListView rows = (ListView) list.findViewById(R.id.brandlist_listview);
		// The row is built through the adapter and clicked; follow() then picks up the detail the
		// click starts.
		rows.getAdapter().getView(0, null, rows).performClick();
		BrandDetailActivity detail = follow(list, BrandDetailActivity.class);
		waitForText(detail, "一起打球吧");
		// Before following, the home tab shows zero followers.
		assertTrue(texts(detail).contains("0人关注"));
		waitForText(detail, "杭州哪里打篮球");
		waitForText(detail, "呼啦杯业余篮球赛");

		// 加入 → 关注, then 取消关注
		detail.findViewById(R.id.optBtn1).performClick();
		sheet("关注");
		// The follow must reach the backend's records, not just change the icon.
		waitFor("followed", () -> ContentData.playersWhoActed(HULA, "follow").contains(me));
		waitFor("followed icon", () -> icon(detail, R.id.optBtn1) == R.drawable.detail_isfollow);
		// opened again, as a notice opens it: still followed
		Intent again = new Intent(app(), BrandDetailActivity.class);
		again.putExtra("id", HULA);
		// A second detail launched by id must read the followed state on its own and show the
		// followed icon.
		BrandDetailActivity reopened = launch(BrandDetailActivity.class, again);
		waitFor("followed icon again", () -> icon(reopened, R.id.optBtn1) == R.drawable.detail_isfollow);
		// The unfollow goes through the first detail, and again is confirmed in ContentData.
		detail.findViewById(R.id.optBtn1).performClick();
		sheet("取消关注");
		waitFor("unfollowed", () -> !ContentData.playersWhoActed(HULA, "follow").contains(me));

		// 动态: the brand's posts
		detail.findViewById(2001).performClick();
		waitFor("feed row", () -> {
			// The current scroll view can still be null while the tab loads, so the check is
			// polled; each row is built fresh through getView and its texts searched for the post.
			ListView feed = (ListView) detail.getCurrentScrollView();
			for (int i = 0; feed != null && i < feed.getAdapter().getCount(); i++) {
				if (texts(feed.getAdapter().getView(i, null, feed)).contains("本周六联赛开打")) return true;
			}
			return false;
		});
	}
}
