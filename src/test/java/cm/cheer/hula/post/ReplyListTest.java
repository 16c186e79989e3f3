/*
 * Checks the reply notices a post's author receives. A second player comments on the author's post
 * and likes it through DongtaiInterface. The author's feed then shows 2条新消息, and pressing it opens
 * DongtaiReplyListActivity. That list shows the like first and the comment second. Once they are
 * shown, the notices are gone from the server's notice list. Pressing the comment row opens
 * DongtaiDetailActivity on the post with one comment and one like counted.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.dongtai.DongtaiReplyListActivity;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.PlayerInfo;

/** The reply notices: the feed's "N条新消息" header opens DongtaiReplyListActivity; a row opens the post. */
public class ReplyListTest extends PostTestBase {
	@Test
	public void replyNoticesListedThenClearedAndOpenThePost() {
		signUp("13800000021", "阿甲");
		signUp("13800000022", "阿乙");
		PlayerInfo a = logIn("13800000021");
		String id = post("周末一起打羽毛球");
		logIn("13800000022");
		// a comment and a like, as the feed row sends them
		Results r = results();
		DongtaiInfo comment = new DongtaiInfo();
		// Setting parentId turns the same PostDongtai call into a comment, which reports back
		// under the action PostComment rather than PostDongtai.
		comment.parentId = id;
		((DongtaiContent) comment.content).textContent = "算我一个";
		DongtaiInterface.getDefault_2().PostDongtai(comment, false);
		waitFor("comment sent", () -> r.last("PostComment") != null);
		// The like is sent with comment.player's id and the commented post's id.
		DongtaiInterface.getDefault_2().AddFavorite(comment.player.playerId, id);
		waitFor("like sent", () -> r.last("AddFavorite") != null);

		logIn("13800000021");
		HomeActivity home = launch(HomeActivity.class, null);
		waitForText(home, "2条新消息");
		clickText(home.findViewById(R.id.dongtailist), "2条新消息");
		DongtaiReplyListActivity replies = follow(home, DongtaiReplyListActivity.class);
		ListView list = (ListView) replies.findViewById(R.id.listView);
		// Rows load asynchronously, so their count is polled; child 0 is the like row with a
		// visible statusView, and child 1 is the comment row with the comment text.
		waitFor("rows", () -> list.getChildCount() == 2);
		List<String> shown = texts(replies);
		assertTrue(shown.toString(), shown.contains("动态回复"));
		List<String> liked = texts(list.getChildAt(0));
		assertTrue(liked.toString(), liked.contains("阿乙") && liked.contains("周末一起打羽毛球"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.statusView).getVisibility());
		List<String> commented = texts(list.getChildAt(1));
		assertTrue(commented.toString(), commented.contains("算我一个") && commented.contains("周末一起打羽毛球"));
		// the notices shown are deleted on the server
		waitFor("notices deleted", () -> get("ntf/list/" + a.playerId + "/Post", a.playerId).optJSONArray("NtfList").length() == 0);
		assertTrue(closesWhenRecreated(replies));

		// Position 1 is the comment row; the detail then counts the one comment and one like sent
		// above.
		list.performItemClick(list.getChildAt(1), 1, 0);
		DongtaiDetailActivity detail = follow(replies, DongtaiDetailActivity.class);
		waitForText(detail, "周末一起打羽毛球");
		waitForText(detail, "评论 1");
		assertTrue(texts(detail).contains("赞 1"));
	}
}
