/*
 * Edits one's own profile through ModifyInfoActivity and checks both what the server stores and
 * what the editor shows when reopened. openEditor reaches the editor the way the home screen does,
 * through PlayerDetailActivity with the logged-in player in IntentData. It stores the screen and
 * its list in fields that every later helper uses, so it must run before any edit. kept flattens
 * stored player JSON into one space-joined string of chosen keys. One test covers plain fields,
 * privacy and favourite sports; the other adds and then edits achievement, school, work and
 * contact entries.
 */
package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.PlayerInterface;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 编辑 on one's own profile: ModifyInfoActivity and its editors. */
public class ModifyInfoTest extends PlayerTestBase {
	/**
	 * Replaced by each openEditor call, so edits after a reopen go to the newest screen.
	 */
	private ModifyInfoActivity modify;
	private ListView list;

	/** Opens one's own profile as MineFragment does, then 编辑; returns what the list shows. */
	private String openEditor() {
		// PlayerDetailActivity takes the player to show from dataObject, so the slot is filled
		// before launch.
		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
		PlayerDetailActivity detail = launch(PlayerDetailActivity.class, new Intent(app(), PlayerDetailActivity.class));
		// A non-empty lastTextView means the profile has loaded, so clicking 编辑 is only safe after
		// it.
		waitFor("profile", () -> ((TextView) detail.findViewById(R.id.lastTextView)).getText().length() > 0);
		detail.findViewById(R.id.optBtn1).performClick();
		modify = follow(detail, ModifyInfoActivity.class);
		list = (ListView) modify.findViewById(R.id.modifyListView);
		// The rows come back as one string so callers can search it for shown values.
		return rows(list).toString();
	}

