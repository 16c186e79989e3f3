/*
 * Drives the post's more menu end to end against the test server. A second player reports and
 * shares another player's post. Then the author deletes one post from its feed row and the other
 * from its detail screen. Posts are made through the PostTestBase helper while the author is
 * logged in. Each later step switches the logged-in player before launching HomeActivity, so the
 * menu offers report only for others' posts and delete only for one's own. Server effects are
 * checked through PeopleData reports and the post GET answer, and screen effects by polling with
 * waitFor.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.PeopleData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;

/** The post's "more" menu: report and share (another's post), delete (one's own) from the feed row and the detail. */
public class PostMenuTest extends PostTestBase {
	/**
	 * Reports the test server holds, looked up through PeopleData for this test's server on every
	 * call, so a polling condition sees each new read.
	 */
	private List<JSONObject> reports() {
		return PeopleData.of(server).reports;
	}

	/**
	 * Presses the more button on the feed row showing text and returns every text in the dialog it
	 * opens. The dialog is taken as Robolectric's latest, so this must run right after nothing
	 * else has opened one.
	 */
	private static List<String> openMenu(HomeActivity home, String text) {
		FeedRowTest.row(home, text).findViewById(R.id.moreActionBtn).performClick();
		return texts(latestDialog().getWindow().getDecorView());
	}

	/**
	 * Expects the latest AlertDialog to be the delete confirmation, so it must follow the 删除 press
	 * directly; it checks the message and presses the positive button.
	 */
	private static void confirm() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除选中的动态吗？", shadowMessage(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * String.valueOf turns a null message into the text null, so a failing assert shows a readable
	 * value instead of throwing a NullPointerException.
	 */
	private static String shadowMessage(AlertDialog d) {
		return String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
	}

	@Test
	public void reportShareAndDeleteFromFeedAndDetail() throws Exception {
		signUp("13800000031", "阿甲");
		signUp("13800000032", "阿乙");
		logIn("13800000031");
		// gone is later deleted from its feed row; kept is reported and shared, then deleted from
		// its detail screen.
		String gone = post("要删的动态");
		String kept = post("留下的动态");
		logIn("13800000032");
		HomeActivity home = launch(HomeActivity.class, null);

		List<String> items = openMenu(home, "留下的动态");
		assertTrue(items.toString(), items.contains("收藏") && items.contains("分享") && items.contains("举报"));
		assertFalse(items.contains("删除"));
		clickText(latestDialog().getWindow().getDecorView(), "举报");
		PopupWindow reasons = org.robolectric.Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
		// The reason popup's second child holds the picker columns; value 1 in the first column is
		// the reason the assert below reads back as 垃圾内容.
		ViewGroup columns = (ViewGroup) ((ViewGroup) reasons.getContentView()).getChildAt(1);
		((NumberPicker) columns.getChildAt(0)).setValue(1);
		clickText(reasons.getContentView(), "确定");
		// The report reaches the server asynchronously, so it is polled; any exception from
		// reports() is wrapped because the condition lambda cannot throw checked exceptions.
		waitFor("report kept", () -> {
			try {
				return reports().size() == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JSONObject report = reports().get(0);
		assertEquals("Post", report.getString("ObjCode"));
		assertEquals(kept, report.getString("ObjId"));
		assertEquals("垃圾内容", report.getString("Txt"));
		waitFor("toast", () -> "举报帖子已受理".equals(ShadowToast.getTextOfLatestToast()));

		// share: the sheet opens; the WeChat stand-in sends nothing and the sheet closes
		openMenu(home, "留下的动态");
		clickText(latestDialog().getWindow().getDecorView(), "分享");
		Dialog sheet = latestDialog();
		// The share sheet is itself a Dialog, so latestDialog now returns it rather than the menu.
		assertTrue(sheet instanceof ShareView && sheet.isShowing());
		sheet.getWindow().getDecorView().findViewById(R.id.wechat_friend).performClick();
		waitFor("sheet closes after its animation", () -> !sheet.isShowing());
		home.finish();

		// the author deletes one post from the feed row, the other from its detail
		logIn("13800000031");
		home = launch(HomeActivity.class, null);
		items = openMenu(home, "要删的动态");
		assertTrue(items.toString(), items.contains("删除"));
		assertFalse(items.contains("举报"));
		clickText(latestDialog().getWindow().getDecorView(), "删除");
		confirm();
		// home is reassigned above, so it is copied into a final local that the lambdas below can
		// capture.
		HomeActivity h = home;
		waitFor("row removed", () -> !texts(h).contains("要删的动态"));
		// A GET of the deleted post answers with RstCode A0002, the same value the later wait uses
		// to tell that kept is deleted.
		assertEquals("A0002", get("post/" + gone, null).optString("RstCode"));

		DongtaiDetailActivity detail = launch(DongtaiDetailActivity.class, new Intent(app(), DongtaiDetailActivity.class).putExtra("id", kept));
		waitForText(detail, "留下的动态");
		detail.findViewById(R.id.title_right).performClick();
		clickText(latestDialog().getWindow().getDecorView(), "删除");
		confirm();
		// Deleting from the detail finishes that screen, and the last wait shows the still-open
		// home feed drops the row too.
		waitFor("detail closes", detail::isFinishing);
		waitFor("deleted", () -> "A0002".equals(get("post/" + kept, null).optString("RstCode")));
		waitFor("feed row removed", () -> !texts(h).contains("留下的动态"));
	}
}
