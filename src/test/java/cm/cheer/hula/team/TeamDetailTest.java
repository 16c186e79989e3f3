package cm.cheer.hula.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.player.SendRequestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: TeamDetailActivity with its home, feed and photo tabs; asking to join, following; managing the team. */
public class TeamDetailTest extends TeamTestBase {

	static TeamDetailActivity openById(String id) {
		TeamDetailActivity detail = launch(TeamDetailActivity.class, new Intent(app(), TeamDetailActivity.class).putExtra("id", id));
		waitForText(detail, "位成员");
		return detail;
	}

	/** The resource of the first action button's icon. */
	static int icon(TeamDetailActivity detail) {
		return org.robolectric.Shadows.shadowOf(((android.widget.ImageButton) detail.findViewById(R.id.optBtn1)).getDrawable())
				.getCreatedFromResId();
	}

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
		waitFor("nearby", () -> near.getTeams().size() == 1);
		clickRow((ListView) near.findViewById(R.id.listView), "西湖篮球队");
		TeamDetailActivity detail = follow(tabs, TeamDetailActivity.class);
		waitForText(detail, "1位成员");
		waitFor("home tab", () -> homeList(detail) != null && rows(homeList(detail)).contains("黄龙体育中心"));
		assertTrue(rows(homeList(detail)).containsAll(java.util.List.of("篮球", "阿强", "主场")));
		TabView tabView = (TabView) detail.findViewById(R.id.tabContentView);
		tabView.findViewById(2001).performClick();
		waitFor("team post", () -> tabView.getCurrentDisplayFragment().getView() != null
				&& rows(find(tabView.getCurrentDisplayFragment().getView(), ListView.class)).contains("周六下午打比赛"));
		tabView.findViewById(2002).performClick();

		// 申请加入 → SendRequestActivity; then the request can be taken back and made again
		detail.findViewById(R.id.optBtn1).performClick();
		SendRequestActivity ask = follow(detail, SendRequestActivity.class);
		((EditText) ask.findViewById(R.id.textEditor)).setText("想加入");
		titleRight(ask);
		waitFor("request", () -> team("西湖篮球队").optJSONArray("Applies").length() == 1);
		assertEquals("想加入", team("西湖篮球队").getJSONArray("Applies").getJSONObject(0).getString("Remark"));
		waitFor("撤销申请 offered", () -> icon(detail) == R.drawable.detail_delete);
		detail.findViewById(R.id.optBtn1).performClick();
		waitFor("request taken back", () -> team("西湖篮球队").optJSONArray("Applies").length() == 0);
		waitFor("申请加入 again", () -> icon(detail) == R.drawable.detail_add);

		// 关注
		ShadowToast.reset();
		detail.findViewById(R.id.optBtn2).performClick();
		waitFor("followed", () -> "已关注该团队".equals(ShadowToast.getTextOfLatestToast()));
		// the 关注 tab of TabTeamActivity lists it
		TabTeamActivity again = launch(TabTeamActivity.class, new Intent(app(), TabTeamActivity.class));
		again.findViewById(2002).performClick();
		TeamList liked = shownList(again);
		waitFor("followed team", () -> liked.getTeams().size() == 1);
	}
}
