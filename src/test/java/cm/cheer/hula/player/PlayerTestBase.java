/*
 * Shared helpers for the player-screen tests. They cover three fixed phone numbers, lookups of
 * server-side player records by phone, and UI drivers that find views by visible text, read list
 * rows as lists of strings, set popup pickers, press dialog buttons and run editor screens through
 * to their result. Server calls answer asynchronously with EventBus ResultInfo events, so
 * awaiting() registers a collector before it triggers a call and then polls for the expected
 * actions. Before each test the friend cache and IntentData are cleared, so a friend list or
 * dataObject from one test cannot leak into the next.
 */
package cm.cheer.hula.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the player screens' tests: pickers, sheets, dialogs, list rows, editor screens. */
public abstract class PlayerTestBase extends AppTestBase {
	/**
	 * These phone numbers act as user names: player() finds a server record by its UserName.
	 */
	protected static final String A = "13800000001", B = "13800000002", C = "13800000003";

	@Before
	public void forgetFriends() {
		FriendInterface.getDefault_2().clear();
		IntentData.getDefault().clear();
	}

	/**
	 * EventBus calls onEventMainThread by name, so every ResultInfo posted while this object is
	 * registered has its action recorded in order, duplicates included.
	 */
	public static class Results {
		public final List<String> actions = new ArrayList<String>();

		public void onEventMainThread(ResultInfo r) {
			actions.add(r.action);
		}
	}

	/**
	 * Registering before the step runs means a reply that arrives during the step is not lost.
	 * containsAll ignores extra and repeated actions, so awaiting(step, "X") passes once X has
	 * been seen at least once.
	 */
	protected static void awaiting(Runnable step, String... actions) {
		Results results = new Results();
		EventBus.getDefault().register(results);
		step.run();
		waitFor(Arrays.toString(actions), () -> results.actions.containsAll(Arrays.asList(actions)));
		EventBus.getDefault().unregister(results);
	}

