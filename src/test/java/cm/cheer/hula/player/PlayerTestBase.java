package cm.cheer.hula.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

import java.util.ArrayList;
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

	/** Taps the row whose texts contain the text. */
	protected static View row(ListView list, String text) {
		waitFor("row " + text, () -> rows(list).stream().anyMatch(r -> r.contains(text)));
		List<List<String>> all = rows(list);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).contains(text)) {
				View v = list.getAdapter().getView(i, null, list);
				if (v.hasOnClickListeners()) {
					v.performClick();
				} else {
					list.performItemClick(v, i, i);
				}
				return v;
			}
		}
		return null;
	}

	/** Taps the row button (opt_btn) of the row whose texts contain the text. */
	protected static void rowButton(PlayerListView list, String text) {
		ListView l = list.getListView();
		waitFor("row " + text, () -> rows(l).stream().anyMatch(r -> r.contains(text)));
		List<List<String>> all = rows(l);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).contains(text)) {
				l.getAdapter().getView(i, null, l).findViewById(R.id.opt_btn).performClick();
				return;
			}
		}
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
