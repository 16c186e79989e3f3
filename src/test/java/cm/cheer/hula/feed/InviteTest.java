/*
 * Walks the 约球 form from the centre button to a posted invitation. Each tap of 呼出 with the sport,
 * place, or cost missing must give "请完善信息" and leave the screen open. Rows open popups, handled by
 * pick, or screens, whose results returnResult hands back. The test ends by checking the kept
 * PlycallPost fields and finding the invitation at the top of the home feed.
 */
package cm.cheer.hula.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.InviteActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiListView;
import cm.cheer.hula.house.SelectAddressActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.server.HouseInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Invite to play (centre button → 约球, InviteActivity): missing sport / place / cost is refused; the invitation is posted. */
public class InviteTest extends FeedTestBase {
	@Test
	public void inviteIsRefusedUntilCompleteThenPosted() throws Exception {
		signUp("13800000006", "阿戊");
		logIn("13800000006");
		HomeActivity home = launch(HomeActivity.class, null);
		DongtaiListView feed = (DongtaiListView) home.findViewById(R.id.homeList);
		home.findViewById(R.id.navi_hula).performClick();
		Shadows.shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_invite).performClick();
		InviteActivity invite = follow(home, InviteActivity.class);
		ListView list = (ListView) invite.findViewById(R.id.listView);

		click(invite, "呼出");
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		tapRow(list, "项目");
		SelectSportActivity sports = follow(invite, SelectSportActivity.class);
		ListView sportList = (ListView) sports.findViewById(R.id.sportListView);
		waitFor("sports", () -> sportList.getAdapter() != null && sportList.getAdapter().getCount() > 0);
		// This clicks the first view in the first sport row that has a click listener, since the
		// choice is made by that view and not by an item click.
		for (View v : all(sportList.getAdapter().getView(0, null, sportList))) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
		}
		returnResult(invite, sports);

		tapRow(list, "时间");
		// -1 leaves the time picker on the value it shows and only confirms it.
		pick(invite, -1);
		tapRow(list, "对象");
		// Value 1 of the 对象 picker is shown as "限女生" and saved as Gender "Female".
		pick(invite, 1);
		click(invite, "呼出");
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		tapRow(list, "地点");
		SelectAddressActivity places = follow(invite, SelectAddressActivity.class);
		ListView placeList = (ListView) places.findViewById(R.id.resultList);
		// The venue list is fetched first, so that the search typed next has venues to filter.
		waitFor("venues fetched", () -> HouseInterface.getDefault_2().allHouseAry.size() > 0);
		((EditText) places.findViewById(R.id.search_editor)).setText("黄龙");
		waitFor("places", () -> placeList.getAdapter() != null && placeList.getAdapter().getCount() > 0);
		placeList.performItemClick(placeList.getAdapter().getView(0, null, placeList), 0, 0);
		returnResult(invite, places);
		click(invite, "呼出");
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());

		tapRow(list, "花费");
		// Value 1 of the 花费 picker is shown and saved as "我买单".
		pick(invite, 1);
		tapRow(list, "说明");
		OneEditorActivity editor = follow(invite, OneEditorActivity.class);
		((EditText) editor.findViewById(R.id.introduceEditor)).setText("来打球吧");
		click(editor, "保存");
		returnResult(invite, editor);
		// The form rows must show every chosen text before the final tap, so the post is not sent
		// from a half-updated form.
		waitFor("form shown", () -> texts(list).containsAll(java.util.Arrays.asList("我买单", "限女生", "来打球吧")));

		int before = backend.ContentData.posts().size();
		click(invite, "呼出");
		assertTrue(invite.isFinishing());
		waitFor("invite kept", () -> backend.ContentData.posts().size() > before);
		JSONObject kept = lastKept();
		assertEquals("PlycallPost", kept.getString("PostKind"));
		JSONObject c = kept.getJSONObject("PostContent");
		assertEquals("我买单", c.getString("CostInf"));
		assertEquals("Female", c.getString("Gender"));
		assertEquals("来打球吧", c.getString("Remark"));
		assertFalse(c.getString("FavName").isEmpty());
		assertFalse(c.getString("ActAddressName").isEmpty());
		// moveToTop reloads the feed; the invitation row is then identified by the "邀你一起" text.
		feed.moveToTop();
		waitFor("invite in feed", () -> rows(feed).size() == 1 && rows(feed).get(0).contains("邀你一起"));
	}

	/**
	 * The adapter's items are compared to label with equals, so this matches only rows whose item
	 * is the label string itself.
	 */
	static void tapRow(ListView list, String label) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (label.equals(a.getItem(i))) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** In the picker popup just shown, selects value (or keeps the shown one, for -1) and taps 确定. */
	static void pick(Activity a, int value) {
		PopupWindow popup = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
		for (View v : all(popup.getContentView())) {
			if (v instanceof NumberPicker && value >= 0) {
				((NumberPicker) v).setValue(value);
				break;
			}
		}
		for (View v : all(popup.getContentView())) {
			if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
	}

	/** Gives the finished picker's result back to the screen that started it. */
	static void returnResult(Activity caller, Activity picker) {
		// Waits for the picker to finish so its result is set, then delivers it to caller under
		// the intent caller started it with.
		waitFor("picker closed", picker::isFinishing);
		Intent sent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(caller).receiveResult(sent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
	}
}
