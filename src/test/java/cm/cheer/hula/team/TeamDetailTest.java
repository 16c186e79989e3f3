/*
 * Holds two tests of TeamDetailActivity. In the first, the manager posts to a new team. Another
 * player then finds it among nearby teams, checks its home and feed tabs, and asks to join and
 * takes the request back through optBtn1. That player then follows the team so TabTeamActivity's
 * other tab lists it. In the second, the manager renames the team, sets and clears a sponsor ad,
 * adds a custom role tag, and gives the second member a last name and that role. Each step is
 * checked against the server's team record read by team(), and awaited with waitFor because the
 * calls are asynchronous.
 */
package cm.cheer.hula.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.player.PlayerListActivity;
import cm.cheer.hula.player.SendRequestActivity;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.TeamInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: TeamDetailActivity with its home, feed and photo tabs; asking to join, following; managing the team. */
public class TeamDetailTest extends TeamTestBase {

	/**
	 * Opens the detail by team id and waits for the member count text ending in 位成员, which shows
	 * the team has loaded.
	 */
	static TeamDetailActivity openById(String id) {
		TeamDetailActivity detail = launch(TeamDetailActivity.class, new Intent(app(), TeamDetailActivity.class).putExtra("id", id));
		waitForText(detail, "位成员");
		return detail;
	}