	/** The values the server keeps under the keys, in objects and lists of objects, joined. */
	private static String kept(Object o, String... keys) {
		StringBuilder out = new StringBuilder();
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				out.append(kept(((JSONArray) o).opt(i), keys));
			}
		}
		for (String k : keys) {
			if (o instanceof JSONObject && ((JSONObject) o).has(k)) {
				Object v = ((JSONObject) o).opt(k);
				out.append(v instanceof JSONObject || v instanceof JSONArray ? kept(v, keys) : v + " ");
			}
		}
		return out.toString();
	}

	/**
	 * Adds a sport through the 喜爱的项目 row's add button, picking it by name in SelectSportActivity.
	 */
	private void sport(String name) {
		edit(modify, () -> rowButton(list, "喜爱的项目", R.id.addBtn), SelectSportActivity.class,
				s -> row((ListView) s.findViewById(R.id.sportListView), name));
	}

	@Test
	public void fieldsAndTheirPrivacyAreKeptAndShownAgain() {
		// Sports are named from this loaded list, so it has to be fetched before the sport rows
		// are edited.
		HouseInterface.getDefault_2().GetAllSports(); // the sport list PlayerInfo names sports from
		waitFor("sports", () -> HouseInterface.getDefault_2().allSportAry != null);
		signUp(A, "张三");
		logIn(A);
		openEditor();
		edit(modify, () -> row(list, "昵称"), NameInputActivity.class, n -> type(n, R.id.nickNameEditor, "三哥"));
		edit(modify, () -> row(list, "出生日期"), BirthdayActivity.class, b -> {
			row((ListView) b.findViewById(R.id.listView), "出生日期");
			pickDate(1995, 5, 5);
		});
		row(list, "所在地");
		pick(city("浙江", "杭州"));
		row(list, "出生地");
		pick(city("浙江", "宁波"));
		rowButton(list, "性别", R.id.rightBtn); // privacy 玩伴, kept when the gender changes
		pick(1);
		row(list, "性别");
		pick(1);
		row(list, "血型");
		pick(3);
		rowButton(list, "自我介绍", R.id.rightBtn); // privacy 玩伴, kept by the text's editor
		pick(1);
		edit(modify, () -> row(list, "自我介绍"), OneEditorActivity.class, o -> type(o, R.id.introduceEditor, "爱打篮球"));
		edit(modify, () -> row(list, "身高"), TwoEditorActivity.class, t -> {
			type(t, R.id.firstEditor, "");
			type(t, R.id.secondEditor, "70");
			titleRight(t); // an empty height is refused, not parsed
			assertEquals("请填写完整的信息内容", ShadowToast.getTextOfLatestToast());
			type(t, R.id.firstEditor, "180");
		});
		sport("篮球");
		rowButton(list, "篮球", R.id.rightBtn); // privacy 仅限自己, kept when a sport is added
		pick(2);
		sport("游泳");

		// FavoriteSports is written last, so once it reads "篮球、游泳" the earlier edits are also
		// expected to be stored.
		waitFor("kept", () -> player(A).optString("FavoriteSports").equals("篮球、游泳"));
		// Values appear in the order of the keys passed; the birthday is stored with a time of day
		// and height and weight as decimals.
		assertEquals("三哥 1995-05-05 00:00:00 Female O 爱打篮球 180.0 70.0 杭州市 宁波市 ", kept(player(A), "NickName", "Birthday", "Gender",
				"BloodType", "AboutMe", "Height", "Weight", "CurrentLocation", "HometownLocation", "City"));
		// The replace removes every field whose privacy is Open, leaving only the three whose
		// privacy was changed.
		assertEquals("gender Ply aboutme Ply favoritesports Owner ", kept(player(A).opt("PrivacyTableList"), "Fieldkey", "PrivacyCode")
				.replaceAll("\\w+ Open ", ""));

		String shown = openEditor();
		Calendar now = Calendar.getInstance();
		// Worked value: 5 May is day 125 of a common year (31+28+31+30+5), so before that day the
		// birthday has not come and one year is taken off.
		int age = now.get(Calendar.YEAR) - 1995 - (now.get(Calendar.DAY_OF_YEAR) < 125 ? 1 : 0);
		// 猪 and 金牛座 are the Chinese zodiac animal and star sign that follow from 1995-05-05; the
		// other strings are the stored values with their units.
		for (String s : new String[] {"三哥", "1995年05月05日", age + "岁", "猪", "金牛座", "杭州市", "宁波市", "女", "O", "爱打篮球", "180.0厘米",
				"70.0公斤", "篮球", "游泳"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
	}

	@Test
	public void achievementSchoolJobAndContactAreAddedAndEdited() {
		signUp(A, "张三");
		logIn(A);
		openEditor();
		// The add button opens AddMenuActivity, and the menu row chosen there decides which kind
		// of entry the TwoEditorActivity creates.
		edit(modify, () -> rowButton(list, "运动成就", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "最好成绩"), TwoEditorActivity.class, t -> {
					type(t, R.id.firstEditor, "百米");
					type(t, R.id.secondEditor, "11秒");
				}));
		edit(modify, () -> rowButton(list, "运动成就", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "榜单排名"), TwoEditorActivity.class, t -> {
					type(t, R.id.firstEditor, "全国排名");
					type(t, R.id.secondEditor, "第8名");
				}));
		edit(modify, () -> rowButton(list, "学校", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "初中"), SchoolActivity.class, t -> {
					type(t, R.id.nameEditor, "杭州二中");
					t.findViewById(R.id.startItemView).performClick();
					pickDate(2008, 9, 1);
					t.findViewById(R.id.endItemView).performClick();
					pickDate(2011, 7, 1);
				}));
		edit(modify, () -> rowButton(list, "工作", R.id.addBtn), WorkActivity.class, t -> {
			type(t, R.id.nameEditor, "呼拉");
			t.findViewById(R.id.startItemView).performClick();
			pickDate(2015, 3, 2);
		});
		edit(modify, () -> rowButton(list, "联系方式", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "电话"), NewContactActivity.class, c -> {
					// The contact's label is chosen in ContactTypeActivity before the number is
					// typed.
					edit(c, () -> c.findViewById(R.id.labelItemView).performClick(), ContactTypeActivity.class,
							t -> row((ListView) t.findViewById(R.id.typeListView), "手机"));
					type(c, R.id.contactEditor, "13800000001");
				}));
		// Waits until the last added entry is stored before reopening, so the editor lists every
		// new entry.
		waitFor("added", () -> player(A).optJSONArray("ContactList").length() == 1);

		assertTrue(openEditor().contains("杭州二中"));
		// Existing entries are opened by tapping the row that shows their value.
		edit(modify, () -> row(list, "百米"), TwoEditorActivity.class, t -> type(t, R.id.secondEditor, "10秒9"));
		edit(modify, () -> row(list, "全国排名"), TwoEditorActivity.class, t -> {
			// The editor opens filled with the stored value.
			assertEquals("第8名", ((TextView) t.findViewById(R.id.secondEditor)).getText().toString());
			type(t, R.id.secondEditor, "第7名");
		});
		edit(modify, () -> row(list, "杭州二中"), SchoolActivity.class, t -> type(t, R.id.majorEditor, "理科"));
		edit(modify, () -> row(list, "呼拉"), WorkActivity.class, t -> type(t, R.id.positionEditor, "架构师"));
		edit(modify, () -> row(list, "13800000001"), NewContactActivity.class, c -> type(c, R.id.contactEditor, "13800000009"));
		String[] keys = {"SportAchievementList", "SchoolList", "WorkPlaceList", "ContactList", "Name", "Rank", "SchoolType", "Major",
				"StartYear", "GraduationYear", "CompanyName", "Position", "StartDate", "Txt"};
		waitFor("edited", () -> kept(player(A), keys).contains("13800000009"));
		// School years are stored as bare years, while the work start date is stored with a time
		// of day.
		assertEquals("百米 10秒9 第7名 杭州二中 Junior 理科 2008 2011 呼拉 架构师 2015/03/02 0:00:00 手机 13800000009 ", kept(player(A), keys));
		String shown = openEditor();
		// The school and work rows show the end year or the start month over the detail, on two
		// lines.
		for (String s : new String[] {"百米", "10秒9", "全国排名", "第7名", "杭州二中", "2011\n理科", "呼拉", "2015-03\n架构师", "手机", "13800000009"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
	}
}
