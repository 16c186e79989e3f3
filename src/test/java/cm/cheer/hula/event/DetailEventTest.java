/*
 * Drives DetailEventActivity for an ordinary player and for the event's organiser, checking each
 * action in what the server stored (backend.PeopleData, ContentData and the event JSON read
 * through event()) rather than only on screen. Screens the detail starts for a result are not run:
 * the test puts the chosen teams, players or sport into IntentData.getDefault().dataObject and
 * hands the result back with receiveResult, with an extra flag naming what was picked. The player
 * test logs in three people in turn: 小李 to own a team, 组织者 to create the event and 小王 to act on
 * it.
 */
package cm.cheer.hula.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import backend.ContentData;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import cm.cheer.hula.team.SelectTeamActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** DetailEventActivity: a player's replies, follow, team sign-up, invitations, post and report; the organiser's cover and cancel. */
public class DetailEventTest extends EventTestBase {

	/**
	 * Waits for the scroll view to be shown, meaning the event has loaded, before any button is
	 * pressed.
	 */
	private static DetailEventActivity open(String eventId) {
		DetailEventActivity detail = launch(DetailEventActivity.class, new Intent().putExtra("id", eventId));
		waitFor("detail shown", () -> detail.findViewById(R.id.detailScrollView).isShown());
		return detail;
	}

	/**
	 * optBtn1 opens the reply sheet; the item is then chosen by its text.
	 */
	private static void reply(DetailEventActivity detail, String item) {
		detail.findViewById(R.id.optBtn1).performClick(); // 报名
		tapSheetItem(item);
	}

	@Test
	public void playerRepliesFollowsSignsUpTeamsInvitesAndReports() throws Exception {
		signUp("13900000011", "组织者");
		signUp("13900000012", "小王");
		signUp("13900000013", "小李");
		PlayerInfo li = logIn("13900000013");
		TeamInfo team = new TeamInfo();
		team.teamName = "小李队";
		team.sportCode = "lanqiu";
		team.sportName = "篮球";
		team.teamPravcy = "Open";
		team.memberAry = new ArrayList<PlayerInfo>();
		team.memberAry.add(li);
		TeamInterface.getDefault_2().AddTeam(team);
		Map<?, ?> teams = backend.PeopleData.of(server).teams;
		waitFor("team", () -> !teams.isEmpty());
		// Only one team exists at this point, so the first key of the server's team map is this
		// team's id.
		team.teamId = (String) teams.keySet().iterator().next();
		logIn("13900000011");
		EventInfo event = addEvent("篮球约战", 2);
		String id = event.eventId;

		PlayerInfo wang = logIn("13900000012");
		DetailEventActivity detail = open(id);
		assertTrue(texts(detail).contains("篮球约战"));
		reply(detail, "参加");
		// Each reply is checked in the event's counts: 参加 sets JoinMemberCnt to 1, 可能参加 sets
		// MayJoinMemberCnt to 1, and 不参加 brings it back to 0.
		waitFor("joined", () -> event("篮球约战").optInt("JoinMemberCnt") == 1);
		// the home tab's members follow (the screen has gone on to 动态)
		TextView joined = (TextView) detail.findViewById(R.id.numberView);
		waitFor("members shown", () -> "1人已经报名".equals(joined.getText().toString()));
		reply(detail, "可能参加");
		waitFor("maybe", () -> event("篮球约战").optInt("MayJoinMemberCnt") == 1);
		reply(detail, "不参加");
		waitFor("declined", () -> event("篮球约战").optInt("MayJoinMemberCnt") == 0);
		reply(detail, "退出活动");
		waitFor("left", () -> event("篮球约战").optJSONArray("JoinMembers").length() == 0);

		// follow, then unfollow: the sheet follows the state
		reply(detail, "关注");
		waitFor("followed", () -> ContentData.playersWhoActed(id, "follow").contains(wang.playerId));
		// Each poll opens the sheet, looks for 取消关注 and dismisses the sheet again, so unfollowing
		// starts only once the screen shows the followed state.
		waitFor("follow state", () -> {
			detail.findViewById(R.id.optBtn1).performClick();
			boolean followed = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消关注") != null;
			org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
			return followed;
		});
		reply(detail, "取消关注");
		waitFor("unfollowed", () -> ContentData.playersWhoActed(id, "follow").isEmpty());

		// team sign-up and team invitation through SelectTeamActivity's answer
		ArrayList<TeamInfo> picked = new ArrayList<TeamInfo>();
		picked.add(team);
		reply(detail, "团队报名");
		Intent toTeams = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SelectTeamActivity.class.getName(), toTeams.getComponent().getClassName());
		// The result intent carries only the team flag; the teams themselves go through
		// IntentData, which must be set before receiveResult.
		IntentData.getDefault().dataObject = picked;
		Shadows.shadowOf(detail).receiveResult(toTeams, android.app.Activity.RESULT_OK, new Intent().putExtra("team", true));
		// The sign-up counts once the team's id is among the actors the server keeps for the key
		// 6/ plus this event's id.
		waitFor("team signed up", () -> backend.PeopleData.actors.containsKey("6/" + id) && backend.PeopleData.actors.get("6/" + id).contains(team.teamId));

