/*
 * Drives the post detail screen against the test server. One player posts and a second forwards
 * the post. The second player then opens the detail by id and checks the header, the counts and
 * the forward tab, comments through the bottom button, and likes and unlikes it, checking both the
 * tab label and the server's record. Finally the author reopens the detail and replies by tapping
 * the comment row, and the reply must name the commenter as its related object. open() waits for
 * the comment label, and send() fills whichever dialog was shown last.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import backend.ContentData;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.PlayerInfo;

/** Post detail (DongtaiDetailActivity by "id"): header and tabs, comment and reply, like and unlike. */
public class DongtaiDetailTest extends PostTestBase {
	/**
	 * "评论 " with its trailing space matches the comment tab label, which appears only once the
	 * counts have loaded.
	 */
	private DongtaiDetailActivity open(String id) {
		Intent intent = new Intent(app(), DongtaiDetailActivity.class).putExtra("id", id);
		DongtaiDetailActivity detail = launch(DongtaiDetailActivity.class, intent);
		waitForText(detail, "评论 ");
		return detail;
	}

	/**
	 * The tab label itself has no click handling; its parent is the clickable tab.
	 */
	private static void tab(DongtaiDetailActivity detail, String label) {
		((View) find(detail.findViewById(R.id.tabContentView), label).getParent()).performClick();
	}

	private void send(String text) {
		// This is the reply dialog the last tap opened; its editor and send button are looked up
		// inside it.
		android.app.Dialog editor = latestDialog();
		((EditText) editor.findViewById(R.id.replyEditor)).setText(text);
		editor.findViewById(R.id.sendBtn).performClick();
	}

	@Test
	public void detailShowsPostAndTabsThenCommentReplyLikeUnlike() throws Exception {
		signUp("13800000001", "阿甲");
		signUp("13800000002", "阿乙");
		PlayerInfo a = logIn("13800000001");
		String id = post("周末一起打羽毛球");
		PlayerInfo b = logIn("13800000002");
		// a forward, as NewDongtaiActivity (type 3) sends it
		Results r = results();
		DongtaiInfo forward = new DongtaiInfo();
		forward.type = "Repost";
		forward.forwardInfo = new DongtaiInfo();
		forward.forwardInfo.dongTaiId = id;
		((DongtaiContent) forward.content).textContent = "转给大家";
		DongtaiInterface.getDefault_2().PostDongtai(forward, false);
		waitFor("forward sent", () -> r.last("PostDongtai") != null);

		DongtaiDetailActivity detail = open(id);
		List<String> shown = texts(detail);
		assertTrue(shown.toString(), shown.contains("阿甲"));
		assertTrue(shown.toString(), shown.contains("周末一起打羽毛球"));
		// At this point the counts read 1 forward, 0 comments and 0 likes.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("动态详情", "转发 1", "评论 0", "赞 0")));
		tab(detail, "转发 1");
		View tabs = detail.findViewById(R.id.tab_content);
		waitFor("forwarder shown", () -> texts(tabs).contains("阿乙"));
		tab(detail, "评论 0");

		// comment through the bottom button
		detail.findViewById(R.id.commentBtn).performClick();
		InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard shows that the comment button has opened the reply dialog with its
		// editor focused, so send() has a dialog to fill.
		waitFor("keyboard opened", () -> Shadows.shadowOf(keyboard).isSoftInputVisible());
		send("算我一个");
		waitForText(detail, "评论 1");
		// Filtered by commenter, the server must hold exactly one comment from b.
		waitFor("comment kept", () -> comments(id, b.playerId).length() == 1);
		assertEquals("算我一个", comments(id, b.playerId).getJSONObject(0).getJSONObject("PostContent").getString("WordContent"));
		waitForText(detail, "算我一个");

		// like, then unlike: the tab follows, the server keeps the liker
		detail.findViewById(R.id.zanBtn).performClick();
		waitForText(detail, "赞 1");
		// playersWhoActed lists the players with a like record, so [b] means one like, made by b.
		waitFor("like kept", () -> ContentData.playersWhoActed(id, "like").equals(Arrays.asList(b.playerId)));
		tab(detail, "赞 1");
		View likers = detail.findViewById(R.id.tab_content);
		waitFor("liker shown", () -> texts(likers).contains("阿乙"));
		detail.findViewById(R.id.zanBtn).performClick();
		waitForText(detail, "赞 0");
		// likers was taken from the open 赞 tab, so the unlike must remove b from it without a tab
		// switch.
		waitFor("liker gone", () -> !texts(likers).contains("阿乙"));
		tab(detail, "评论 1");
		waitFor("like removed", () -> ContentData.playersWhoActed(id, "like").isEmpty());

		// the author replies to the comment from the comment tab
		logIn("13800000001");
		detail = open(id);
		waitForText(detail, "算我一个");
		android.widget.ListView list = (android.widget.ListView) detail.findViewById(R.id.listView);
		// Tapping the first comment row starts a reply to that comment, not a new top-level
		// comment.
		list.performItemClick(list.getChildAt(0), 0, 0);
		send("好的");
		waitForText(detail, "评论 2");
		waitFor("reply kept", () -> comments(id, a.playerId).length() == 1);
		JSONObject reply = comments(id, a.playerId).getJSONObject(0).getJSONObject("PostContent");
		// The reply's first related object is the commenter b, which is what the row renders as
		// 阿甲回复阿乙.
		assertEquals(b.playerId, reply.getJSONArray("PostRelObjects").getJSONObject(0).getString("ObjectId"));
		waitForText(detail, "阿甲回复阿乙");
	}

	/** The comments of the post by one player, as the server keeps them. */
	private JSONArray comments(String id, String by) {
		// Fetches the post as the player "by" sees it and keeps only the SubPost entries whose
		// PlyID is "by". A post with no SubPost array makes all null and throws a
		// NullPointerException.
		JSONArray all = get("post/" + id, by).optJSONArray("SubPost");
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("PlyID").equals(by)) {
				out.put(all.optJSONObject(i));
			}
		}
		return out;
	}
}
