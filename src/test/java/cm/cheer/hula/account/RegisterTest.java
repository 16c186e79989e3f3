/*
 * Drives the login screen's sign-up and forgot-password flows end to end against the test server,
 * reading each SMS code from server.smsCodes instead of a real message. Both tests first create an
 * account with signUp, then go from the 我的 list to LoginActivity and on to RegisterActivity, which
 * serves both flows depending on the login button that opened it. Each test checks the server's
 * refusal for the wrong kind of number (already registered, or never registered) before it asks
 * for a code for the right one.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.login.RegisterActivity;
import cm.cheer.hula.server.PlayerInterface;

import org.junit.Test;

/** LoginActivity → 注册 (sign up with an SMS code) and → 忘记密码 (reset it, then log in with it). */
public class RegisterTest extends AccountScreens {
	/**
	 * Reaches LoginActivity through the 点击登录 row; the caller keeps the same list so it can later
	 * check the row that replaces this prompt.
	 */
	private LoginActivity openLogin(HomeActivity home, ListView mine) {
		clickRow(mine, "点击登录");
		return follow(home, LoginActivity.class);
	}

	@Test
	public void signUpWithSmsCode() {
		// Registering 13800000010 first makes the first code request below fail as an existing
		// number.
		signUp("13800000010", "老用户");
		HomeActivity home = launch(HomeActivity.class, null);
		ListView mine = mine(home);
		LoginActivity login = openLogin(home, mine);
		click(login, R.id.login_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);

		type(reg, R.id.register_account, "13800000010");
		click(reg, R.id.smscode_btn);
		waitForToast("您的手机号码已经注册了，请直接登录");

		type(reg, R.id.register_account, "13800000011");
		click(reg, R.id.smscode_btn);
		// The code is read from the map this server fills, so the test waits until the request has
		// arrived before reading it.
		waitFor("code sent", () -> server.smsCodes.containsKey("13800000011"));
		waitFor("code button counts down", () -> !reg.findViewById(R.id.smscode_btn).isEnabled());
		String code = server.smsCodes.get("13800000011");

		// Enters a code that can't be the real one: if the server issued 111111 the test types
		// 222222, otherwise 111111, so this attempt must fail and leave the screen open.
		type(reg, R.id.smscode_editor, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.register_pwd_editor, PASSWORD);
		type(reg, R.id.nickname_editor, "新朋友");
		click(reg, R.id.register_btn);
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());

		type(reg, R.id.smscode_editor, code);
		click(reg, R.id.register_btn);
		// On success, the register screen and the login screen under it both close, and the
		// logged-in player carries the new nickname.
		waitFor("register and login close", () -> reg.isFinishing() && login.isFinishing());
		assertEquals("新朋友", PlayerInterface.getDefault_2().loginPlayer.propName());
		waitFor("我的 shows the user", () -> rowOf(mine, "新朋友") == 0);
	}

	@Test
	public void resetForgottenPassword() {
		// 13800000013 is never registered here, so the first reset request is refused.
		signUp("13800000012", "健忘");
		HomeActivity home = launch(HomeActivity.class, null);
		ListView mine = mine(home);
		LoginActivity login = openLogin(home, mine);
		click(login, R.id.login_forget);
		RegisterActivity reg = follow(login, RegisterActivity.class);

		type(reg, R.id.register_account, "13800000013");
		click(reg, R.id.smscode_btn);
		waitForToast("您的手机号码还没有注册");

		type(reg, R.id.register_account, "13800000012");
		click(reg, R.id.smscode_btn);
		waitFor("code sent", () -> server.smsCodes.containsKey("13800000012"));
		type(reg, R.id.smscode_editor, server.smsCodes.get("13800000012"));
		type(reg, R.id.register_pwd_editor, "newpass1");
		click(reg, R.id.register_btn);
		waitForToast("找回密码成功");
		// After the reset the screen closes back to the login screen, where the new password is
		// used at once.
		assertTrue(reg.isFinishing());

		type(login, R.id.account_editor, "13800000012");
		type(login, R.id.pwd_editor, "newpass1");
		click(login, R.id.login_btn);
		waitFor("login closes", login::isFinishing);
		waitFor("我的 shows the user", () -> rowOf(mine, "健忘") == 0);
	}
}
