/*
 * Helpers shared by the account tests on top of AppTestBase: opening HomeActivity's 我的 tab,
 * finding and tapping list rows by their text, typing, clicking, answering the latest alert dialog
 * and waiting for toasts. Steps that set work going run the main looper through waitFor, so that
 * posted callbacks have run before the test checks results.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: 我的 rows, dialogs, editors, toasts. */
public abstract class AccountScreens extends AppTestBase {
	/** Opens the 我的 tab and returns its list. */
	protected static ListView mine(HomeActivity home) {
		home.findViewById(R.id.navi_mine).performClick();
		// The list view exists only after the tab's content is built, so it is waited for rather
		// than looked up at once.
		waitFor("我的 list", () -> home.findViewById(R.id.list_mine) != null);
		return (ListView) home.findViewById(R.id.list_mine);
	}

	/** Clicks the 我的 (or any list_item_imgtxt) row labelled text, as a tap would. */
	protected static void clickRow(ListView list, String text) {
		waitFor("row " + text, () -> rowOf(list, text) >= 0);
		int pos = rowOf(list, text);
		// The row view is built fresh from the adapter, and its position and item id are passed
		// on, so the list's item click listener runs as it would on a tap.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	protected static int rowOf(ListView list, String text) {
		// Each row is inflated anew and its visible texts are compared whole with the text, so a
		// row showing "阿明" matches "阿明" but not "阿".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	protected static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		// With a condition that is always true, waitFor idles the main looper once for 20 ms, so
		// work posted by the click runs before returning.
		waitFor("click", () -> true);
	}

	/** Presses the latest dialog's OK button. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("dialog handled", () -> true);
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text does not count
		// once a newer one has appeared.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String label(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
