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
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;

/** 编辑 on one's own profile: ModifyInfoActivity and its editors. */
public class ModifyInfoTest extends PlayerTestBase {
	private ModifyInfoActivity modify;
	private ListView list;

	/** Opens one's own profile as MineFragment does, then 编辑. */
	private void openEditor() {
		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
		PlayerDetailActivity detail = launch(PlayerDetailActivity.class, new Intent(app(), PlayerDetailActivity.class));
		waitFor("profile", () -> ((TextView) detail.findViewById(R.id.lastTextView)).getText().length() > 0);
		detail.findViewById(R.id.optBtn1).performClick();
		modify = follow(detail, ModifyInfoActivity.class);
		list = (ListView) modify.findViewById(R.id.modifyListView);
	}

	private String shown() {
		return rows(list).toString();
	}

	private String privacy(String key) {
		for (JSONObject p : PlayerTestBase.list(player(A).optJSONArray("PrivacyTableList"))) {
			if (p.optString("Fieldkey").equals(key)) {
				return p.optString("PrivacyCode");
			}
		}
		return null;
	}

	private void sport(String name) {
		edit(modify, () -> rowButton(list, "喜爱的项目", R.id.addBtn), SelectSportActivity.class,
				s -> row((ListView) s.findViewById(R.id.sportListView), name));
	}

	@Test
	public void fieldsAndTheirPrivacyAreKeptAndShownAgain() throws Exception {
		HouseInterface.getDefault_2().GetAllSports(); // the sport list PlayerInfo names sports from
		waitFor("sports", () -> HouseInterface.getDefault_2().allSportAry != null);
		signUp(A, "张三");
		logIn(A);
		openEditor();
		edit(modify, () -> row(list, "昵称"), NameInputActivity.class, n -> {
			type(n, R.id.firstNameEditor, "张");
			type(n, R.id.nickNameEditor, "三哥");
		});
		edit(modify, () -> row(list, "出生日期"), BirthdayActivity.class, b -> {
			row((ListView) b.findViewById(R.id.listView), "出生日期");
			pickDate(1995, 5, 5);
		});
		row(list, "所在地");
		pick(city("浙江", "杭州"));
		row(list, "出生地");
		pick(city("浙江", "宁波"));
		row(list, "情感状况");
		pick(2);
		rowButton(list, "性别", R.id.rightBtn);
		pick(1);
		row(list, "性别");
		pick(1);
		row(list, "血型");
		pick(3);
		rowButton(list, "自我介绍", R.id.rightBtn);
		pick(1);
		edit(modify, () -> row(list, "自我介绍"), OneEditorActivity.class, o -> type(o, R.id.introduceEditor, "爱打篮球"));
		edit(modify, () -> row(list, "喜欢的明星"), OneEditorActivity.class, o -> type(o, R.id.introduceEditor, "姚明"));
		edit(modify, () -> row(list, "喜欢的团队"), OneEditorActivity.class, o -> type(o, R.id.introduceEditor, "火箭"));
		edit(modify, () -> row(list, "身高"), TwoEditorActivity.class, t -> {
			type(t, R.id.firstEditor, "180");
			type(t, R.id.secondEditor, "70");
		});
		sport("篮球");
		rowButton(list, "篮球", R.id.rightBtn);
		pick(2);
		sport("足球");

		waitFor("kept", () -> player(A).optString("FavoriteSports").equals("篮球、足球") && "Ply".equals(privacy("aboutme")));
		JSONObject p = player(A);
		assertEquals("张 三哥 1995-05-05 00:00:00 Female 单身 O 爱打篮球 姚明 火箭 180.0 70.0",
				String.join(" ", p.optString("FirstName"), p.optString("NickName"), p.optString("Birthday"), p.optString("Gender"),
						p.optString("Marriage"), p.optString("BloodType"), p.optString("AboutMe"), p.optString("FavoriteStars"),
						p.optString("FavoriteTeams"), "" + p.optDouble("Height"), "" + p.optDouble("Weight")));
		assertEquals("杭州市 宁波市", p.getJSONObject("CurrentLocation").optString("City") + " " + p.getJSONObject("HometownLocation").optString("City"));
		assertEquals("Ply Owner", privacy("gender") + " " + privacy("favoritesports"));

		openEditor();
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - 1995 - (now.before(new GregorianCalendar(now.get(Calendar.YEAR), 4, 5)) ? 1 : 0);
		for (String s : new String[] {"张", "三哥", "1995年05月05日", age + "岁", "猪", "金牛座", "杭州市", "宁波市", "单身", "女", "O",
				"爱打篮球", "姚明", "火箭", "180.0厘米", "70.0公斤", "篮球", "足球"}) {
			assertTrue(s + " in " + shown(), shown().contains(s));
		}
	}

