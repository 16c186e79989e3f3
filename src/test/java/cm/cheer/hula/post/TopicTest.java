/*
 * Covers topics. A post is sent on the BADMINTON topic. TalkListActivity is opened with an empty
 * key and with 羽毛 to check which topics each shows. The first matching row then opens
 * TalkDetailActivity with its counters and that post. The detail's follow button is pressed twice
 * to follow and then unfollow. The follow state is checked both on the button text and in
 * PeopleData.follows, keyed as player id slash topic id.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import backend.PeopleData;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.dongtai.TalkListActivity;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.TalkInfo;

/** Topics: the list by key (TalkListActivity), the topic detail with its feed, follow and unfollow. */
public class TopicTest extends PostTestBase {
	/**
	 * Topic id shared by the post below and by the follow entries checked in PeopleData.follows.
	 */
	static final String BADMINTON = "b2000001-0000-4000-8000-000000000002";

	/**
	 * Launches the list with key as its search text and waits until each adapter item has a child
	 * view, so texts() afterwards sees all rows; the empty key shows topics of both sports, 羽毛
	 * only the matching ones.
	 */
	private static TalkListActivity list(String key) {
		TalkListActivity list = launch(TalkListActivity.class, new Intent(app(), TalkListActivity.class).putExtra("key", key));
		ListView rows = (ListView) list.findViewById(R.id.talklist_listview);
		waitFor("topic rows", () -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount());
		return list;
	}

	@Test
	public void topicListDetailFeedFollowAndUnfollow() {
		signUp("13800000041", "阿甲");
		PlayerInfo a = logIn("13800000041");
		// a post on the topic, as NewDongtaiActivity (type 7) sends it
		Results r = results();
		DongtaiInfo post = new DongtaiInfo();
		((DongtaiContent) post.content).textContent = "周六下午谁来";
		((DongtaiContent) post.content).talk = new TalkInfo();
		((DongtaiContent) post.content).talk.talkId = BADMINTON;
		// TalkPost as type, together with content.talk, ties the post to the topic so it appears
		// in that topic's feed.
		post.type = "TalkPost";
		DongtaiInterface.getDefault_2().PostDongtai(post, false);
		waitFor("post sent", () -> r.last("PostDongtai") != null);

		List<String> all = texts(list(""));
		assertTrue(all.toString(), all.contains("话题列表") && all.contains("杭州哪里打篮球") && all.contains("羽毛球约起来"));
		TalkListActivity found = list("羽毛");
		List<String> shown = texts(found);
		assertTrue(shown.toString(), shown.contains("羽毛球约起来") && shown.contains("周末羽毛球约球"));
		assertFalse(shown.contains("杭州哪里打篮球"));

		((ListView) found.findViewById(R.id.talklist_listview)).getChildAt(0).performClick();
		TalkDetailActivity detail = follow(found, TalkDetailActivity.class);
		waitForText(detail, "话题主：呼啦");
		shown = texts(detail);
		// The one discussion counted is the post sent above.
		assertTrue(shown.toString(), shown.contains("羽毛球约起来") && shown.contains("阅读: 1次 讨论1次"));
		waitForText(detail, "周六下午谁来");

		TextView follow = (TextView) detail.findViewById(R.id.talk_btn1);
		// The button text is loaded asynchronously, so 关注 is awaited before the first press; each
		// press flips both the text and the playerId/topicId entry in the server's follows.
		waitFor("follow state", () -> "关注".equals(follow.getText().toString()));
		follow.performClick();
		waitFor("followed", () -> "已关注".equals(follow.getText().toString()));
		assertTrue(PeopleData.follows.contains(a.playerId + "/" + BADMINTON));
		follow.performClick();
		waitFor("unfollowed", () -> "关注".equals(follow.getText().toString()));
		assertFalse(PeopleData.follows.contains(a.playerId + "/" + BADMINTON));
	}
}
