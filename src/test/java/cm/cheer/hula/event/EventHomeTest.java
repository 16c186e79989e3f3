/*
 * Covers the question-and-reply flow on an event's detail screen: one player asks a question on
 * the home tab, and the organiser answers it from the full comment list. Two accounts share one
 * event made by addEvent. Each phase first logs in the acting phone number and then opens a fresh
 * DetailEventActivity through open(). The question text, the asker, the count label and the
 * hour-precise timestamp are checked on the asker's screen. The organiser's reply is checked both
 * in the list row and in the home tab's first-reply slot.
 */
package cm.cheer.hula.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.TabView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The event's home tab (EventHomeFragment) and the full question list (EventCommentFragment, the 评论 button). */
public class EventHomeTest extends EventTestBase {
	/**
	 * Returns only once detailScrollView is shown, so callers can read the detail views right away
	 * instead of polling each one.
	 */
	private static DetailEventActivity open(String eventId) {
		DetailEventActivity detail = launch(DetailEventActivity.class, new Intent().putExtra("id", eventId));
		waitFor("detail shown", () -> detail.findViewById(R.id.detailScrollView).isShown());
		return detail;
	}

	/** Writes into the ReplyEditText shown last and sends. */
	private static void send(String text) {
		// The dialog must already be open: it is the reply editor that the click just before this
		// call brought up, and it is taken as the latest dialog.
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.replyEditor)).setText(text);
		editor.findViewById(R.id.sendBtn).performClick();
	}

	/**
	 * Reads a TextView's text as a String; it throws ClassCastException if the id names some other
	 * kind of view.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void askQuestionAndOrganiserReplies() {
		signUp("13900000031", "组织者");
		signUp("13900000032", "小王");
		logIn("13900000031");
		String id = addEvent("足球友谊赛", 4).eventId;

		// a player sees the organiser and asks a question
		logIn("13900000032");
		DetailEventActivity detail = open(id);
		waitForText(detail, "主办方：组织者");
		// Waiting for the "（0条）" label makes sure the question list has loaded before asking, so
		// the "（1条）" check below reflects the new question.
		waitFor("questions loaded", () -> text(detail, R.id.ask_number).equals("活动咨询（0条）"));
		detail.findViewById(R.id.ask_btn).performClick();
		send("几点开始？");
		waitFor("question shown", () -> text(detail, R.id.event_ask1_text3).equals("几点开始？"));
		assertEquals("小王", text(detail, R.id.event_ask1_text1));
		assertEquals("活动咨询（1条）", text(detail, R.id.ask_number));
		// The pattern cuts the current time to the hour on a 24-hour clock, so the timestamp shown
		// for the question must begin with today's date and hour.
		String hour = new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date());
		assertTrue(text(detail, R.id.event_ask1_text2).startsWith(hour));

		// the organiser replies from the full list (评论)
		logIn("13900000031");
		DetailEventActivity own = open(id);
		own.findViewById(R.id.commentBtn).performClick();
		TabView tabs = (TabView) own.findViewById(R.id.tabContentView);
		// Both conditions must hold: the comment fragment is the current tab, and its adapter has
		// three entries, so that position 1 can then be read as the question row.
		waitFor("comment list", () -> tabs.getCurrentDisplayFragment() instanceof EventCommentFragment
				&& ((ListView) own.findViewById(R.id.evtCommentList)).getAdapter().getCount() == 3);
		ListView list = (ListView) own.findViewById(R.id.evtCommentList);
		// The row is inflated fresh from the adapter instead of taken from the screen, so its
		// texts do not depend on layout.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("几点开始？"));
		// The reply button of that row opens the reply dialog that send() then fills in.
		row.findViewById(R.id.evtReplyBtn).performClick();
		send("下午两点");
		waitFor("reply in the list", () -> texts(list.getAdapter().getView(1, null, list)).stream().anyMatch(t -> t.contains("下午两点")));

		// the home tab shows the question with its first reply, and its time on a 24-hour clock
		waitFor("first reply shown", () -> text(own, R.id.sub1_text2).equals("下午两点"));
		assertEquals("组织者", text(own, R.id.sub1_text1));
	}
}
