package cm.cheer.hula.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.PeopleData;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.SportInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: SelectTeamActivity as DetailEventActivity uses it: 团队报名 (my teams) and 邀请团队 (teams of a sport). */
public class SelectTeamTest extends TeamTestBase {
	static final String CUP = "b3000001-0000-4000-8000-000000000001"; // seed event 呼啦杯业余篮球赛, team sign-up allowed

	private static DetailEventActivity openEvent() {
		DetailEventActivity detail = launch(DetailEventActivity.class, new Intent(app(), DetailEventActivity.class).putExtra("id", CUP));
		waitForText(detail, "呼啦杯业余篮球赛");
		return detail;
	}

	/** Presses an action button and the sheet item it offers. */
	private static void sheet(DetailEventActivity detail, int button, String item) {
		detail.findViewById(button).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	/** Picks the teams and presses 完成; the picker's answer goes back to the event. */
	private static void choose(DetailEventActivity detail, SelectTeamActivity select, String... teams) {
		ListView list = (ListView) select.findViewById(R.id.selectListView);
		for (String t : teams) {
			clickRow(list, t);
		}
		titleRight(select);
		Shadows.shadowOf(detail).receiveResult(select.getIntent(), Shadows.shadowOf(select).getResultCode(),
				Shadows.shadowOf(select).getResultIntent());
	}

	private static SelectTeamActivity inviteTeams(DetailEventActivity detail) {
		sheet(detail, R.id.optBtn2, "邀请团队");
		Intent sportPick = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(SelectSportActivity.class.getName(), sportPick.getComponent().getClassName());
		SportInfo sport = new SportInfo();
		sport.code = "BB";
		sport.sportName = "篮球";
		IntentData.getDefault().dataObject = sport;
		Shadows.shadowOf(detail).receiveResult(sportPick, Activity.RESULT_OK, new Intent().putExtra("sport", true));
		SelectTeamActivity select = follow(detail, SelectTeamActivity.class);
		ListView list = (ListView) select.findViewById(R.id.selectListView);
		waitFor("teams of the sport", () -> list.getAdapter().getCount() == 2);
		return select;
	}

	@Test
	public void signUpAndInviteTeams() throws Exception {
		signUp("13900000001", "阿强");
		signUp("13900000002", "小明");
		logIn("13900000002");
		String river = newTeam("钱塘篮球队", "BB", "篮球", BINJIANG);
		logIn("13900000001");
		String west = newTeam("西湖篮球队", "BB", "篮球", HUANGLONG);

		// 报名 → 团队报名: my teams; nothing picked is refused
		DetailEventActivity detail = openEvent();
		sheet(detail, R.id.optBtn1, "团队报名");
		SelectTeamActivity mine = follow(detail, SelectTeamActivity.class);
		ListView mineList = (ListView) mine.findViewById(R.id.selectListView);
		waitFor("my teams", () -> mineList.getAdapter().getCount() == 1);
		titleRight(mine);
		assertEquals("请至少选择一个团队", ShadowToast.getTextOfLatestToast());
		choose(detail, mine, "西湖篮球队");
		waitFor("signed up", () -> teamsIn("6").contains(west));

		// 邀请 → 邀请团队: the teams of the sport
		choose(detail, inviteTeams(detail), "钱塘篮球队");
		waitFor("invited", () -> teamsIn("7").contains(river));

		// opened again, the invited team is locked: only new picks go back
		DetailEventActivity reopened = openEvent();
		java.lang.reflect.Field invited = DetailEventActivity.class.getDeclaredField("inviteTeamAry");
		invited.setAccessible(true);
		waitFor("invited teams (kind 7)", () -> { try { return ((java.util.List<?>) invited.get(reopened)).size() == 1; }
				catch (IllegalAccessException e) { throw new AssertionError(e); } });
		SelectTeamActivity again = inviteTeams(reopened);
		ListView list = (ListView) again.findViewById(R.id.selectListView);
		clickRow(list, "钱塘篮球队");
		ShadowToast.reset();
		titleRight(again);
		assertEquals("请至少选择一个团队", ShadowToast.getTextOfLatestToast());
		clickRow(list, "西湖篮球队");
		titleRight(again);
		assertTrue(again.isFinishing());
		assertEquals(1, ((java.util.List<?>) IntentData.getDefault().dataObject).size());
	}

	/** The teams the server keeps as signed up for (6) or invited to (7) the event. */
	private static java.util.Set<String> teamsIn(String kind) {
		java.util.Set<String> ids = PeopleData.actors.get(kind + "/" + CUP);
		return ids == null ? java.util.Set.of() : ids;
	}
}
