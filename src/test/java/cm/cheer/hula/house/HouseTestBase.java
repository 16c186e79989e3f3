package cm.cheer.hula.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;

/** Base of the venue tests: a clean IntentData slot (a process-wide singleton) and small view helpers. */
abstract class HouseTestBase extends AppTestBase {
	@Before
	public void clearIntentData() {
		IntentData.getDefault().clear();
	}

	static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i)));
		}
		return out;
	}

	/** The first shown view of the given id under root. */
	static <T extends View> T shown(View root, int id) {
		for (View v : all(root)) {
			if (v.getId() == id && v.isShown()) return (T) v;
		}
		return null;
	}

	/** The row view the adapter makes for a position (header rows counted). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The view under root whose text is exactly text. */
	static View withText(View root, String text) {
		for (View v : all(root)) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		}
		return null;
	}

	/** The child of the group (e.g. a list row) that shows the text. */
	static View childWithText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (withText(group.getChildAt(i), text) != null) return group.getChildAt(i);
		}
		return null;
	}

	/** Sets the columns of the picker popup shown last and confirms (确定). */
	static void pick(int... values) {
		PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int i = 0;
		for (View v : all(popup.getContentView())) {
			if (v instanceof NumberPicker && i < values.length) ((NumberPicker) v).setValue(values[i++]);
		}
		withText(popup.getContentView(), "确定").performClick();
	}

	/** Hands the result the callee set back to the caller that started it for a result, as Android would. */
	static void answer(Activity caller, Activity callee) {
		Shadows.shadowOf(caller).receiveResult(new Intent(caller, callee.getClass()),
				Shadows.shadowOf(callee).getResultCode(), Shadows.shadowOf(callee).getResultIntent());
	}

	/** Taps the item of the action sheet (or other dialog) shown last. */
	static void sheet(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), item).performClick();
	}

	/** Opens a row of the home screen's 我的 list, as a tap on it does. */
	static void openMineRow(HomeActivity home, String text) {
		home.findViewById(R.id.navi_mine).performClick();
		waitFor("mine rows", () -> shown(home.getWindow().getDecorView(), R.id.lt_text) != null);
		ListView mine = (ListView) shown(home.getWindow().getDecorView(), R.id.lt_text).getParent().getParent();
		for (int pos = 0; pos < mine.getAdapter().getCount(); pos++) {
			View row = mine.getAdapter().getView(pos, null, mine);
			if (withText(row, text) != null) {
				mine.performItemClick(row, pos, pos);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
