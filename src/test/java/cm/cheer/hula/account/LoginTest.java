/*
 * Drives login, password change and logout through the real screens against the backend. Each test
 * signs up its own phone number, so no player is shared between tests. Results are checked both on
 * screen and in the stored user info or on the server.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import backend.PeopleData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.StartActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.LocalInfo;
import cm.cheer.hula.login.ChangePasswordActivity;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.server.PlayerInterface;

import org.junit.Test;

/**
 * 我的 → 点击登录 (a wrong password is refused, the right one logs in and 我的 shows the user), 我的 →
 * 修改密码, 我的 → 退出登录.
 */
public class LoginTest extends AccountScreens {
	@Test
	public void logInFromMine() {
		signUp("13800000001", "阿明");
		HomeActivity home = launch(HomeActivity.class, null);
		ListView mine = mine(home);
		clickRow(mine, "点击登录");
		LoginActivity login = follow(home, LoginActivity.class);

		type(login, R.id.account_editor, "13800000001");
		type(login, R.id.pwd_editor, "654321");
		// The wrong password must be refused with a toast, with no login player set and the login
		// screen left open.
		click(login, R.id.login_btn);
		waitForToast("密码错误");
		assertNull(PlayerInterface.getDefault_2().loginPlayer);
		assertTrue(!login.isFinishing());

		type(login, R.id.pwd_editor, PASSWORD);
		click(login, R.id.login_btn);
		// On success, the login screen closes itself and the user info stored under userInfo
		// includes the phone number.
		waitFor("login closes", login::isFinishing);
		assertTrue(prefs().getString(LocalInfo.userInfo, "").contains("13800000001"));
		// The 我的 list refreshes asynchronously, so the test waits until its first row shows the
		// nick.
		waitFor("我的 shows the user", () -> rowOf(mine, "阿明") == 0);
	}

	@Test
	public void changePasswordFromMine() {
		signUp("13800000002", "阿红");
		// This test logs in directly through PlayerInterface, so 我的 already offers 修改密码 without
		// going through the login screen.
		String id = logIn("13800000002").playerId;
		HomeActivity home = launch(HomeActivity.class, null);
		clickRow(mine(home), "修改密码");
		ChangePasswordActivity change = follow(home, ChangePasswordActivity.class);

		type(change, R.id.oldPsdEditor, PASSWORD);
		// "12345" has five characters, one too few, so it is refused before any request is sent.
		type(change, R.id.newPsdEditor, "12345");
		click(change, R.id.title_right);
		waitForToast("密码长度不能小于6位或者大于20位");
		// A new password equal to the old one is refused next, and the screen stays open.
		type(change, R.id.newPsdEditor, PASSWORD);
		click(change, R.id.title_right);
		waitForToast("新密码要不同于旧密码");
		assertTrue(!change.isFinishing());

		type(change, R.id.newPsdEditor, "abcdef");
		click(change, R.id.title_right);
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());

		// loginPlayer is cleared so that the wait below ends only once the reply to this login,
		// made with the new password, has arrived.
		PlayerInterface.getDefault_2().loginPlayer = null;
		PlayerInterface.getDefault_2().PlayerLogin("13800000002", "abcdef");
		waitFor("login with the new password", () -> PlayerInterface.getDefault_2().loginPlayer != null);
		assertEquals(id, PlayerInterface.getDefault_2().loginPlayer.playerId);
	}

	@Test
	public void logOutFromMine() {
		signUp("13800000003", "阿强");
		StartActivity start = launch(StartActivity.class, null);
		HomeActivity home = follow(start, HomeActivity.class);
		ListView mine = mine(home);
		clickRow(mine, "点击登录");
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.account_editor, "13800000003");
		type(login, R.id.pwd_editor, PASSWORD);
		click(login, R.id.login_btn);
		waitFor("我的 shows the user", () -> rowOf(mine, "阿强") == 0);
		String id = PlayerInterface.getDefault_2().loginPlayer.playerId;
		// Logging in stores a push token for the player on the server; the logout below must
		// remove it.
		waitFor("push token saved", () -> PeopleData.of(server).tokens.containsKey(id));
		// the profile that HomeActivity asks for at login has arrived
		waitFor("profile loaded", () -> PlayerInterface.getDefault_2().loginPlayer.detailJsonData != null);

		int row = rowOf(mine, "退出登录");
		// The logout button sits inside the row view, so it is found in a row freshly built from
		// the adapter.
		mine.getAdapter().getView(row, null, mine).findViewById(R.id.logout_btn).performClick();
		confirm();
		// These asserts run straight after confirm(), so loginPlayer and the stored user info are
		// already cleared when the dialog's handler and one looper pass have run.
		assertNull(PlayerInterface.getDefault_2().loginPlayer);
		assertEquals("", prefs().getString(LocalInfo.userInfo, ""));
		waitFor("我的 offers login", () -> rowOf(mine, "点击登录") == 0 && rowOf(mine, "退出登录") < 0);
		waitFor("push token cleared", () -> !PeopleData.of(server).tokens.containsKey(id));

		// A fresh start after logout must find no stored user and open as a guest on 发现.
		HomeActivity next = follow(launch(StartActivity.class, null), HomeActivity.class);
		assertNull(PlayerInterface.getDefault_2().loginPlayer);
		waitForText(next, "发现");
		assertEquals(android.view.View.VISIBLE, next.findViewById(R.id.discover_search).getVisibility());
	}
}
