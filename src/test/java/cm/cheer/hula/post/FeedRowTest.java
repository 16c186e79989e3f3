package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import backend.ContentData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.server.PlayerInfo;

/** Comment and like on a row of the home feed, and from the post detail opened from that row. */
public class FeedRowTest extends PostTestBase {
	/** The row of the feed showing the text. */
	static View row(android.app.Activity home, String text) {
		ListView list = (ListView) home.findViewById(R.id.dongtailist);
		waitFor("row " + text, () -> rowOf(list, text) != null);
		return rowOf(list, text);
	}

	private static View rowOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.act_zan) != null && texts(child).contains(text)) {
				return child;
			}
		}
		return null;
	}

	private static String count(android.app.Activity home, String text, int id) {
		return ((Button) row(home, text).findViewById(id)).getText().toString();
	}

	private android.app.Dialog lastEditor;

	/** Types into the reply editor the last tap opened (not the one used before) and sends. */
	private void send(String text) {
		waitFor("reply editor", () -> latestDialog() != lastEditor && latestDialog().isShowing());
		lastEditor = latestDialog();
		((EditText) lastEditor.findViewById(R.id.replyEditor)).setText(text);
		lastEditor.findViewById(R.id.sendBtn).performClick();
	}

	@Test
	public void commentAndLikeOnFeedRowAndFromDetail() {
		signUp("13800000011", "阿甲");
		signUp("13800000012", "阿乙");
		logIn("13800000011");
		String id = post("周末一起打羽毛球");
		PlayerInfo b = logIn("13800000012");
		HomeActivity home = launch(HomeActivity.class, null);
		String text = "周末一起打羽毛球";

		row(home, text).findViewById(R.id.act_comment).performClick();
		send("算我一个");
		waitFor("comment shown", () -> texts(row(home, text)).contains("阿乙：算我一个"));
		assertEquals("1", count(home, text, R.id.act_comment));
		waitFor("comment kept", () -> get("post/" + id, b.playerId).optJSONArray("SubPost").length() == 1);

		// each tap waits for the server's answer to reach the app, as a user's next tap would
		Results seen = results();
		row(home, text).findViewById(R.id.act_zan).performClick();
		waitFor("like shown", () -> count(home, text, R.id.act_zan).equals("1"));
		waitFor("like kept", () -> seen.last("AddFavorite") != null && ContentData.playersWhoActed(id, "like").equals(Arrays.asList(b.playerId)));
		row(home, text).findViewById(R.id.act_zan).performClick();
		waitFor("unlike shown", () -> count(home, text, R.id.act_zan).equals("0"));
		waitFor("like removed", () -> seen.last("DeleteFavorite") != null && ContentData.playersWhoActed(id, "like").isEmpty());

		// the row opens the detail; a comment and a like made there reach the feed row
		ListView list = (ListView) home.findViewById(R.id.dongtailist);
		View r = row(home, text);
		list.performItemClick(r, list.indexOfChild(r) + list.getFirstVisiblePosition(), 0);
		DongtaiDetailActivity detail = follow(home, DongtaiDetailActivity.class);
		waitForText(detail, "评论 1");
		detail.findViewById(R.id.commentBtn).performClick();
		send("几点开始");
		detail.findViewById(R.id.zanBtn).performClick();
		waitFor("comment kept", () -> get("post/" + id, b.playerId).optJSONArray("SubPost").length() == 2);
		waitFor("like kept", () -> ContentData.playersWhoActed(id, "like").size() == 1);
		detail.finish();
		waitFor("feed row follows", () -> count(home, text, R.id.act_comment).equals("2") && count(home, text, R.id.act_zan).equals("1"));
		assertTrue(texts(row(home, text)).contains("阿乙：几点开始"));
	}
}
