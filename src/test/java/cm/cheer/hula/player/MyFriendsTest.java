package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.AData;
import cm.cheer.hula.R;
import cm.cheer.hula.server.FriendInterface;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 我的玩伴 (PlayerListActivity type 1) and its per-friend menu. */
public class MyFriendsTest extends PlayerTestBase {

	@Test
	public void friendsListRenamePrivacyFollowAndEnd() {
		signUp(A, "张三");
		signUp(B, "李四");
		befriend(A, B);
		logIn(A);
		PlayerListActivity mine = friendsScreen();
		PlayerListView list = (PlayerListView) mine.findViewById(R.id.listView);
		waitFor("friends", () -> names(list).equals(Arrays.asList("李四")));

		rowButton(list, "李四");
		sheet("修改显示名称");
		ModifyNameActivity rename = follow(mine, ModifyNameActivity.class);
		((EditText) rename.findViewById(R.id.nameEditor)).setText("小李");
		titleRight(rename);
		waitFor("renamed row", () -> names(list).equals(Arrays.asList("小李")));

		rowButton(list, "小李");
		sheet("公开范围");
		pick(1);
		rowButton(list, "小李");
		sheet("取消关注");
		waitFor("unfollowed", () -> "已取消关注该好友".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AData.follows.contains(id(A) + "/" + id(B)));
		rowButton(list, "小李");
		sheet("关注玩家");
		waitFor("followed", () -> "已关注该好友".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AData.follows.contains(id(A) + "/" + id(B)));
		assertEquals(Arrays.asList("小李"), myFriends());
		assertEquals("Ply", FriendInterface.getDefault_2().getMyFriends().get(0).openType);

		rowButton(list, "小李");
		sheet("结束关系");
		confirm();
		waitFor("ended", () -> names(list).isEmpty());
		assertEquals(Collections.emptyList(), myFriends());
	}
}
