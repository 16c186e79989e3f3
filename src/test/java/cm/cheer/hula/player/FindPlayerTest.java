/*
 * Tests the four tabs of FindPlayerActivity against the users signUpAll creates. The condition
 * search sets gender, age range, city and sport through pickers and the sport screen, then opens
 * PlayerListActivity with the matches. The phone-book test registers a content provider under the
 * contacts authority, so the 通讯录 tab sees three phone rows and must turn them into one player. The
 * request test sends, recalls, resends from another account and accepts a friend request, checking
 * the section headers and row buttons on each tab.
 */
package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.PlayerInterface;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FindPlayerActivity's tabs: 查找, 通讯录, 请求, 已发出 (with SendRequestActivity). */
public class FindPlayerTest extends PlayerTestBase {

	/**
	 * Each call launches a new screen, so its lists reflect whoever is logged in at that moment.
	 */
	private static FindPlayerActivity find() {
		return launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
	}

	/**
	 * Clicks the tab by its label inside the tab bar, then waits until the list view with the
	 * given id exists before returning it.
	 */
	private static PlayerListView tab(FindPlayerActivity find, String tab, int list) {
		click(find.findViewById(R.id.player_tab), tab);
		waitFor(tab, () -> find.findViewById(list) != null);
		return (PlayerListView) find.findViewById(list);
	}

	private static PlayerListView search(FindPlayerActivity find) {
		find.findViewById(R.id.find_btn).performClick();
		// The returned list belongs to the PlayerListActivity that find_btn starts, not to the
		// find screen itself.
		return (PlayerListView) follow(find, PlayerListActivity.class).findViewById(R.id.listView);
	}

	@Test
	public void searchByConditionsListsMatchedPlayers() {
		signUpAll();
		logIn(B);
		// B is made to meet every condition picked below (male, born 1995, 篮球, a current
		// location), while C is set female so the gender condition leaves C out.
		update("Gender", "Male", "Birthday", "1995-05-05", "FavoriteSports", "篮球");
		LocationInfo home = new LocationInfo(); // 杭州市
		home.kind = "current";
		PlayerInterface.getDefault_2().PlayerUpdateLocation(id(B), home);
		waitFor("B's profile", () -> player(B).has("CurrentLocation") && player(B).optString("Gender").equals("Male"));
		logIn(C);
		update("Gender", "Female");
		waitFor("C's gender", () -> player(C).optString("Gender").equals("Female"));
		logIn(A);

		FindPlayerActivity find = find();
		ListView conditions = (ListView) find.findViewById(R.id.condition_list);
		row(conditions, "性别");
		pick(0);
		// The age comes from the year alone, so the bounds picked below run two under and one over
		// it, which covers B whether or not the birthday has passed this year.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
		row(conditions, "年龄范围");
		pick(age - 2, age + 1);
		row(conditions, "所在地");
		pick(city("浙江", "杭州"));
		edit(find, () -> row(conditions, "运动偏好"), SelectSportActivity.class, s -> row((ListView) s.findViewById(R.id.sportListView), "篮球"));
		// The chosen sport appears as the 运动偏好 row's value.
		assertTrue(rows(conditions).toString().contains("[运动偏好, 篮球]"));
		PlayerListView found = search(find);
		waitFor("search result", () -> names(found).equals(Arrays.asList("李四")));

		// a name, and 不限 after 男: the gender condition is dropped again
		find.findViewById(R.id.clear_btn).performClick();
		// Row 0 of the condition list is the name field; "王" narrows the search by name.
		type(conditions, 0, "王");
		row(conditions, "性别");
		pick(0);
		row(conditions, "性别");
		// Without dropping the 男 pick, 王五, who was set female above, would not match the name
		// search.
		pick(2);
		assertTrue(rows(conditions).toString().contains("[性别, 不限]"));
		PlayerListView named = search(find);
		waitFor("named players", () -> names(named).equals(Arrays.asList("王五")));
	}

	/** The device's phone book: a stand-in for the contacts provider, answering Phone rows. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor follows whatever projection the app asks for, so the seven values of each
			// row must line up with that projection's column order. The first two rows share
			// contact id 7 with two numbers, one written with country code, spaces and dashes; the
			// test expects only 李四 from all three rows.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "老李", "+86 138-0000-0002", "lao li", 7, 0L, "k7"});
			c.addRow(new Object[] {2, "老李", "13800000003", "lao li", 7, 0L, "k7"}); // his second number
			c.addRow(new Object[] {3, "路人", "13999999999", "lu ren", 8, 0L, "k8"});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void phoneBookFindsRegisteredPlayers() {
		// Registered under ContactsContract.AUTHORITY, so the app's contact queries reach
		// PhoneBook's query.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		signUpAll();
		logIn(A);
		FindPlayerActivity find = find();
		PlayerListView contacts = tab(find, "通讯录", R.id.contactListView);
		waitFor("phone book players", () -> names(contacts).equals(Arrays.asList("李四")));
		// The row's button opens SendRequestActivity for that player, which must show the name.
		rowButton(contacts, "李四");
		assertTrue(texts(follow(find, SendRequestActivity.class)).contains("李四"));
	}

	@Test
	public void sendRecallAndAcceptRequests() {
		signUpAll();
		logIn(A);
		FindPlayerActivity find = find();
		PlayerListView sent = tab(find, "已发出", R.id.contactListView);
		// names includes the section headers: with nothing sent, the sent tab shows "无发送请求" and
		// then suggested players.
		waitFor("may know", () -> names(sent).equals(Arrays.asList("发出的加玩伴请求", "无发送请求", "你可能认识的玩家", "李四", "王五")));
		rowButton(sent, "李四");
		SendRequestActivity send = follow(find, SendRequestActivity.class);
		type(send, R.id.textEditor, "一起打球");
		titleRight(send);
		// After sending, 李四 moves from the suggestions into the sent section, and that row carries
		// a 撤回 button.
		waitFor("sent list", () -> names(sent).equals(Arrays.asList("发出的加玩伴请求", "李四", "你可能认识的玩家", "王五")));
		assertTrue(rows(sent).get(1).contains("撤回"));
		rowButton(sent, "撤回");
		waitFor("recalled", () -> names(sent).contains("无发送请求"));
		logIn(B);
		PlayerListView none = tab(find(), "请求", R.id.contactListView);
		// B sees no request because A's was recalled before B logged in.
		waitFor("nothing received", () -> names(none).contains("无加玩伴请求"));

		logIn(C);
		FindPlayerActivity findC = find();
		rowButton(tab(findC, "请求", R.id.contactListView), "李四");
		SendRequestActivity sendC = follow(findC, SendRequestActivity.class);
		// The wait holds until the FriendRequest server action has finished, so B's 请求 tab can
		// show it.
		awaiting(() -> titleRight(sendC), "FriendRequest");
		logIn(B);
		PlayerListView received = tab(find(), "请求", R.id.contactListView);
		waitFor("received", () -> names(received).contains("王五"));
		assertTrue(rows(received).get(1).contains("接受"));
		// Accepting empties the received section and makes 王五 the only friend of the logged-in B.
		rowButton(received, "接受");
		waitFor("accepted", () -> names(received).contains("无加玩伴请求"));
		assertEquals(Arrays.asList("王五"), myFriends());
	}
}
