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
}
