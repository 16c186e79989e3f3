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
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.PlayerInterface;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** 查找 and 通讯录 of FindPlayerActivity. */
public class FindPlayerTest extends PlayerTestBase {

	@Test
	public void searchByConditionsListsMatchedPlayers() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		logIn(B);
		update("Gender", "Male", "Birthday", "1995-05-05", "FavoriteSports", "篮球");
		LocationInfo home = new LocationInfo();
		home.kind = "current";
		PlayerInterface.getDefault_2().PlayerUpdateLocation(id(B), home);
		waitFor("B's profile", () -> player(B).has("CurrentLocation") && player(B).optString("Gender").equals("Male"));
		logIn(C);
		update("Gender", "Female");
		waitFor("C's gender", () -> player(C).optString("Gender").equals("Female"));
		logIn(A);

		FindPlayerActivity find = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		ListView conditions = (ListView) find.findViewById(R.id.condition_list);
		waitFor("conditions", () -> conditions.getAdapter() != null);
		row(conditions, "性别");
		pick(0);
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
		row(conditions, "年龄范围");
		pick(age - 2, age + 1);
		row(conditions, "所在地");
		pick(city("浙江", "杭州"));
		row(conditions, "运动偏好");
		waitFor("sports screen", () -> Shadows.shadowOf(find).peekNextStartedActivity() != null);
		Intent toSports = Shadows.shadowOf(find).peekNextStartedActivity();
		SelectSportActivity sports = follow(find, SelectSportActivity.class);
		ListView sportList = (ListView) sports.findViewById(R.id.sportListView);
		row(sportList, "篮球");
		titleRight(sports);
		Shadows.shadowOf(find).receiveResult(toSports, Shadows.shadowOf(sports).getResultCode(),
				Shadows.shadowOf(sports).getResultIntent());
		assertTrue(rows(conditions).toString(), rows(conditions).stream().anyMatch(r -> r.contains("篮球")));

		find.findViewById(R.id.find_btn).performClick();
		PlayerListActivity list = follow(find, PlayerListActivity.class);
		PlayerListView players = (PlayerListView) list.findViewById(R.id.listView);
		waitFor("search result", () -> names(players).contains("李四"));
		assertEquals(Arrays.asList("李四"), names(players));

		// a name, and 不限 after 男: the gender condition is dropped again
		find.findViewById(R.id.clear_btn).performClick();
		((EditText) conditions.getAdapter().getView(0, null, conditions).findViewById(R.id.item_editor)).setText("王");
		row(conditions, "性别");
		pick(0);
		row(conditions, "性别");
		pick(2);
		assertTrue(rows(conditions).stream().anyMatch(r -> r.contains("不限")));
		find.findViewById(R.id.find_btn).performClick();
		PlayerListActivity all = follow(find, PlayerListActivity.class);
		PlayerListView allPlayers = (PlayerListView) all.findViewById(R.id.listView);
		waitFor("named players", () -> names(allPlayers).contains("王五"));
		assertEquals(Arrays.asList("王五"), names(allPlayers));
	}

	/** The device's phone book: a stand-in for the contacts provider, answering Phone rows. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "老李", "+86 138-0000-0002", "lao li", 7, 0L, "k7"});
			c.addRow(new Object[] {2, "老李", "13800000003", "lao li", 7, 0L, "k7"});
			c.addRow(new Object[] {3, "路人", "13999999999", "lu ren", 8, 0L, "k8"});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneBookFindsRegisteredPlayers() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		logIn(A);
		FindPlayerActivity find = launch(FindPlayerActivity.class, new Intent(app(), FindPlayerActivity.class));
		click(find.findViewById(R.id.player_tab), "通讯录");
		waitFor("phone book", () -> find.findViewById(R.id.contactListView) != null);
		PlayerListView contacts = (PlayerListView) find.findViewById(R.id.contactListView);
		waitFor("phone book players", () -> names(contacts).contains("李四"));
		// one contact, its first number only; an unregistered number finds nobody
		assertEquals(Arrays.asList("李四"), names(contacts));
		contacts.getListView().getAdapter().getView(0, null, contacts.getListView()).findViewById(R.id.opt_btn).performClick();
		SendRequestActivity send = follow(find, SendRequestActivity.class);
		assertTrue(texts(send).contains("李四"));
	}
}
