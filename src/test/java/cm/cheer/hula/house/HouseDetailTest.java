/*
 * Exercises the venue detail screen, both as a guest and logged in. open() hands the venue to
 * HouseDetailActivity through IntentData, as other screens do, and waits until the detail is
 * loaded; the other venue tests use it and HUANGLONG. The first test checks the home tab,
 * expandable rows, the call action on the comment tab's bar, and following, including the hub's 喜欢
 * tab. The second logs in the venue's manager, creates an event from the action sheet by filling
 * the form through OneEditorActivity results, and posts on the venue. Both results are verified in
 * ContentData.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import backend.ContentData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.event.NewEventActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInterface;

/** Venue detail: home tab, contact, follow and unfollow (and the hub's 喜欢 tab), share; the manager's 创办活动 and 动态. */
public class HouseDetailTest extends HouseTestBase {
	/**
	 * Also used by HouseBookingTest and HouseCommentTest through open().
	 */
	static final String HUANGLONG = "b0000001-0000-4000-8000-000000000001";
	/** The seed names 13700000001 its manager. */
	static final String YUNHE = "b0000001-0000-4000-8000-000000000003";

	/** HomeActivity's location fix moves the player: back to where the distances above are taken from. */
	@After
	public void locationBack() {
		PlayerInterface.getDefault_2().userLocation.latitude = 30.2741262312;
		PlayerInterface.getDefault_2().userLocation.longitude = 120.1551386537;
	}

	/** Opens the venue as DiscoverFragment and MyNotifyActivity do: a HouseInfo holding its id. */
	static HouseDetailActivity open(String id) {
		// A HouseInfo holding only the id; the screen loads the rest itself.
		HouseInfo house = new HouseInfo();
		house.houseId = id;
		IntentData.getDefault().dataObject = house;
		HouseDetailActivity detail = launch(HouseDetailActivity.class, new Intent(app(), HouseDetailActivity.class));
		// detailScrollView turns visible once the detail has loaded, so callers can read texts
		// right away.
		waitFor("detail shown", () -> detail.findViewById(R.id.detailScrollView).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void homeTabContactAndFollow() {
		// not logged in
		HouseDetailActivity guest = open(HUANGLONG);
		waitForText(guest, "黄龙路");
		List<String> shown = texts(guest);
		assertTrue(shown.contains("黄龙体育中心"));
		assertTrue(shown.contains("08:00~22:00"));
		assertTrue(shown.contains("0位玩家去过"));
		// The distance is measured from the player location that the @After method restores.
		assertTrue(shown.contains("距离1.861千米"));

		// Both rows are expanded before their hidden texts (business area, facilities) can be
		// found.
		guest.findViewById(R.id.extendAddress).performClick();
		guest.findViewById(R.id.extendem).performClick();
		waitFor("address and facility rows", () -> texts(guest).contains("商圈 黄龙商圈 ") && texts(guest).contains("淋浴"));

		// 联系 (on the comment tab's bar): one number, call it
		guest.findViewById(2002).performClick();
		waitFor("联系 shown", () -> guest.findViewById(R.id.optBtn1).isShown());
		guest.findViewById(R.id.optBtn1).performClick();
		sheet("直接呼叫对方");
		// Choosing the call item starts ACTION_CALL with the venue's number as a tel: URI.
		Intent call = Shadows.shadowOf(guest).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-87960000", call.getDataString());

		// 关注, then 取消
		signUp("13800000001", "阿明");
		String me = logIn("13800000001").playerId;
		HouseDetailActivity detail = open(HUANGLONG);
		detail.findViewById(R.id.optBtn3).performClick();
		waitFor("followed", () -> ContentData.playersWhoActed(HUANGLONG, "follow").contains(me));
		TabHouseActivity hub = launch(TabHouseActivity.class, new Intent(app(), TabHouseActivity.class));
		// View id 2003 is the hub's 喜欢 tab, which must list the venue just followed.
		hub.findViewById(2003).performClick();
		waitForText(hub, "黄龙体育中心");
		ImageButton follow = (ImageButton) detail.findViewById(R.id.optBtn3);
		// The icon must show followed before the second click, so that click unfollows.
		waitFor("followed shown", () -> icon(detail, R.id.optBtn3) == R.drawable.detail_followed);
		follow.performClick();
		waitFor("unfollowed", () -> !ContentData.playersWhoActed(HUANGLONG, "follow").contains(me));
	}

	@Test
	public void managerCreatesEventAndPostsHere() throws Exception {
		signUp("13700000001", "老周");
		String me = logIn("13700000001").playerId;
		launch(HomeActivity.class, null); // its feed sends what the composer queues
		HouseDetailActivity detail = open(YUNHE);
		detail.findViewById(2002).performClick();
		// The manager sees optBtn1 on the comments tab's bar while optBtn2 (签到) is hidden.
		waitFor("manager's actions", () -> detail.findViewById(R.id.optBtn1).isShown());
		assertEquals(View.GONE, detail.findViewById(R.id.optBtn2).getVisibility());

		// 创办活动: the form gets the venue as the event's organizer
		detail.findViewById(R.id.title_right).performClick();
		sheet("创办活动");
		NewEventActivity form = follow(detail, NewEventActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.listView);
		for (String[] field : new String[][] {{"活动名称", "运河夜跑"}, {"活动描述", "每周三晚上"}}) {
			tapRow(rows, field[0]);
			// The started-for-result intent is peeked before follow() takes the editor, so
			// receiveResult can hand the editor's result back under the same request.
			Intent asked = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
			OneEditorActivity editor = follow(form, OneEditorActivity.class);
			((EditText) editor.findViewById(R.id.introduceEditor)).setText(field[1]);
			editor.rightAction();
			Shadows.shadowOf(form).receiveResult(asked, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
		}
		tapRow(rows, "开始时间");
		// The start time is kept at the picker's initial values.
		pick();
		form.findViewById(R.id.title_right).performClick();
		waitFor("event kept", () -> ContentData.events().stream().anyMatch(e -> e.optString("EvtName").equals("运河夜跑")));
		JSONObject kept = ContentData.events().stream().filter(e -> e.optString("EvtName").equals("运河夜跑")).findFirst().get();
		// OrganizerKind 1 with the venue's id and name marks the venue as the organizer.
		assertEquals(1, kept.optInt("OrganizerKind"));
		assertEquals(YUNHE, kept.optString("OrganizerID"));
		assertEquals("运河体育公园", kept.optString("OrganizerName"));

		// 动态: a post on the venue
		detail.findViewById(R.id.optBtn1).performClick();
		NewDongtaiActivity composer = follow(detail, NewDongtaiActivity.class);
		((EditText) composer.findViewById(R.id.contentEditor)).setText("场地翻新完成");
		composer.findViewById(R.id.title_right).performClick();
		// The post is kept as a PropertyPost whose content names this venue and whose author is
		// the manager.
		waitFor("post kept", () -> ContentData.posts().stream().anyMatch(p -> p.optString("PostKind").equals("PropertyPost")
				&& p.optJSONObject("PostContent").optString("PropertyID").equals(YUNHE) && p.optString("PlyID").equals(me)));
	}

	static void tapRow(ListView list, String label) {
		// Builds each row through the adapter and clicks the first one showing the label; if none
		// does, the test fails naming the label.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (withText(row, label) != null) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
