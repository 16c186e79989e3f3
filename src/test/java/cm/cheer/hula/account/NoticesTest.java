/*
 * Checks the notices the server makes for a recipient when other users act. A friend's acceptance
 * and a new friend request raise the 我的 badge and the 通知提醒 count, and opening each notice in
 * MyNotifyActivity opens a page and deletes that notice on the server. A second test posts a 动态,
 * has another user like it, and follows the 动态 badge and the new-replies row to
 * DongtaiReplyListActivity. Replies lets a test wait on the app's own calls, while
 * PeopleData.of(server).notices reads the server's state directly.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.PeopleData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.MyNotifyActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.DongtaiReplyListActivity;
import cm.cheer.hula.player.FindPlayerActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Notices made on the server when another user acts: the 我的 badge and 通知提醒 (open, delete), and
 * the 动态 badge with its reply list.
 */
public class NoticesTest extends AccountScreens {
	/**
	 * Event bus subscriber: seen gathers every ResultInfo delivered on the main thread, and failed
	 * gathers each subscriber that threw while handling an event.
	 */
	public static class Replies {
		final List<ResultInfo> seen = new ArrayList<ResultInfo>();

		final List<Object> failed = new ArrayList<Object>();

		public void onEventMainThread(ResultInfo r) {
			seen.add(r);
		}

		public void onEvent(SubscriberExceptionEvent e) {
			failed.add(e.causingSubscriber);
		}

		/**
		 * The first seen result with the action is returned, so seen must be cleared before the
		 * same action is awaited again.
		 */
		ResultInfo await(String action) {
			waitFor(action, () -> seen.stream().anyMatch(r -> action.equals(r.action)));
			return seen.stream().filter(r -> action.equals(r.action)).findFirst().get();
		}
	}

	private final Replies replies = new Replies();

	/**
	 * Logs in as the sender, which changes the login player, sends a friend request to toId and
	 * returns the sender's id.
	 */
	private String befriend(String fromPhone, String toId) {
		String from = logIn(fromPhone).playerId;
		FriendRequestInfo req = new FriendRequestInfo();
		req.fromPlayerId = from;
		req.toPlayerId = toId;
		// Clearing seen makes await return this request's reply rather than an earlier one.
		replies.seen.clear();
		FriendInterface.getDefault_2().FriendRequest(req);
		replies.await("FriendRequest");
		return from;
	}

	private List<JSONObject> notices(String id) {
		return PeopleData.of(server).notices.get(id);
	}

	@Test
	public void mineBadgeAndNoticeList() {
		// Registered before the sign-ups, so replies to every later call are collected.
		EventBus.getDefault().register(replies);
		signUp("13800000040", "收件人");
		signUp("13800000041", "小李");
		signUp("13800000042", "小王");
		String wang = logIn("13800000042").playerId;
		String me = befriend("13800000040", wang);
		// 小王 asks back, which accepts mine: a notice that opens his page; 小李 asks: a request notice
		befriend("13800000042", me);
		befriend("13800000041", me);
		logIn("13800000040");
		// The recipient has two notices: 小王's acceptance and 小李's request.
		assertEquals(2, notices(me).size());

		HomeActivity home = launch(HomeActivity.class, null);
		ListView mine = mine(home);
		waitFor("我的 badge", () -> home.findViewById(R.id.unread_mine).getVisibility() == View.VISIBLE);
		// the count asked on resume may come before the tab exists; the tab asks again when opened
		waitFor("通知提醒 count", () -> !label(mine.getAdapter().getView(rowOf(mine, "通知提醒"), null, mine), R.id.unreadTextView).isEmpty());
		View row = mine.getAdapter().getView(rowOf(mine, "通知提醒"), null, mine);
		assertEquals("2", label(row, R.id.unreadTextView));

		clickRow(mine, "通知提醒");
		MyNotifyActivity list = follow(home, MyNotifyActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		waitFor("notices listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// 小李's request is listed before 小王's acceptance.
		assertEquals("小李 请求加你为玩伴", label(rows.getAdapter().getView(0, null, rows), R.id.titleView));
		assertEquals("小王 同意了你的玩伴请求", label(rows.getAdapter().getView(1, null, rows), R.id.titleView));

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// peek leaves the intent in place, so follow below can still take it; the request notice
		// opens FindPlayerActivity with the int extra "index" set to 2.
		Intent opened = Shadows.shadowOf(list).peekNextStartedActivity();
		assertEquals(2, opened.getIntExtra("index", 0));
		follow(list, FindPlayerActivity.class);
		// Opening a notice deletes it on the server; the one left is the acceptance, with UrlKind
		// "Ply".
		waitFor("notice deleted", () -> notices(me).size() == 1);
		assertEquals("Ply", notices(me).get(0).optString("UrlKind"));
		// The 我的 count follows the deletion without the tab being reopened.
		waitFor("通知提醒 count follows", () -> "1".equals(label(mine.getAdapter().getView(rowOf(mine, "通知提醒"), null, mine), R.id.unreadTextView)));

		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The acceptance notice opens PlayerDetailActivity.
		follow(list, PlayerDetailActivity.class);
		waitFor("notice deleted", () -> notices(me).isEmpty());
		waitFor("我的 badge gone", () -> home.findViewById(R.id.unread_mine).getVisibility() == View.GONE);
		// failed must not contain the notice list activity, meaning it handled every event without
		// throwing.
		assertTrue("the list took every event", replies.failed.stream().noneMatch(o -> o == list));
	}

	@Test
	public void feedBadgeOpensReplies() {
		EventBus.getDefault().register(replies);
		signUp("13800000043", "作者");
		signUp("13800000044", "点赞人");
		String me = logIn("13800000043").playerId;
		DongtaiInfo post = new DongtaiInfo();
		((DongtaiContent) post.content).textContent = "今天打球";
		DongtaiInterface.getDefault_2().PostDongtai(post, false);
		// The reply's uid is the id of the new post.
		String postId = replies.await("PostDongtai").uid;
		String fan = logIn("13800000044").playerId;
		DongtaiInterface.getDefault_2().AddFavorite(fan, postId);
		replies.await("AddFavorite");
		// Logging back in as the author makes HomeActivity show the author's badge.
		logIn("13800000043");

		HomeActivity home = launch(HomeActivity.class, null);
		TextView badge = (TextView) home.findViewById(R.id.unread_dongtai);
		waitFor("动态 badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		waitFor("new replies row", () -> home.findViewById(R.id.unreadBtn) != null);
		assertEquals("1条新消息", label(home.getWindow().getDecorView(), R.id.unreadBtn));
		home.findViewById(R.id.unreadBtn).performClick();
		// The badge hides as soon as the row is tapped, before the reply list opens.
		assertEquals(View.GONE, badge.getVisibility());
		DongtaiReplyListActivity replyList = follow(home, DongtaiReplyListActivity.class);
		waitForText(replyList, "点赞人");
		// Opening the reply list deletes the post's notices on the server.
		waitFor("post notices deleted", () -> notices(me).isEmpty());
	}
}