		// invite a player: he gets a notice
		detail.findViewById(R.id.optBtn2).performClick(); // 邀请 (after 不参加: 报名, 邀请)
		tapSheetItem("邀请个人");
		Intent toPlayers = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		ArrayList<PlayerInfo> invited = new ArrayList<PlayerInfo>();
		invited.add(li);
		IntentData.getDefault().dataObject = invited;
		Shadows.shadowOf(detail).receiveResult(toPlayers, android.app.Activity.RESULT_OK, new Intent().putExtra("player", true));
		Map<?, ?> notices = backend.PeopleData.of(server).notices;
		// 小李 must get exactly one notice for the personal invitation; the team invitation below
		// raises it to two.
		waitFor("invite notice", () -> notices.get(li.playerId) != null && ((List<?>) notices.get(li.playerId)).size() == 1);

		// invite a team: sport first, then the teams; the team's founder gets a notice
		detail.findViewById(R.id.optBtn2).performClick();
		tapSheetItem("邀请团队");
		Intent toSport = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		cm.cheer.hula.server.SportInfo sport = new cm.cheer.hula.server.SportInfo();
		sport.code = "lanqiu";
		IntentData.getDefault().dataObject = sport;
		Shadows.shadowOf(detail).receiveResult(toSport, android.app.Activity.RESULT_OK, new Intent().putExtra("sport", true));
		// Returning a sport makes the detail start the team picker at once, with the sport code as
		// the sport extra.
		Intent toInvite = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("lanqiu", toInvite.getStringExtra("sport"));
		IntentData.getDefault().dataObject = picked;
		Shadows.shadowOf(detail).receiveResult(toInvite, android.app.Activity.RESULT_OK, new Intent().putExtra("team", true));
		waitFor("team invite notice", () -> ((List<?>) notices.get(li.playerId)).size() == 2);

		// post (in the more menu): the composer gets the event
		detail.findViewById(R.id.title_right).performClick();
		tapSheetItem("发帖");
		assertEquals(NewDongtaiActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, ((EventInfo) IntentData.getDefault().dataObject).eventId);
		// Cleared so the event left for the composer can't leak into later steps.
		IntentData.getDefault().clear();

		// report
		detail.findViewById(R.id.title_right).performClick();
		tapSheetItem("举报活动");
		// The report is stored once a reason is picked from the list, and its text must contain
		// 垃圾内容.
		pick(1);
		List<?> reports = backend.PeopleData.of(server).reports;
		waitFor("report kept", () -> reports.size() == 1);
		assertTrue(reports.get(0).toString().contains("垃圾内容"));
	}

	@Test
	public void organiserChangesCoverAndCancels() throws Exception {
		signUp("13900000021", "组织者");
		logIn("13900000021");
		String id = addEvent("夜跑", 3).eventId;
		DetailEventActivity detail = open(id);

		// 编辑 opens the editor with the event
		detail.findViewById(R.id.optBtn1).performClick();
		assertEquals(NewEventActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, ((EventInfo) IntentData.getDefault().dataObject).eventId);
		IntentData.getDefault().clear();

		// a new cover, cropped by the picker: uploaded and saved
		detail.findViewById(R.id.detailCover).performClick();
		Intent toPicker = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		Bitmap cover = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		// The picker's answer uses result code 1, not RESULT_OK, with the cropped image as JPEG
		// bytes (640×360 at quality 90) in clip_data.
		Shadows.shadowOf(detail).receiveResult(toPicker, 1, new Intent().putExtra("clip_data", bytes.toByteArray()));
		// Saved once the event's Img is an address on the test server, meaning the upload reached
		// it.
		waitFor("cover saved", () -> event("夜跑").optString("Img").startsWith(server.url()));

		// 取消活动, confirmed: the event is gone and the screen closes
		detail.findViewById(R.id.title_right).performClick();
		tapSheetItem("取消活动");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		// Cancelling goes ahead only after the confirmation's positive button; the event then
		// disappears from the server and the screen finishes.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("cancelled", () -> event("夜跑") == null);
		waitFor("closed", () -> detail.isFinishing());
	}
}
