package cm.cheer.hula.feed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BData;
import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.dongtai.DongtaiListView;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Helpers of the feed tests: posting through the app's DongtaiInterface, and reading a feed's rows. */
public abstract class FeedTestBase extends AppTestBase {
	/** Sends a post as HomeActivity's queue does (PostDongtai) and waits until the server keeps it. */
	protected void post(DongtaiInfo info) {
		int before = BData.posts().size();
		DongtaiInterface.getDefault_2().PostDongtai(info, false);
		waitFor("post kept", () -> BData.posts().size() > before);
	}

	/** A text post by the logged-in player. */
	protected void post(String text) {
		DongtaiInfo info = new DongtaiInfo();
		((cm.cheer.hula.server.DongtaiContent) info.content).textContent = text;
		post(info);
	}

	protected static JSONObject lastKept() {
		List<JSONObject> all = BData.posts();
		return all.get(all.size() - 1);
	}

	/** The adapter of a feed list (inside the AutoListView's header/footer wrapper). */
	protected static ListAdapter adapter(DongtaiListView feed) {
		ListAdapter a = feed.getListView().getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of each row of a feed, as its adapter draws them. */
	protected static List<String> rows(DongtaiListView feed) {
		ListAdapter a = adapter(feed);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, feed.getListView());
			out.add(String.join("|", texts(row)));
		}
		return out;
	}

	/** Waits until the feed shows n rows. */
	protected static void waitForRows(DongtaiListView feed, int n) {
		waitFor(n + " rows", () -> adapter(feed).getCount() == n);
	}

	/** Scrolls the list to its end and lets it settle, as a user reaching the footer does (load older). */
	protected static void scrollToEnd(DongtaiListView feed) {
		ListView list = feed.getListView();
		list.setSelection(list.getCount() - 2);
		waitFor("layout", () -> list.getLastVisiblePosition() >= list.getCount() - 1);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
