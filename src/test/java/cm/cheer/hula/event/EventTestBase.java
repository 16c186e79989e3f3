package cm.cheer.hula.event;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.ContentData;
import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the event tests: events made through EventInterface, sheet items, list rows. */
public abstract class EventTestBase extends AppTestBase {
	/** Creates an event of the login player through EventInterface.AddEvent, starting in the given days. */
	protected static EventInfo addEvent(String name, int inDays) {
		EventInfo e = new EventInfo();
		e.name = name;
		e.desc = name + "的介绍";
		e.privacy = "Open";
		e.kind = "其他";
		e.allowTeamInvite = true;
		e.allowPlayerInvite = true;
		e.startTime = new Date(System.currentTimeMillis() + inDays * 24L * 3600 * 1000);
		e.ownerId = cm.cheer.hula.server.PlayerInterface.getDefault_2().loginPlayer.playerId;
		EventInterface.getDefault_2().AddEvent(e);
		waitFor("event " + name, () -> event(name) != null);
		e.eventId = event(name).optString("EvtID");
		return e;
	}

	/** The event the server keeps under that name, as a logged-out caller sees it. */
	protected static JSONObject event(String name) {
		for (JSONObject e : ContentData.events()) {
			if (name.equals(e.optString("EvtName"))) {
				return e;
			}
		}
		return null;
	}

	/** Taps the item of the sheet or dialog shown last. */
	protected static void tapSheetItem(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View item = find(dialog.getWindow().getDecorView(), text);
		if (item == null) {
			throw new AssertionError("no item " + text + " in " + texts(dialog.getWindow().getDecorView()));
		}
		item.performClick();
		shortWait();
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The EventInfo rows of an event list (header and footer rows skipped). */
	protected static List<EventInfo> rows(ListView list) {
		List<EventInfo> out = new ArrayList<EventInfo>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof EventInfo) {
				out.add((EventInfo) a.getItem(i));
			}
		}
		return out;
	}

	protected static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (EventInfo e : rows(list)) {
			out.add(e.name);
		}
		return out;
	}

	/** The list position (header counted) of the event of that name. */
	protected static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof EventInfo && name.equals(((EventInfo) o).name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Sets the shown columns of the picker popup shown last (e.g. {月, 日, 时, 分}) and taps 确定. */
	protected static void pick(int... values) {
		PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<NumberPicker> columns = new ArrayList<NumberPicker>();
		collectPickers(popup.getContentView(), columns);
		for (int i = 0; i < values.length; i++) {
			NumberPicker column = columns.get(i);
			column.setValue(values[i] < 0 ? column.getMaxValue() : values[i]);
		}
		find(popup.getContentView(), "确定").performClick();
		shortWait();
	}

	private static void collectPickers(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			if (v.getVisibility() == View.VISIBLE) {
				out.add((NumberPicker) v);
			}
			return;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectPickers(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected static void shortWait() {
		long end = System.currentTimeMillis() + 300;
		waitFor("a moment", () -> System.currentTimeMillis() > end);
	}
}