	private String items() {
		JSONObject p = player(A);
		StringBuilder out = new StringBuilder();
		for (String k : new String[] {"SportAchievementList", "SchoolList", "WorkPlaceList", "ContactList"}) {
			for (JSONObject o : PlayerTestBase.list(p.optJSONArray(k))) {
				for (String f : new String[] {"Name", "ScoreInf", "Rank", "SchoolType", "Major", "StartYear", "GraduationYear", "CompanyName",
						"Position", "StartDate", "Txt", "PrivacyCode"}) {
					if (o.has(f)) {
						out.append(o.opt(f)).append(' ');
					}
				}
			}
		}
		return out.toString().trim();
	}

	@Test
	public void achievementSchoolJobAndContactAreAddedAndEdited() throws Exception {
		signUp(A, "张三");
		logIn(A);
		openEditor();
		edit(modify, () -> rowButton(list, "运动成就", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "最好成绩"), TwoEditorActivity.class, t -> {
					type(t, R.id.firstEditor, "百米");
					type(t, R.id.secondEditor, "11秒");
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
			type(t, R.id.positionEditor, "工程师");
			t.findViewById(R.id.startItemView).performClick();
			pickDate(2015, 3, 2);
		});
		edit(modify, () -> rowButton(list, "联系方式", R.id.addBtn), AddMenuActivity.class,
				m -> edit(m, () -> row((ListView) m.findViewById(R.id.menuList), "电话"), NewContactActivity.class, c -> {
					edit(c, () -> c.findViewById(R.id.labelItemView).performClick(), ContactTypeActivity.class,
							t -> row((ListView) t.findViewById(R.id.typeListView), "手机"));
					type(c, R.id.contactEditor, "13800000001");
				}));
		waitFor("added", () -> PlayerTestBase.list(player(A).optJSONArray("ContactList")).size() == 1);
		assertTrue(shown().contains("杭州二中"));

		openEditor();
		edit(modify, () -> row(list, "百米"), TwoEditorActivity.class, t -> type(t, R.id.secondEditor, "10秒9"));
		edit(modify, () -> row(list, "杭州二中"), SchoolActivity.class, t -> type(t, R.id.majorEditor, "理科"));
		edit(modify, () -> row(list, "呼拉"), WorkActivity.class, t -> type(t, R.id.positionEditor, "架构师"));
		edit(modify, () -> row(list, "13800000001"), NewContactActivity.class, c -> type(c, R.id.contactEditor, "13800000009"));
		waitFor("edited", () -> items().contains("13800000009"));
		assertEquals("百米 10秒9 Open 杭州二中 Junior 理科 2008 2011 Open 呼拉 架构师 2015/03/02 0:00:00 Open 手机 13800000009 Open", items());
		openEditor();
		for (String s : new String[] {"百米", "10秒9", "杭州二中", "2011\n理科", "呼拉", "2015-03\n架构师", "手机", "13800000009"}) {
			assertTrue(s + " in " + shown(), shown().contains(s.replace("\\n", "\n")));
		}
	}
}
