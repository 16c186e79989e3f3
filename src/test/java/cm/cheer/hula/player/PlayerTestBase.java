package cm.cheer.hula.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.R;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.thirdparty.pickerview.OptionsPopupWindow;
import cm.cheer.thirdparty.pickerview.TimePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.function.Consumer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the player screens' tests: pickers, sheets, dialogs and list rows. */
public abstract class PlayerTestBase extends AppTestBase {
	protected static final String A = "13800000001", B = "13800000002", C = "13800000003";

	@Before
	public void forgetFriends() {
		FriendInterface.getDefault_2().clear();
	}

	/** Records the results the app's calls post. */
	public static class Results {
		public final List<String> actions = new ArrayList<String>();

		public void onEventMainThread(ResultInfo r) {
			actions.add(r.action);
		}
	}

	/** A and B become friends through the app's calls: each asks the other. */
	protected void befriend(String a, String b) {
		Results results = new Results();
		EventBus.getDefault().register(results);
		for (String[] pair : new String[][] {{a, b}, {b, a}}) {
			logIn(pair[0]);
			FriendRequestInfo q = new FriendRequestInfo();
			q.fromPlayerId = id(pair[0]);
			q.toPlayerId = id(pair[1]);
			FriendInterface.getDefault_2().FriendRequest(q);
			int n = results.actions.size();
			waitFor("request", () -> results.actions.size() > n);
		}
		EventBus.getDefault().unregister(results);
	}

	/** The player record the server keeps for a phone number. */
	protected JSONObject player(String phone) {
		return server.players.values().stream().filter(p -> phone.equals(p.optString("UserName"))).findFirst().get();
	}

	protected String id(String phone) {
		return player(phone).optString("PlyId");
	}

	/** Picks rows in the latest option picker and confirms it ("确定"). */
	protected static void pick(int... options) {
		PopupWindow popup = Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
		if (popup instanceof OptionsPopupWindow) {
			((OptionsPopupWindow) popup).setSelectOptions(options[0], options.length > 1 ? options[1] : 0);
		}
		click(popup.getContentView(), "确定");
	}

	/** Taps the item of the ActionSheet (or any dialog) shown last. */
	protected static void sheet(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.getWindow().getDecorView(), item);
		waitFor("sheet", () -> true);
	}

	/** Confirms the AlertDialog shown last. */
	protected static void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view with text " + text + " in " + texts(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Each row of a list as its adapter draws it: the row's texts. */
	protected static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(texts(a.getView(i, null, list)));
		}
		return out;
	}

	protected static List<List<String>> rows(PlayerListView list) {
		return rows(list.getListView());
	}

	/** The first text of each row. */
	protected static List<String> names(PlayerListView list) {
		List<String> out = new ArrayList<String>();
		for (List<String> r : rows(list)) {
			out.add(r.isEmpty() ? "" : r.get(0));
		}
		return out;
	}

	/** A view of the first row whose texts contain all the texts, as the list's adapter draws it. */
	protected static View rowView(ListView list, String... text) {
		List<String> want = Arrays.asList(text);
		waitFor("row " + want, () -> rows(list).stream().anyMatch(r -> r.containsAll(want)));
		List<List<String>> all = rows(list);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).containsAll(want)) {
				View v = list.getAdapter().getView(i, null, list);
				v.setTag(R.id.listView, i);
				return v;
			}
		}
		return null;
	}

	/** Taps the row whose texts contain the text. */
	protected static View row(ListView list, String text) {
		View v = rowView(list, text);
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			int i = (Integer) v.getTag(R.id.listView);
			list.performItemClick(v, i, i);
		}
		return v;
	}

	/** Taps a view of the row whose texts contain the text. */
	protected static void rowButton(ListView list, String text, int button) {
		rowView(list, text).findViewById(button).performClick();
	}

	/**
	 * Taps what opens an editor screen, follows it, lets fill edit it, saves it (the title's right
	 * button) unless it closed itself, and hands its result back to the parent.
	 */
	protected static <T extends Activity> T edit(Activity parent, Runnable tap, Class<T> cls, Consumer<T> fill) {
		tap.run();
		waitFor(cls.getSimpleName(), () -> Shadows.shadowOf(parent).peekNextStartedActivity() != null);
		Intent started = Shadows.shadowOf(parent).peekNextStartedActivity();
		T child = follow(parent, cls);
		fill.accept(child);
		if (!child.isFinishing()) {
			titleRight(child);
		}
		Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
		return child;
	}

	/** Picks the date in the latest time picker and confirms it. */
	protected static void pickDate(int year, int month, int day) {
		TimePopupWindow popup = (TimePopupWindow) Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
		popup.setTime(new GregorianCalendar(year, month - 1, day).getTime());
		click(popup.getContentView(), "确定");
	}

	protected static void type(Activity a, int editor, String text) {
		((EditText) a.findViewById(editor)).setText(text);
	}

	/** Taps the row button (opt_btn) of the row whose texts contain the text. */
	protected static void rowButton(PlayerListView list, String text) {
		rowButton(list.getListView(), text, R.id.opt_btn);
	}

	/** Friends of the logged-in player as the app loads them. */
	protected static List<String> myFriends() {
		FriendInterface.getDefault_2().clear();
		FriendInterface.getDefault_2().MyFriendList();
		waitFor("friends", () -> FriendInterface.getDefault_2().getMyFriends() != null);
		List<String> out = new ArrayList<String>();
		for (cm.cheer.hula.server.PlayerInfo p : FriendInterface.getDefault_2().getMyFriends()) {
			out.add(p.propName());
		}
		return out;
	}

	/** 我的 → 我的玩伴, as MineFragment starts it. */
	protected static PlayerListActivity friendsScreen() {
		Intent intent = new Intent(app(), PlayerListActivity.class);
		intent.putExtra("title", "我的玩伴");
		intent.putExtra("type", PlayerListActivity.Player_List_Myfriend);
		return launch(PlayerListActivity.class, intent);
	}

	protected static void titleRight(Activity a) {
		a.findViewById(R.id.title_right).performClick();
	}

	protected static List<JSONObject> list(org.json.JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	/** Province and city indexes of a city in the app's address database. */
	protected static int[] city(String province, String city) {
		DBManager db = new DBManager(app());
		ArrayList<AddressInfo> provinces = new ArrayList<AddressInfo>();
		ArrayList<ArrayList<AddressInfo>> cities = new ArrayList<ArrayList<AddressInfo>>();
		db.getAllAddresses(provinces, cities, null);
		db.closeDB();
		for (int i = 0; i < provinces.size(); i++) {
			for (int j = 0; provinces.get(i).name.contains(province) && j < cities.get(i).size(); j++) {
				if (cities.get(i).get(j).name.contains(city)) {
					return new int[] {i, j};
				}
			}
		}
		throw new AssertionError(province + city);
	}

	/** Updates the logged-in player's fields through the app's call. */
	protected static void update(String... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		PlayerInterface.getDefault_2().PlayerUpdate("Open", m);
	}
}
