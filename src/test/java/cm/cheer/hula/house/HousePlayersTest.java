/*
 * Ties one user to a venue through three server calls and then checks the venue's people screen.
 * The calls follow the venue, post a check-in there, and create a team and register the venue as
 * its active place. A Results subscriber on the EventBus collects every ResultInfo, so the test
 * can wait for named actions and read the new team's uid. The detail screen's third text opens
 * HousePlayersActivity, whose tabs are switched by clicking views with fixed ids.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SignInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import de.greenrobot.event.EventBus;

/** People at a venue: who followed it, who is here now (checked in), the teams playing there. */
public class HousePlayersTest extends HouseTestBase {
	/**
	 * Registered on the default EventBus; by that library's naming rule onEventMainThread receives
	 * each posted ResultInfo on the main thread, and the results are appended in arrival order.
	 */
	public static class Results {
		public final List<ResultInfo> got = new ArrayList<ResultInfo>();

		public void onEventMainThread(ResultInfo r) {
			got.add(r);
		}
	}

	@Test
	public void tabsShowFollowersCheckedInAndTeams() {
		signUp("13800000004", "大刘");
		logIn("13800000004");
		Results results = new Results();
		EventBus.getDefault().register(results);
		HouseInfo house = new HouseInfo();
		// HUANGLONG is the venue id HouseDetailTest also opens, so the detail screen later shown
		// is the venue these calls touched.
		house.houseId = HouseDetailTest.HUANGLONG;
		ActInterface.getDefault_2().FollowObject(house);
		DongtaiInfo check = new DongtaiInfo();
		// A post of type "CheckPost" whose content is a SignInfo naming the venue is what makes it
		// a check-in there.
		check.type = "CheckPost";
		SignInfo sign = new SignInfo();
		sign.houseId = house.houseId;
		sign.houseName = "黄龙体育中心";
		sign.content = "到了";
		check.content = sign;
		DongtaiInterface.getDefault_2().PostDongtai(check, false);
		TeamInfo team = new TeamInfo();
		team.teamName = "黄龙夜跑队";
		team.sportCode = "BB";
		team.sportName = "篮球";
		team.teamPravcy = "0";
		team.memberAry = new ArrayList<PlayerInfo>();
		TeamInterface.getDefault_2().AddTeam(team);
		waitFor("team added", () -> results.got.stream().anyMatch(r -> "AddTeam".equals(r.action)));
		// AddActivePlace needs the team's id, which arrives only as the uid of the AddTeam result,
		// so the team must be created and that result awaited first.
		house.teamId = results.got.stream().filter(r -> "AddTeam".equals(r.action)).findFirst().get().uid;
		TeamInterface.getDefault_2().AddActivePlace(house);
		waitFor("place added", () -> results.got.stream().anyMatch(r -> "AddActivePlace".equals(r.action)));

		HouseDetailActivity detail = HouseDetailTest.open(HouseDetailTest.HUANGLONG);
		// "1位玩家去过" shows the one user is counted before the people screen is opened.
		waitForText(detail, "1位玩家去过");
		detail.actionForThirdText();
		HousePlayersActivity people = follow(detail, HousePlayersActivity.class);
		waitForText(people, "大刘");
		people.findViewById(2002).performClick();
		waitFor("tab shown", () -> true);
		assertTrue(texts(people).contains("大刘"));
		people.findViewById(2003).performClick();
		// On this tab the user's name must disappear, so the wait ends only once the list has
		// changed.
		waitFor("been here: nobody", () -> !texts(people).contains("大刘"));
		people.findViewById(2004).performClick();
		waitForText(people, "黄龙夜跑队");
	}
}
