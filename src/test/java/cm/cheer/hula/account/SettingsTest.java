/*
 * Covers the server chooser, the about screen and the version check HomeActivity runs on launch.
 * chosenServerIsUsed starts a second BackendServer, points the app at it through ServerActivity
 * and shows that a later request reaches it and not the default server; the finally block stops
 * that server even when an assertion fails. newerVersionOffersUpdate listens on the EventBus for
 * the VersionInfo the check posts, then changes the version the server reports and relaunches to
 * expect the update dialog.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Pages;
import backend.BackendServer;
import cm.cheer.hula.AboutActivity;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.ServerActivity;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.VersionInfo;
import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** 环境选择 (ServerActivity), 我的 → 版本信息, and HomeActivity's version check. */
public class SettingsTest extends AccountScreens {
	@Test
	public void chosenServerIsUsed() throws Exception {
		BackendServer other = new BackendServer();
		// Port 0 lets the server take any free port; other.url() then gives the address it got.
		other.start(0);
		try {
			// as MineFragment starts it, for request 1000
			ServerActivity screen = launch(ServerActivity.class, new Intent(app(), ServerActivity.class));
			EditText editor = (EditText) screen.findViewById(R.id.serverEditor);
			assertEquals(server.url(), editor.getText().toString());

			// The address is typed with a trailing slash, yet serverUrl() must equal other.url()
			// without it.
			editor.setText(other.url() + "/");
			click(screen, R.id.title_right);
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
			// Besides RESULT_OK, the result must carry kill=true for the screen that started the
			// chooser.
			assertTrue(Shadows.shadowOf(screen).getResultIntent().getBooleanExtra("kill", false));
			assertEquals(other.url(), BaseInterface.serverUrl());

			PlayerInterface.getDefault_2().GetSmsCode("13800000030", true);
			waitFor("the chosen server answers", () -> other.smsCodes.containsKey("13800000030"));
			// The default server must have received no code request at all.
			assertTrue(server.smsCodes.isEmpty());
		} finally {
			other.stop();
		}
	}

	@Test
	public void aboutShowsVersion() {
		HomeActivity home = launch(HomeActivity.class, null);
		clickRow(mine(home), "版本信息");
		AboutActivity about = follow(home, AboutActivity.class);
		assertEquals("呼拉圈 Android  V1.0", ((TextView) about.findViewById(R.id.versionView)).getText().toString());
	}

	@Test
	public void newerVersionOffersUpdate() {
		VersionSeen seen = new VersionSeen();
		EventBus.getDefault().register(seen);
		launch(HomeActivity.class, null);
		// Waiting for the posted VersionInfo shows the check has finished, so the missing dialog
		// below is not just a check still in flight.
		waitFor("version checked", () -> seen.version != null);
		assertNull("same version: no dialog", ShadowAlertDialog.getLatestAlertDialog());

		// Makes the server report version 1.1, build 2, with that apk path and note; the note is
		// what the dialog must show as its message.
		Pages.setAppVersion(server, "1.1", 2, "file/get/hula.apk", "更快更稳");
		HomeActivity next = launch(HomeActivity.class, null);
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals("更快更稳", Shadows.shadowOf(dialog).getMessage().toString());
		assertEquals("稍后更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(!next.isFinishing());
	}

	/**
	 * Registered on the default EventBus; greenrobot EventBus calls onEventMainThread on the main
	 * thread for each VersionInfo posted, and the test's wait reads the field it sets.
	 */
	public static class VersionSeen {
		VersionInfo version;

		public void onEventMainThread(VersionInfo v) {
			version = v;
		}
	}
}
