/*
 * Checks that each object's feed lists only that object's posts, newest first, five to a page, and
 * adds one older page when scrolled to the end. The test logs a player in, creates a team through
 * TeamInterface and takes its id from the AddTeam answer, then posts six numbered posts on each of
 * five objects with on(). Each feed screen is launched in turn and handed to pages(); detail
 * screens reach their list through tabFeed(). The newest-feed request is sent while the team feed
 * is open, so it can be checked that its answer does not leak into that feed. The player's own
 * feed comes last and mixes the post types.
 */
package cm.cheer.hula.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cm.cheer.hula.R;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiListActivity;
import cm.cheer.hula.dongtai.DongtaiListView;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import cm.cheer.hula.team.TeamDetailActivity;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The feed of one object: a venue's (DongtaiListActivity), a team's, an event's, a topic's, a brand's
 * and a player's (DongtaiFragment on their detail screens), first page and one older page.
 */
public class ObjectFeedTest extends FeedTestBase {
	/**
	 * Object ids the posts point to; the event, brand and topic screens are opened with these ids
	 * as the "id" extra, while the venue is handed over as a HouseInfo.
	 */
	static final String VENUE = "b0000001-0000-4000-8000-000000000001";
	static final String TOPIC = "b2000001-0000-4000-8000-000000000001";
	static final String BRAND = "b1000001-0000-4000-8000-000000000001";
	static final String EVENT = "b3000001-0000-4000-8000-000000000001";

	@Test
	public void eachObjectFeedShowsNewestThenOlderPage() throws Exception {
		signUp("13800000002", "阿乙");
		PlayerInfo me = logIn("13800000002");
		Results results = new Results();
		TeamInfo team = new TeamInfo();
		team.teamName = "乙队";
		team.sportCode = "BB";
		team.sportName = "篮球";
		team.teamPravcy = "Open";
		team.memberAry = new ArrayList<PlayerInfo>();
		team.memberAry.add(me);
		TeamInterface.getDefault_2().AddTeam(team);
		// Results collects answers from the bus; the uid of the AddTeam answer becomes the id the
		// team screen is opened with.
		team.teamId = results.await("AddTeam").uid;

		HouseInfo venue = new HouseInfo();
		venue.houseId = VENUE;
		venue.houseName = "黄龙体育中心";
		EventInfo event = new EventInfo();
		event.eventId = EVENT;
		TalkInfo topic = new TalkInfo();
		topic.talkId = TOPIC;
		BrandInfo brand = new BrandInfo();
		brand.LgId = BRAND;
		// i runs 1..6, so post 6 of each type is the newest; within one round the order Property,
		// Team, Evt, Talk, Brand sets how the player's own feed interleaves them below.
		for (int i = 1; i <= 6; i++) {
			post(on("PropertyPost", i, c -> c.house = venue));
			post(on("TeamPost", i, c -> c.team = team));
			post(on("EvtPost", i, c -> c.event = event));
			post(on("TalkPost", i, c -> c.talk = topic));
			post(on("BrandPost", i, c -> c.brand = brand));
		}

		// DongtaiListActivity reads its venue from IntentData, so it is set before a launch that
		// carries no intent.
		IntentData.getDefault().dataObject = venue;
		DongtaiListActivity venueFeed = launch(DongtaiListActivity.class, null);
		pages((DongtaiListView) venueFeed.findViewById(R.id.dongtaiListView), "PropertyPost");

		DongtaiListView teamFeed = tabFeed(launch(TeamDetailActivity.class, new Intent().putExtra("id", team.teamId)));
		pages(teamFeed, "TeamPost");
		// a page of the newest feed, as HomeActivity asks for one on new-post notices, stays out of it
		Queries home = new Queries();
		EventBus.getDefault().register(home);
		DongtaiInterface.getDefault_2().GetNewestDongtai(app(), 0, 5, false);
		waitFor("newest page", () -> !home.got.isEmpty());
		EventBus.getDefault().unregister(home);
		// Every team-feed row must still be a TeamPost after the newest page has come back.
		assertTrue(rows(teamFeed).toString(), rows(teamFeed).stream().allMatch(r -> r.contains("TeamPost")));
		pages(tabFeed(launch(DetailEventActivity.class, new Intent().putExtra("id", EVENT))), "EvtPost");
		pages(tabFeed(launch(BrandDetailActivity.class, new Intent().putExtra("id", BRAND))), "BrandPost");
		TalkDetailActivity talk = launch(TalkDetailActivity.class, new Intent().putExtra("id", TOPIC));
		// The topic's list is looked up only once it exists, since the cast below would fail on
		// null.
		waitFor("topic feed", () -> talk.findViewById(R.id.homeList) != null);
		pages((DongtaiListView) talk.findViewById(R.id.homeList), "TalkPost");

		// PlayerDetailActivity takes the player from IntentData, so it is set to the logged-in
		// player before launch.
		IntentData.getDefault().dataObject = me;
		DongtaiListView mine = tabFeed(launch(PlayerDetailActivity.class, null));
		// Newest first: BrandPost6, TalkPost6, EvtPost6, TeamPost6, PropertyPost6, then BrandPost5
		// … PropertyPost5, which makes PropertyPost5 row index 9 once the second page of five has
		// loaded.
		waitForRows(mine, 5);
		assertTrue(rows(mine).get(0).contains("BrandPost6"));
		scrollToEnd(mine);
		waitForRows(mine, 10);
		assertTrue(rows(mine).get(9).contains("PropertyPost5"));
	}

	/** Keeps the query results posted on the bus. */
	public static class Queries {
		public final List<QueryResult> got = new ArrayList<QueryResult>();

		/**
		 * greenrobot EventBus calls this on the main thread for each QueryResult posted to the
		 * bus.
		 */
		public void onEventMainThread(QueryResult r) {
			got.add(r);
		}
	}

	/**
	 * Sets which object a post's content refers to (venue, team, event, topic or brand).
	 */
	interface Fill {
		void fill(DongtaiContent c);
	}

	/** A post on an object, as NewDongtaiActivity.rightAction builds it. */
	static DongtaiInfo on(String type, int i, Fill fill) {
		DongtaiInfo info = new DongtaiInfo();
		info.type = type;
		// The cast expects a new DongtaiInfo to already hold a DongtaiContent; the text type + i,
		// for example "TeamPost3", is what the feed rows are matched against.
		DongtaiContent c = (DongtaiContent) info.content;
		c.textContent = type + i;
		fill.fill(c);
		return info;
	}

	static DongtaiListView tabFeed(Activity a) {
		// Detail screens hold their feed in the 动态 tab, so the tab is opened and homeList awaited
		// before the cast.
		openTab(a, "动态");
		waitFor("feed tab", () -> a.findViewById(R.id.homeList) != null);
		return (DongtaiListView) a.findViewById(R.id.homeList);
	}

	/** The first page shows posts 6..2, the older page adds post 1. */
	static void pages(DongtaiListView feed, String type) {
		// Worked case: five rows on the first page, indexes 0..4 holding posts 6..2; after
		// scrolling there are six rows and index 5 holds post 1.
		waitForRows(feed, 5);
		List<String> rows = rows(feed);
		assertTrue(rows.get(0), rows.get(0).contains(type + "6"));
		assertTrue(rows.get(4), rows.get(4).contains(type + "2"));
		scrollToEnd(feed);
		waitForRows(feed, 6);
		assertTrue(rows(feed).get(5).contains(type + "1"));
	}
}
