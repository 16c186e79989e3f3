package cm.cheer.hula.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.PeopleData;
import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.R;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Shadows;

/** Helpers of the team tests: teams made through the app's TeamInterface, list rows, title buttons, pickers. */
public abstract class TeamTestBase extends AppTestBase {
	/** Seed venues (stubs/backend-data seed-b.json). */
	static final String HUANGLONG = "b0000001-0000-4000-8000-000000000001";
	static final String BINJIANG = "b0000001-0000-4000-8000-000000000004";

	/** The team the server keeps under that name, or null. */
	JSONObject team(String name) {
		for (JSONObject t : PeopleData.of(server).teams.values()) {
			if (name.equals(t.optString("TeamName"))) {
				return t;
			}
		}
		return null;
	}

	/** Creates a team of the login player through TeamInterface.AddTeam, with its home venue; returns its id. */
	String newTeam(String name, String sportCode, String sportName, String venueId) {
		TeamInfo t = new TeamInfo();
		t.teamName = name;
		t.sportCode = sportCode;
		t.sportName = sportName;
		t.teamPravcy = "Open";
		t.memberAry = new ArrayList<PlayerInfo>();
		TeamInterface.getDefault_2().AddTeam(t);
		waitFor("team " + name, () -> team(name) != null);
		String id = team(name).optString("TeamID");
		HouseInfo h = new HouseInfo();
		h.teamId = id;
		h.houseId = venueId;
		h.isHomePlace = true;
		TeamInterface.getDefault_2().AddActivePlace(h);
		waitFor("home of " + name, () -> team(name).optJSONArray("Places").length() > 0);
		return id;
	}

	/** The TeamList of the tab TabTeamActivity shows, once its view is there. */
	static TeamList shownList(TabTeamActivity tabs) {
		cm.cheer.hula.common.TabView tabView = (cm.cheer.hula.common.TabView) tabs.findViewById(R.id.team_tab);
		waitFor("tab view", () -> tabView.getCurrentDisplayFragment() != null && tabView.getCurrentDisplayFragment().getView() != null);
		return (TeamList) tabView.getCurrentDisplayFragment().getView().findViewById(R.id.teamList);
	}

	/** Position of the first adapter row whose view shows the text, or -1. */
	static int position(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (texts(a.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** A fresh view of the row showing the text. */
	static View row(ListView list, String text) {
		int i = position(list, text);
		if (i < 0) {
			throw new AssertionError("no row " + text + " in " + rows(list));
		}
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of every adapter row. */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	static void clickRow(ListView list, String text) {
		int i = position(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static void titleLeft(Activity a) {
		a.findViewById(R.id.title_back).performClick();
	}

	static void titleRight(Activity a) {
		a.findViewById(R.id.title_right).performClick();
	}

	static PopupWindow latestPopup() {
		return Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
	}

	/** Picks the value in the latest picker popup's first column and confirms. */
	static void pick(String value) {
		PopupWindow popup = latestPopup();
		NumberPicker picker = find(popup.getContentView(), NumberPicker.class);
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
		click(popup.getContentView(), "确定");
	}

	/** Clicks the view showing the text. */
	static void click(View root, String text) {
		View v = findText(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		v.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
