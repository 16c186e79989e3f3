/*
 * Checks the 聊天 tab against the messages the backend keeps for a newly signed-up player. Tapping
 * the first message shows its text in a dialog, hides its unread dot and marks it read on the
 * server. A long press followed by 删除 removes it. kept is the server's own live list, so its
 * changes can be asserted directly.
 */
package cm.cheer.hula.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.PeopleData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The 聊天 tab: the user's messages; a tap marks one read and shows it, 删除 deletes it. */
public class ChatTest extends AccountScreens {
	@Test
	public void listReadAndDeleteMessages() {
		signUp("13800000050", "聊天的人");
		String me = logIn("13800000050").playerId;
		// A new player starts with two messages on the server.
		List<JSONObject> kept = PeopleData.of(server).messages.get(me);
		assertEquals(2, kept.size());

		HomeActivity home = launch(HomeActivity.class, null);
		click(home, R.id.navi_chat);
		ListView list = (ListView) home.findViewById(R.id.chatList);
		waitFor("messages listed", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("完善资料", label(row, R.id.chat_text));
		assertEquals("呼拉圈", label(row, R.id.chat_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_unread).getVisibility());

		// This invokes the item click listener with position 0 and id 0, as a tap on the first row
		// would.
		list.performItemClick(row, 0, 0);
		assertEquals("完善你的个人资料和喜欢的运动，让更多玩伴找到你。",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.chat_unread).getVisibility());
		// The screen's first row is the server list's second entry, so the list shows them in
		// reverse order; the other message must stay unread.
		waitFor("read on the server", () -> kept.get(1).optInt("IsRead") == 1);
		assertEquals(0, kept.get(0).optInt("IsRead"));

		// The listener is called directly, and the action sheet it opens is then the latest
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		Dialog sheet = ShadowDialog.getLatestDialog();
		clickText(sheet.getWindow().getDecorView(), "删除");
		waitFor("deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, kept.size());
		assertEquals("欢迎加入呼拉圈", kept.get(0).optString("Title"));
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("欢迎加入呼拉圈"));
	}

	/**
	 * The whole view tree is walked, and every TextView whose text equals the given text exactly
	 * is clicked, not just the first one found.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				clickText(g.getChildAt(i), text);
			}
		}
	}
}
