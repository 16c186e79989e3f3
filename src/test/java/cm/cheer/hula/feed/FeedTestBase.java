package cm.cheer.hula.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.ContentData;
import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiListView;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Helpers of the feed tests: posting through the app's DongtaiInterface, and reading a feed's rows. */
public abstract class FeedTestBase extends AppTestBase {
	/** Sends a post as HomeActivity's queue does (PostDongtai) and waits until the server keeps it. */
	protected void post(DongtaiInfo info) {
		int before = ContentData.posts().size();
		DongtaiInterface.getDefault_2().PostDongtai(info, false);
		waitFor("post kept", () -> ContentData.posts().size() > before);
	}

	/** A text post by the logged-in player. */
	protected void post(String text) {
		DongtaiInfo info = new DongtaiInfo();
		((DongtaiContent) info.content).textContent = text;
		post(info);
	}

	protected static JSONObject lastKept() {
		List<JSONObject> all = ContentData.posts();
		return all.get(all.size() - 1);
	}

	/** Subscribes to the app's EventBus and keeps the last ResultInfo of each action. */
	public static class Results {
		public final Map<String, ResultInfo> last = new ConcurrentHashMap<String, ResultInfo>();

		public Results() {
			EventBus.getDefault().register(this);
		}

		public void onEvent(ResultInfo r) {
			if (r.action != null) {
				last.put(r.action, r);
			}
		}

		public ResultInfo await(String action) {
			waitFor(action, () -> last.containsKey(action));
			return last.remove(action);
		}
	}

	/** Clicks the tab whose title is label on a detail screen. */
	protected static void openTab(android.app.Activity a, String label) {
		waitForText(a, label);
		for (View v : all(a.findViewById(R.id.tabContentView))) {
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				((View) v.getParent()).performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** Clicks the view of the activity's window that shows text. */
	protected static void click(android.app.Activity a, String text) {
		waitForText(a, text);
		for (View v : all(a.getWindow().getDecorView())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
	}

	protected static List<View> all(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) out.get(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					out.add(g.getChildAt(j));
				}
			}
		}
		return out;
	}

	/** Taps the "more" button of a feed row and picks item in the action sheet it opens. */
	protected static void moreAction(DongtaiListView feed, int row, String item) {
		View v = adapter(feed).getView(row, null, feed.getListView());
		v.findViewById(R.id.moreActionBtn).performClick();
		android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		for (View t : all(sheet.getWindow().getDecorView())) {
			if (t instanceof TextView && item.equals(((TextView) t).getText().toString())) {
				t.performClick();
				return;
			}
		}
		throw new AssertionError("no item " + item + " in " + texts(sheet.getWindow().getDecorView()));
	}

	/** The adapter of a feed list (inside the AutoListView's header/footer wrapper). */
	protected static ListAdapter adapter(DongtaiListView feed) {
		ListAdapter a = feed.getListView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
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
		waitFor("list shown", () -> list.getHeight() > 0);
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			waitFor("layout", () -> true);
		}
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
