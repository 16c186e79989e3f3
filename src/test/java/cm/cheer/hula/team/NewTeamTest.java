/*
 * Tests creating a team from the 我的团队 list. The title's right button opens NewTeamActivity, whose
 * save is refused with a toast until the name, members and sport are all set. The player, sport,
 * venue and picture screens it would open are only checked by their intents. Their answers are fed
 * back with receiveResult after IntentData's dataObject is set to what they would pick. After
 * saving, the server's team record must carry the sport, privacy, logo, both members and the home
 * place, and the form must close and the team list be asked again.
 */
package cm.cheer.hula.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.SelectPlayerActivity;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.SportInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 7: 我的团队 "+" → NewTeamActivity; name, members and sport are required. */
public class NewTeamTest extends TeamTestBase {

	/** Presses the section header's 添加 and answers the screen it opens, as that screen would (IntentData, flag). */
	private static void answer(NewTeamActivity form, String section, Class<?> opened, Object picked, String flag) {
		// Finds the section row by its label, presses its 添加 and checks the started intent's
		// target class before answering.
		ListView list = (ListView) form.findViewById(R.id.listView);
		row(list, section).findViewById(R.id.addBtn).performClick();
		Intent asked = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(opened.getName(), asked.getComponent().getClassName());
		// The pick travels through the shared IntentData holder, while the result Intent carries
		// only a boolean flag naming the kind of answer, so dataObject must be set before
		// receiveResult.
		IntentData.getDefault().dataObject = picked;
		Shadows.shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(flag, true));
	}

	/**
	 * Clearing earlier toasts lets the assert see the one this press produced; the form must stay
	 * open after a refusal.
	 */
	private static void refused(NewTeamActivity form) {
		ShadowToast.reset();
		titleRight(form);
		assertEquals("团队名字、成员和主打项目不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void createTeamWithLogoMembersSportAndHome() throws Exception {
		signUp("13900000001", "阿强");
		signUp("13900000002", "小明");
		// friend is kept from its login so it can be picked as a member; logging in as the other
		// player afterwards makes that player the creator.
		PlayerInfo friend = logIn("13900000002");
		logIn("13900000001");
		TeamListActivity mine = launch(TeamListActivity.class, new Intent(app(), TeamListActivity.class));
		titleRight(mine);
		NewTeamActivity form = follow(mine, NewTeamActivity.class);
		ListView list = (ListView) form.findViewById(R.id.listView);

		refused(form);
		((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.nameEditor)).setText("西湖篮球队");
		refused(form); // no members yet
		ArrayList<PlayerInfo> members = new ArrayList<PlayerInfo>();
		members.add(friend);
		answer(form, "添加成员", SelectPlayerActivity.class, members, "player");
		refused(form); // no sport yet

		// logo (SelectPictureActivity answers 1 with the cropped bytes), visibility, sport, home
		list.getAdapter().getView(0, null, list).findViewById(R.id.selectLogo).performClick();
		// An 8×8 PNG made here is the picker's answer; the server later keeps a non-empty Logo
		// from it.
		Intent logoPick = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), logoPick.getComponent().getClassName());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Shadows.shadowOf(form).receiveResult(logoPick, 1, new Intent().putExtra("clip_data", png.toByteArray()));
		// Pressing the 公开 row sets the privacy the server stores as TeamPrivacy Open.
		row(list, "公开").performClick();
		SportInfo sport = new SportInfo();
		sport.code = "BB";
		sport.sportName = "篮球";
		answer(form, "主打项目", SelectSportActivity.class, sport, "sport");
		HouseInfo house = new HouseInfo();
		house.houseId = HUANGLONG;
		house.houseName = "黄龙体育中心";
		answer(form, "主场设置", HouseListActivity.class, house, "house");
		assertTrue(rows(list).contains("黄龙体育中心"));
		// Nothing is sent to the server before the title's right button is pressed.
		assertNull(team("西湖篮球队"));

		titleRight(form);
		// Places is awaited as well as the team itself, so the checks below see the home place.
		waitFor("team with its home", () -> team("西湖篮球队") != null && team("西湖篮球队").optJSONArray("Places").length() > 0);
		JSONObject t = team("西湖篮球队");
		assertEquals("BB", t.getString("SportCode"));
		assertEquals("Open", t.getString("TeamPrivacy"));
		assertTrue(t.getString("Logo").length() > 0);
		JSONArray kept = t.getJSONArray("TeamMemberList");
		// Two members: the creator and the picked friend.
		assertEquals(2, kept.length());
		assertEquals(HUANGLONG, t.getJSONArray("Places").getJSONObject(0).getString("PlaceID"));
		assertEquals(1, t.getJSONArray("Places").getJSONObject(0).getInt("Flag"));
		waitFor("form closed", form::isFinishing);
		// the list of my teams is asked again
		TeamList myList = (TeamList) mine.findViewById(R.id.teamList);
		// A count of 1 shows the list was loaded again with the new team.
		waitFor("my new team", () -> myList.getTeams().size() == 1);
	}
}