	protected void signUpAll() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
	}

	/**
	 * Sends a request each way: first a to b while logged in as a, then b to a while logged in as
	 * b, so b stays logged in afterwards.
	 */
	protected void befriend(String a, String b) {
		for (String[] pair : new String[][] {{a, b}, {b, a}}) {
			logIn(pair[0]);
			FriendRequestInfo q = new FriendRequestInfo();
			q.fromPlayerId = id(pair[0]);
			q.toPlayerId = id(pair[1]);
			awaiting(() -> FriendInterface.getDefault_2().FriendRequest(q), "FriendRequest");
		}
	}

	/**
	 * Clearing the cache first means a non-null getMyFriends comes from this fetch, not an earlier
	 * one; the result is each friend's propName.
	 */
	protected static List<String> myFriends() {
		FriendInterface.getDefault_2().clear();
		FriendInterface.getDefault_2().MyFriendList();
		waitFor("friends", () -> FriendInterface.getDefault_2().getMyFriends() != null);
		List<String> out = new ArrayList<String>();
		for (PlayerInfo p : FriendInterface.getDefault_2().getMyFriends()) {
			out.add(p.propName());
		}
		return out;
	}

	protected JSONObject player(String phone) {
		// get() throws NoSuchElementException when no server player has that UserName.
		return server.players.values().stream().filter(p -> phone.equals(p.optString("UserName"))).findFirst().get();
	}

	protected String id(String phone) {
		return player(phone).optString("PlyId");
	}

	/**
	 * Consecutive arguments pair up as key and value: update("a", "1", "b", "2") saves a=1 and
	 * b=2, all under "Open". An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	protected static void update(String... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		PlayerInterface.getDefault_2().PlayerUpdate("Open", m);
	}

	private static PopupWindow popup() {
		// This is the latest popup across the application, so pick and pickDate act on whichever
		// picker the last tap opened.
		return Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
	}

	/**
	 * With one index, the second wheel is set to 0: pick(3) acts like pick(3, 0). Then 确定 confirms
	 * the choice.
	 */
	protected static void pick(int... options) {
		((OptionsPopupWindow) popup()).setSelectOptions(options[0], options.length > 1 ? options[1] : 0);
		click(popup().getContentView(), "确定");
	}

	/**
	 * month is 1-based here and shifted to Calendar's 0-based month: pickDate(2000, 1, 15) sets 15
	 * January 2000.
	 */
	protected static void pickDate(int year, int month, int day) {
		((TimePopupWindow) popup()).setTime(new GregorianCalendar(year, month - 1, day).getTime());
		click(popup().getContentView(), "确定");
	}

	/**
	 * Returns the {province, city} indexes that pick() takes, in the order DBManager loads them.
	 * The match is the first province whose name contains province, and inside it the first city
	 * containing city. If nothing matches, an AssertionError names both.
	 */
	protected static int[] city(String province, String city) {
		DBManager db = new DBManager(app());
		ArrayList<AddressInfo> provinces = new ArrayList<AddressInfo>();
		ArrayList<ArrayList<AddressInfo>> cities = new ArrayList<ArrayList<AddressInfo>>();
		db.getAllAddresses(provinces, cities, null);
		db.closeDB();
		for (int i = 0; i < provinces.size(); i++) {
			// The province test sits in the loop condition, so the cities of a province that does
			// not match are never scanned.
			for (int j = 0; provinces.get(i).name.contains(province) && j < cities.get(i).size(); j++) {
				if (cities.get(i).get(j).name.contains(city)) {
					return new int[] {i, j};
				}
			}
		}
		throw new AssertionError(province + city);
	}

	protected static void sheet(String item) {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	protected static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A label is often a plain TextView inside a clickable row. The climb goes up through parents
	 * until one has a click listener, or until the topmost view, which is clicked even if it has
	 * none.
	 */
	protected static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Depth-first in child order; the text must match exactly, so "评论" would not match "评论 0".
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Each row is built fresh by getView with no recycled view, so rows outside the visible area
	 * are read too. A list with no adapter yields an empty list.
	 */
	protected static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	protected static List<List<String>> rows(PlayerListView list) {
		return rows(list.getListView());
	}

	protected static List<String> names(PlayerListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> r : rows(list)) {
			// A row with no text maps to "", so each name stays at the index of its row.
			out.add(r.isEmpty() ? "" : r.get(0));
		}
		return out;
	}

	/**
	 * The loop has no bound because the wait has already found a row with the text. Rows are read
	 * again, so the index is taken from the current adapter contents.
	 */
	private static int rowAt(ListView list, String text) {
		waitFor("row " + text, () -> rows(list).stream().anyMatch(r -> r.contains(text)));
		List<List<String>> all = rows(list);
		for (int i = 0;; i++) {
			if (all.get(i).contains(text)) {
				return i;
			}
		}
	}

	/**
	 * A row view with its own click listener is clicked directly; otherwise the ListView's item
	 * click is used, with the position also passed as the id.
	 */
	protected static void row(ListView list, String text) {
		int i = rowAt(list, text);
		View v = list.getAdapter().getView(i, null, list);
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			list.performItemClick(v, i, i);
		}
	}

	protected static void rowButton(ListView list, String text, int button) {
		// The button belongs to a freshly built view of the row, so its listeners are the ones the
		// adapter attaches in getView.
		list.getAdapter().getView(rowAt(list, text), null, list).findViewById(button).performClick();
	}

	protected static void rowButton(PlayerListView list, String text) {
		rowButton(list.getListView(), text, R.id.opt_btn);
	}

	/** Opens an editor screen by tap, lets fill edit it, saves it (title's right button) unless it closed, hands back its result. */
	protected static <T extends Activity> T edit(Activity parent, Runnable tap, Class<T> cls, Consumer<T> fill) {
		tap.run();
		// The started intent is kept because receiveResult needs it to route the child's result
		// back to the parent's onActivityResult.
		waitFor(cls.getSimpleName(), () -> Shadows.shadowOf(parent).peekNextStartedActivity() != null);
		Intent started = Shadows.shadowOf(parent).peekNextStartedActivity();
		T child = follow(parent, cls);
		fill.accept(child);
		// If fill has already finished the child, for example by picking an item, the save tap is
		// skipped.
		if (!child.isFinishing()) {
			titleRight(child);
		}
		// Delivers the child's result code and intent to the parent, as if the child had returned.
		Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
		return child;
	}

	protected static void type(Activity a, int editor, String text) {
		((EditText) a.findViewById(editor)).setText(text);
	}

	protected static void type(ListView list, int position, String text) {
		((EditText) list.getAdapter().getView(position, null, list).findViewById(R.id.item_editor)).setText(text);
	}

	protected static void titleRight(Activity a) {
		a.findViewById(R.id.title_right).performClick();
	}

	/**
	 * Opens the list screen with the title and type extras that select the logged-in player's
	 * friends.
	 */
	protected static PlayerListActivity friendsScreen() {
		Intent intent = new Intent(app(), PlayerListActivity.class);
		intent.putExtra("title", "我的玩伴");
		intent.putExtra("type", PlayerListActivity.Player_List_Myfriend);
		return launch(PlayerListActivity.class, intent);
	}
}
