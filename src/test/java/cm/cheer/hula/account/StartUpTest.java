/*
 * Checks what a launch through StartActivity shows: the cover image, the first-run guide pager,
 * the four bottom tabs and the popup from the centre hula button. Every test reaches HomeActivity
 * by following the activity StartActivity starts. savedUserIsRestoredOnFeed logs in, clears the
 * in-memory login player and launches again, so the player must come back from what the app
 * stored, and the home screen must then open on the 最新动态 tab. A guest who picks post in the popup
 * is sent to log in after a confirmation.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.StartActivity;
import cm.cheer.hula.WebActivity;
import cm.cheer.hula.event.NewEventActivity;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.server.PlayerInterface;

import org.junit.Test;

/** The start: first-run guide, the four tabs and the hula popup; a saved user is restored onto 动态. */
public class StartUpTest extends AccountScreens {
	/**
	 * Reads the header title, which each tab sets when it is selected.
	 */
	private static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.home_title)).getText().toString();
	}

	private static PopupWindow openHula(HomeActivity home) {
		home.findViewById(R.id.navi_hula).performClick();
		// The popup is found through Robolectric's shadow of the application, which tracks the
		// latest popup window shown.
		PopupWindow popup = org.robolectric.Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void coverTapOpensTheCoverPage() {
		StartActivity start = launch(StartActivity.class, null);
		ImageView cover = (ImageView) start.findViewById(R.id.start_cover);
		waitFor("the start cover", () -> cover.getDrawable() != null);
		cover.performClick();
		// Tapping the cover makes StartActivity start HomeActivity, which in turn starts
		// WebActivity with the cover's address, so the test follows twice.
		HomeActivity home = follow(start, HomeActivity.class);
		WebActivity web = follow(home, WebActivity.class);
		assertEquals(server.url() + "/file/get/seed-cover.png", web.getIntent().getStringExtra("url"));
		waitForText(web, "封面人物");
	}

	@Test
	public void guideTabsAndHulaPopupForGuest() {
		HomeActivity home = follow(launch(StartActivity.class, null), HomeActivity.class);
		// The guide pager is looked up by the plain view id 200; it has 5 pages, and moving to the
		// last one (index 4) hides it.
		ViewPager guide = (ViewPager) home.findViewById(200);
		assertEquals(5, guide.getAdapter().getCount());
		guide.setCurrentItem(4);
		assertEquals(View.GONE, guide.getVisibility());

		click(home, R.id.navi_chat);
		assertEquals("聊天", title(home));
		waitForText(home, "登录后查看消息");
		click(home, R.id.navi_dongtai);
		assertEquals("最新动态", title(home));
		click(home, R.id.navi_mine);
		assertEquals("我的", title(home));
		click(home, R.id.navi_discover);
		// On 发现 the header title is hidden and the search bar shows in its place.
		assertEquals(View.GONE, home.findViewById(R.id.home_title).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.discover_search).getVisibility());

		PopupWindow popup = openHula(home);
		popup.getContentView().findViewById(R.id.action_post).performClick();
		// As a guest, posting asks for confirmation first; accepting it opens LoginActivity.
		confirm();
		follow(home, LoginActivity.class);

		HomeActivity again = follow(launch(StartActivity.class, null), HomeActivity.class);
		// On the second launch no view with id 200 exists at all.
		assertNull("the guide shows once per version", again.findViewById(200));
	}

	@Test
	public void savedUserIsRestoredOnFeed() {
		signUp("13800000020", "回头客");
		HomeActivity home = follow(launch(StartActivity.class, null), HomeActivity.class);
		ListView mine = mine(home);
		clickRow(mine, "点击登录");
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.account_editor, "13800000020");
		type(login, R.id.pwd_editor, PASSWORD);
		click(login, R.id.login_btn);
		waitFor("我的 shows the user", () -> rowOf(mine, "回头客") == 0);
		// Kept to prove the restored player is the same one after the relaunch.
		String id = PlayerInterface.getDefault_2().loginPlayer.playerId;

		// the next start of the app: nothing in memory, the user only in prefs
		PlayerInterface.getDefault_2().loginPlayer = null;
		// With loginPlayer cleared, the only way the player can come back is from what the app
		// saved on login.
		HomeActivity next = follow(launch(StartActivity.class, null), HomeActivity.class);
		assertEquals(id, PlayerInterface.getDefault_2().loginPlayer.playerId);
		assertEquals("最新动态", title(next));
		assertEquals(View.GONE, next.findViewById(R.id.discover_search).getVisibility());
		waitFor("我的 shows the user", () -> rowOf(mine(next), "回头客") == 0);

		openHula(next).getContentView().findViewById(R.id.action_acty).performClick();
		follow(next, NewEventActivity.class);
		// Picking 活动 both opens NewEventActivity and dismisses the popup.
		assertTrue(!org.robolectric.Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow().isShowing());
	}
}
