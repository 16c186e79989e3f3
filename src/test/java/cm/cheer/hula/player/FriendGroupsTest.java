package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.R;

import java.util.Arrays;

import org.junit.Test;

/** Friend groups: GroupListActivity, NewGroupActivity, a group's PlayerListActivity, ChangeGroupActivity. */
public class FriendGroupsTest extends PlayerTestBase {

	private static void newGroup(NewGroupActivity group, String name, String... members) {
		if (name != null) {
			((EditText) group.findViewById(R.id.nameEditor)).setText(name);
		}
		PlayerListView select = (PlayerListView) group.findViewById(R.id.playerListView);
		for (String m : members) {
			row(select.getListView(), m);
		}
		titleRight(group);
	}

	@Test
	public void createOpenRenameAddMoveAndDeleteGroups() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		befriend(A, B);
		befriend(A, C);
		logIn(A);
		myFriends(); // the friend cache, as HomeActivity loads it after login
		PlayerListActivity mine = friendsScreen();
		titleRight(mine);
		sheet("查看分组玩伴");
		GroupListActivity groups = follow(mine, GroupListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.listView);
		row(groupList, "创建新的分组");
		newGroup(follow(groups, NewGroupActivity.class), "球友", "李四");
		waitFor("group", () -> rows(groupList).toString().equals("[[球友], [创建新的分组]]"));
		row(groupList, "创建新的分组");
		newGroup(follow(groups, NewGroupActivity.class), "同事");
		waitFor("second group", () -> rows(groupList).size() == 3);

		row(groupList, "球友");
		PlayerListActivity group = follow(groups, PlayerListActivity.class);
		PlayerListView members = (PlayerListView) group.findViewById(R.id.listView);
		waitFor("members", () -> names(members).equals(Arrays.asList("李四")));
		titleRight(group);
		sheet("重命名");
		newGroup(follow(group, NewGroupActivity.class), "老友");
		waitFor("renamed", () -> texts(group).contains("老友"));
		titleRight(group);
		sheet("添加分组成员");
		newGroup(follow(group, NewGroupActivity.class), null, "王五");
		waitFor("member added", () -> names(members).equals(Arrays.asList("李四", "王五")));
		waitFor("renamed in list", () -> rows(groupList).get(0).contains("老友"));

		// 李四 moves from 老友 to 同事
		PlayerListView friends = (PlayerListView) mine.findViewById(R.id.listView);
		rowButton(friends, "李四");
		sheet("调整分组");
		ChangeGroupActivity change = follow(mine, ChangeGroupActivity.class);
		ListView changeList = (ListView) change.findViewById(R.id.listView);
		waitFor("groups to pick", () -> rows(changeList).size() == 5);
		row(changeList, "老友");
		row(changeList, "同事");
		titleRight(change);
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
		waitFor("deleted", () -> rows(groupList).toString().equals("[[同事], [创建新的分组]]"));
		assertEquals(true, old.isFinishing());
	}
}
