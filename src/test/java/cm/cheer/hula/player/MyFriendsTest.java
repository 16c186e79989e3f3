/*
 * Covers the friend list reached from 我的, friend groups, and the player picker. befriend sets up
 * friendships and friendsScreen opens PlayerListActivity; each friend row's button opens an action
 * sheet whose items rename, set privacy, unfollow, follow and end the friendship. The group test
 * creates, opens, renames, extends and deletes groups and moves a member between them. Throughout,
 * it checks that GroupListActivity's list updates while other screens are open. The last test
 * filters SelectPlayerActivity by pinyin and by name and checks the selection handed back through
 * IntentData.
 */
package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.PeopleData;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayerInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 我的玩伴 (PlayerListActivity): each friend's menu, friend groups; and SelectPlayerActivity. */
public class MyFriendsTest extends PlayerTestBase {

	/**
	 * A null name leaves the name field untouched, for adding members only; each member row is
	 * tapped once to select it, then the title button confirms.
	 */
	private static void newGroup(NewGroupActivity group, String name, String... members) {
		if (name != null) {
			type(group, R.id.nameEditor, name);
		}
		for (String m : members) {
			row(((PlayerListView) group.findViewById(R.id.playerListView)).getListView(), m);
		}
		titleRight(group);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void friendsListRenamePrivacyFollowAndEnd() {
		signUpAll();
		befriend(A, B);
		logIn(A);
		PlayerListActivity mine = friendsScreen();
		PlayerListView list = (PlayerListView) mine.findViewById(R.id.listView);
		waitFor("friends", () -> names(list).equals(Arrays.asList("李四")));

		rowButton(list, "李四");
		sheet("修改显示名称");
		ModifyNameActivity rename = follow(mine, ModifyNameActivity.class);
		type(rename, R.id.nameEditor, "小 李");
		titleRight(rename);
		// The list shows the display name set here in place of the player's own name.
		waitFor("renamed row", () -> names(list).equals(Arrays.asList("小 李")));
		rowButton(list, "小 李");
		sheet("公开范围");
		pick(1);
		rowButton(list, "小 李");
		sheet("取消关注");
		waitFor("unfollowed", () -> "已取消关注该好友".equals(toast()));
		// A follow is kept as the follower's id, a slash and the followed player's id.
		assertFalse(PeopleData.follows.contains(id(A) + "/" + id(B)));
		rowButton(list, "小 李");
		sheet("关注玩家");
		waitFor("followed", () -> "已关注该好友".equals(toast()));
		assertTrue(PeopleData.follows.contains(id(A) + "/" + id(B)));
		assertEquals(Arrays.asList("小 李"), myFriends());
		// Choosing item 1 under 公开范围 is stored as openType "Ply".
		assertEquals("Ply", FriendInterface.getDefault_2().getMyFriends().get(0).openType);

		rowButton(list, "小 李");
		sheet("结束关系");
		// Ending a friendship asks for confirmation before anything is sent.
		confirm();
		waitFor("ended", () -> names(list).isEmpty());
		assertEquals(Collections.emptyList(), myFriends());
	}

	@Test
	public void createOpenRenameAddMoveAndDeleteGroups() {
		signUpAll();
		befriend(A, B);
		befriend(A, C);
		logIn(A);
		myFriends();
		PlayerListActivity mine = friendsScreen();
		titleRight(mine);
		sheet("查看分组玩伴");
		GroupListActivity groups = follow(mine, GroupListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.listView);
		row(groupList, "创建新的分组");
		newGroup(follow(groups, NewGroupActivity.class), "球友", "李四");
		// The group list always ends with the 创建新的分组 row, after the groups.
		waitFor("group", () -> rows(groupList).toString().equals("[[球友], [创建新的分组]]"));
		row(groupList, "创建新的分组");
		newGroup(follow(groups, NewGroupActivity.class), "同事");
		waitFor("second group", () -> rows(groupList).size() == 3);

		row(groupList, "球友");
		PlayerListActivity group = follow(groups, PlayerListActivity.class);
		PlayerListView members = (PlayerListView) group.findViewById(R.id.listView);
		waitFor("members", () -> names(members).equals(Arrays.asList("李四")));
		assertTrue(closesWhenRecreated(group));
		titleRight(group);
		sheet("重命名");
		newGroup(follow(group, NewGroupActivity.class), "老友");
		waitFor("renamed", () -> texts(group).contains("老友"));
		// Renaming inside the group screen also updates the group list behind it.
		waitFor("renamed in list", () -> rows(groupList).get(0).contains("老友"));
		titleRight(group);
		sheet("添加分组成员");
		// Passing null keeps the group's name and only adds 王五.
		newGroup(follow(group, NewGroupActivity.class), null, "王五");
		waitFor("member added", () -> names(members).equals(Arrays.asList("李四", "王五")));

		// 李四 moves from 老友 to 同事
		rowButton((PlayerListView) mine.findViewById(R.id.listView), "李四");
		sheet("调整分组");
		ChangeGroupActivity change = follow(mine, ChangeGroupActivity.class);
		ListView changeList = (ListView) change.findViewById(R.id.listView);
		// the screen loads until it knows 李四's groups
		waitFor("groups to pick", () -> rows(changeList).size() == 5 && change.findViewById(R.id.loading).getVisibility() == View.GONE);
		// Tapping 老友 clears it and tapping 同事 selects it; confirming sends a delete from the old
		// group and an add to the new one, both awaited by action name.
		row(changeList, "老友");
		row(changeList, "同事");
		awaiting(() -> titleRight(change), "DeletePlayerFromGroup", "AddPlayerToGroup");
		row(groupList, "同事");
		PlayerListView moved = (PlayerListView) follow(groups, PlayerListActivity.class).findViewById(R.id.listView);
		waitFor("moved", () -> names(moved).equals(Arrays.asList("李四")));
		row(groupList, "老友");
		PlayerListActivity old = follow(groups, PlayerListActivity.class);
		PlayerListView left = (PlayerListView) old.findViewById(R.id.listView);
		waitFor("left", () -> names(left).equals(Arrays.asList("王五")));

		titleRight(old);
		sheet("删除分组");
		confirm();
		// Deleting the open group finishes its screen and drops it from the group list.
		waitFor("deleted", () -> rows(groupList).toString().equals("[[同事], [创建新的分组]]"));
		assertTrue(old.isFinishing());
	}

	@Test
	public void selectPlayersByNameOrPinyin() {
		signUpAll();
		befriend(A, B);
		befriend(A, C);
		logIn(A);
		myFriends();
		SelectPlayerActivity select = launch(SelectPlayerActivity.class, new Intent(app(), SelectPlayerActivity.class).putExtra("title", "一起的玩伴"));
		PlayerListView list = (PlayerListView) select.findViewById(R.id.playerListView);
		// With no filter, every friend is listed.
		assertEquals(Arrays.asList("李四", "王五"), names(list));
		titleRight(select);
		// Confirming with nobody selected is refused with a toast and no result.
		assertEquals("请至少选择一位玩家", toast());

		// The search matches pinyin as well as the Chinese name.
		type(select, R.id.search_editor, "LiSi");
		waitFor("pinyin match", () -> names(list).equals(Arrays.asList("李四")));
		row(list.getListView(), "李四");
		type(select, R.id.search_editor, "王");
		waitFor("name match", () -> names(list).equals(Arrays.asList("王五")));
		// Selections survive a change of filter, so both players end up picked.
		row(list.getListView(), "王五");
		titleRight(select);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
		assertTrue(Shadows.shadowOf(select).getResultIntent().getBooleanExtra("player", false));
		List<PlayerInfo> picked = (List<PlayerInfo>) IntentData.getDefault().dataObject;
		// propName gives the shown name of each picked player; here the picked order and the list
		// order agree.
		assertEquals("李四 王五", picked.get(0).propName() + " " + picked.get(1).propName());
	}
}