	/**
	 * The list on the detail's home tab holding sport, manager and home venue rows.
	 */
	static ListView homeList(TeamDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.teamInfoListView);
	}

	@Test
	public void detailFeedJoinRequestAndFollow() throws Exception {
		signUp("13900000001", "阿强");
		signUp("13900000002", "小明");
		logIn("13900000001");
		String west = newTeam("西湖篮球队", "BB", "篮球", HUANGLONG);

		// the manager posts to the team (发帖 → NewDongtaiActivity; HomeActivity sends it)
		launch(HomeActivity.class, null);
		TeamDetailActivity his = openById(west);
		his.findViewById(R.id.optBtn3).performClick();
		NewDongtaiActivity post = follow(his, NewDongtaiActivity.class);
		((EditText) post.findViewById(R.id.contentEditor)).setText("周六下午打比赛");
		titleRight(post);

		// 小明 finds it among the nearby teams
		logIn("13900000002");
		TabTeamActivity tabs = launch(TabTeamActivity.class, new Intent(app(), TabTeamActivity.class));
		TeamList near = shownList(tabs);
		// This is the only team near the second player, so exactly one is awaited before its row
		// is pressed.
		waitFor("nearby", () -> near.getTeams().size() == 1);
		clickRow((ListView) near.findViewById(R.id.listView), "西湖篮球队");
		TeamDetailActivity detail = follow(tabs, TeamDetailActivity.class);
		waitForText(detail, "1位成员");
		waitFor("home tab", () -> homeList(detail) != null && rows(homeList(detail)).contains("黄龙体育中心"));
		assertTrue(rows(homeList(detail)).containsAll(java.util.List.of("篮球", "阿强", "主场")));
		TabView tabView = (TabView) detail.findViewById(R.id.tabContentView);
		// Pressing the tab with id 2001 switches TabView's current fragment, whose list is found
		// by type and polled for the post sent above.
		tabView.findViewById(2001).performClick();
		waitFor("team post", () -> tabView.getCurrentDisplayFragment().getView() != null
				&& rows(find(tabView.getCurrentDisplayFragment().getView(), ListView.class)).contains("周六下午打比赛"));
		tabView.findViewById(2002).performClick();

		// 申请加入 → SendRequestActivity; then the request can be taken back and made again
		detail.findViewById(R.id.optBtn1).performClick();
		SendRequestActivity ask = follow(detail, SendRequestActivity.class);
		((EditText) ask.findViewById(R.id.textEditor)).setText("想加入");
		titleRight(ask);
		// Applies holds the pending join requests, and Remark carries the text typed into
		// SendRequestActivity.
		waitFor("request", () -> team("西湖篮球队").optJSONArray("Applies").length() == 1);
		assertEquals("想加入", team("西湖篮球队").getJSONArray("Applies").getJSONObject(0).getString("Remark"));
		// optBtn1 changes with state: detail_delete means a request is pending and a press
		// withdraws it, and detail_add means a press asks to join.
		waitFor("撤销申请 offered", () -> icon(detail, R.id.optBtn1) == R.drawable.detail_delete);
		detail.findViewById(R.id.optBtn1).performClick();
		waitFor("request taken back", () -> team("西湖篮球队").optJSONArray("Applies").length() == 0);
		waitFor("申请加入 again", () -> icon(detail, R.id.optBtn1) == R.drawable.detail_add);

		// 关注
		ShadowToast.reset();
		detail.findViewById(R.id.optBtn2).performClick();
		// Following shows only a toast, so its text is awaited after the reset.
		waitFor("followed", () -> "已关注该团队".equals(ShadowToast.getTextOfLatestToast()));
		// the 关注 tab of TabTeamActivity lists it
		TabTeamActivity again = launch(TabTeamActivity.class, new Intent(app(), TabTeamActivity.class));
		// A new TabTeamActivity is launched so its list is fetched after the follow; the tab with
		// id 2002 then shows the one followed team.
		again.findViewById(2002).performClick();
		TeamList liked = shownList(again);
		waitFor("followed team", () -> liked.getTeams().size() == 1);
	}

	/** Types into the row's editor and presses Enter, which saves these rows. */
	static void enter(ListView list, String label, String text) {
		EditText editor = (EditText) row(list, label).findViewById(R.id.item_editor);
		editor.setText(text);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Opens the title's more sheet and presses the item with this text in it.
	 */
	static void chooseMore(TeamDetailActivity detail, String item) {
		titleRight(detail);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	@Test
	public void manageFieldsAdRolesAndMemberRoles() throws Exception {
		signUp("13900000001", "阿强");
		signUp("13900000002", "小明");
		PlayerInfo friend = logIn("13900000002");
		logIn("13900000001");
		String west = newTeam("西湖篮球队", "BB", "篮球", HUANGLONG);
		ArrayList<PlayerInfo> joining = new ArrayList<PlayerInfo>();
		joining.add(friend);
		// The friend is added directly through TeamInterface, without the request flow, and
		// awaited as the second entry in TeamMemberList.
		TeamInterface.getDefault_2().AddTeamMember(joining, west);
		waitFor("member", () -> team("西湖篮球队").optJSONArray("TeamMemberList").length() == 2);
		TeamDetailActivity detail = openById(west);

		// 编辑 → EditTeamActivity: name, sponsor link, picture and its deletion
		detail.findViewById(R.id.optBtn1).performClick();
		EditTeamActivity edit = follow(detail, EditTeamActivity.class);
		ListView fields = (ListView) edit.findViewById(R.id.listView);
		enter(fields, "团队名称", "西湖猛虎队");
		// Renaming changes the name team() looks up by, so every later lookup uses the new name.
		waitFor("renamed", () -> team("西湖猛虎队") != null);
		EditText link = (EditText) row(fields, "广告链接").findViewById(R.id.item_editor);
		link.setText("http://ad.example/shoes");
		link.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's action saves as Enter does
		waitFor("ad", () -> team("西湖猛虎队").optJSONArray("TeamAdList").length() == 1);
		JSONObject ad = team("西湖猛虎队").getJSONArray("TeamAdList").getJSONObject(0);
		// The sponsor picture row sits just after the 赞助商 label row; getView builds that row so it
		// can be pressed without scrolling.
		int image = position(fields, "赞助商") + 1;
		fields.getAdapter().getView(image, null, fields).findViewById(R.id.imageView).performClick();
		Intent pick = Shadows.shadowOf(edit).getNextStartedActivity();
		assertTrue(pick.hasExtra("extraAction")); // 删除照片 offered
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Answering code 1 with clip_data puts the picture on the existing ad, so the ad count
		// stays at one.
		Shadows.shadowOf(edit).receiveResult(pick, 1, new Intent().putExtra("clip_data", png.toByteArray()));
		waitFor("ad picture", () -> ad.optString("AdPicPath").length() > 0);
		assertEquals(1, team("西湖猛虎队").getJSONArray("TeamAdList").length());
		// The same request answered with action 删除照片 removes the whole ad from TeamAdList, not
		// just its picture.
		Shadows.shadowOf(edit).receiveResult(pick, 1, new Intent().putExtra("action", "删除照片"));
		waitFor("ad deleted", () -> team("西湖猛虎队").optJSONArray("TeamAdList").length() == 0);
		titleLeft(edit);
		// The edit screen's result is handed back to the detail, which then shows the new name.
		Shadows.shadowOf(detail).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(), null);
		waitForText(detail, "西湖猛虎队");

		// 角色标签 → RoleListActivity: a custom tag
		chooseMore(detail, "角色标签");
		RoleListActivity roles = follow(detail, RoleListActivity.class);
		ListView tags = (ListView) roles.findViewById(R.id.listView);
		row(tags, "自定义标签").findViewById(R.id.addBtn).performClick();
		// Pressing 添加 adds one editor row right after the label as the last row, so the count
		// becomes the label's position plus two; that last row is built through getView to type
		// the tag.
		waitFor("editor row", () -> tags.getAdapter().getCount() == position(tags, "自定义标签") + 2);
		EditText tagEditor = (EditText) tags.getAdapter().getView(tags.getAdapter().getCount() - 1, null, tags).findViewById(R.id.item_editor);
		tagEditor.setText("队长");
		tagEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor("tag kept", () -> team("西湖猛虎队").optJSONArray("Roles").toString().contains("队长"));
		waitFor("tag shown", () -> tags.getChildCount() > 0 && rows(tags).contains("队长"));

		// 成员 → PlayerListActivity (team members) → MemberEditActivity: 小明 is 队长
		detail.findViewById(R.id.optBtn2).performClick();
		PlayerListActivity members = follow(detail, PlayerListActivity.class);
		ListView memberList = find(members.findViewById(R.id.listView), ListView.class);
		waitFor("members", () -> position(memberList, "小明") >= 0);
		// The member row's opt_btn opens MemberEditActivity for that member.
		row(memberList, "小明").findViewById(R.id.opt_btn).performClick();
		MemberEditActivity member = follow(members, MemberEditActivity.class);
		ListView roleRows = (ListView) member.findViewById(R.id.listView);
		waitFor("role rows", () -> roleRows.getAdapter() != null && position(roleRows, "队长") >= 0);
		((EditText) row(roleRows, "队长").findViewById(R.id.roleContent)).setText("是");
		((EditText) roleRows.getChildAt(0).findViewById(R.id.lastNameEditor)).setText("王");
		// Saving sends the last name typed into the first row and the 队长 role content 是; the
		// server keeps them in TeamMemberList and MemberRoles.
		titleRight(member);
		waitFor("member name", () -> String.valueOf(team("西湖猛虎队").optJSONArray("TeamMemberList")).contains("\"LastName\":\"王\""));
		// One MemberRoles entry for the one role given, and the form finishes once the save is
		// done.
		waitFor("member roles", () -> team("西湖猛虎队").optJSONObject("MemberRoles").length() == 1);
		assertTrue(team("西湖猛虎队").getJSONObject("MemberRoles").toString().contains("\"Content\":\"是\""));
		waitFor("saved", member::isFinishing);
	}
}
