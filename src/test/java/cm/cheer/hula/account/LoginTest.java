package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.LocalInfo;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.server.PlayerInterface;

import org.junit.Test;

/** 我的 → 点击登录: a wrong password is refused, the right one logs in and 我的 shows the user. */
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
		click(login, R.id.login_btn);
		waitForToast("密码错误");
		assertNull(PlayerInterface.getDefault_2().loginPlayer);
		assertTrue(!login.isFinishing());

		type(login, R.id.pwd_editor, PASSWORD);
		click(login, R.id.login_btn);
		waitFor("login closes", login::isFinishing);
		assertTrue(prefs().getString(LocalInfo.userInfo, "").contains("13800000001"));
		waitFor("我的 shows the user", () -> rowOf(mine, "阿明") == 0);
	}
}
