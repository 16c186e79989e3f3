/*
 * Drives the new-event form from the centre button to a saved event. tapRow opens a form row by
 * its label. edit, pick, and results fed back through Robolectric shadows stand in for the screens
 * those rows start. Two refusals are checked first (missing fields, end before start), then kind,
 * privacy, venue, sport and a cropped cover are set. The JSON the server kept is compared field by
 * field against what was entered.
 */
package cm.cheer.hula.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.picturepicker.ClipPictureActivity;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.OneEditorActivity;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.SportInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The centre button's 活动 (NewEventActivity): the form, its refusals, the cropped cover and the save. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NewEventTest extends EventTestBase {
	/**
	 * Each row is inflated from the adapter and searched for a TextView equal to label; the first
	 * match is clicked, and a missing label fails the test.
	 */
	private static void tapRow(Activity activity, String label) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// the cover row (the first) shows only the picture
			if (label.equals("cover") ? i == 0 : find(row, label) != null) {
				row.performClick();
				shortWait();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Types into the OneEditorActivity the row opened and hands its answer back. */
	private static void edit(Activity form, String label, String text) {
		tapRow(form, label);
		// The intent is peeked before follow() takes the started activity, so that the form can
		// later be handed the result under the same intent.
		Intent opened = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
		OneEditorActivity editor = follow(form, OneEditorActivity.class);
		((EditText) editor.findViewById(R.id.introduceEditor)).setText(text);
		// rightAction saves the editor, which sets its result code and intent; the shadow then
		// reads these and delivers them to the form.
		editor.rightAction();
		ShadowActivity done = Shadows.shadowOf(editor);
		Shadows.shadowOf(form).receiveResult(opened, done.getResultCode(), done.getResultIntent());
		shortWait();
	}

	private static void tapSave(Activity form) {
		form.findViewById(R.id.title_right).performClick();
		shortWait();
	}

	@Test
	public void createEventWithCroppedCover() throws Exception {
		signUp("13900000003", "阿强");
		PlayerInfo me = logIn("13900000003");
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_hula).performClick();
		// The centre button opens a popup, and its action_acty item starts NewEventActivity.
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_acty).performClick();
		NewEventActivity form = follow(home, NewEventActivity.class);

		// no name or description: refused
		tapSave(form);
		// Saving with nothing filled in is refused by this toast, and the form stays open for the
		// steps below.
		assertEquals("活动名字、描述和开始时间不能为空", ShadowToast.getTextOfLatestToast());
		edit(form, "活动名称", "周日篮球赛");
		edit(form, "活动描述", "全场五对五");

		// start 12-31 23:59, end 1-1 00:00 of the same year: refused
		tapRow(form, "开始时间");
		// pick(11, -1, 23, 59) sets month column 11 and, through -1, the day column's maximum,
		// then hour 23 and minute 59; the saved StartTime ends "12-31 23:59:00".
		pick(11, -1, 23, 59);
		tapRow(form, "结束时间（非必填）");
		// All zeros give month 0, day 0, 00:00, which lies before the start time, so the save
		// below is refused.
		pick(0, 0, 0, 0);
		tapSave(form);
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		tapRow(form, "结束时间（非必填）");
		pick(11, -1, 23, 59);

		// kind, privacy, a venue and a sport, as their pickers hand them back
		tapRow(form, "类型");
		// Column value 2 of the kind picker is saved as EvtKind "比赛".
		pick(2);
		// Tapping the 秘密活动 row is enough to change privacy; it is saved as "Secret".
		tapRow(form, "秘密活动");
		tapRow(form, "地点");
		HouseInfo venue = new HouseInfo();
		venue.houseId = "b0000001-0000-4000-8000-000000000001";
		venue.houseName = "黄龙体育中心";
		venue.street = "杭州市西湖区黄龙路1号";
		venue.longitude = 120.1365;
		venue.latitue = 30.2696;
		// The venue is put in IntentData before the result is delivered, because the form reads
		// the chosen object from there when the "address" result arrives.
		IntentData.getDefault().dataObject = venue;
		Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", true));
		tapRow(form, "项目");
		SportInfo sport = new SportInfo();
		sport.sportName = "篮球";
		IntentData.getDefault().dataObject = sport;
		Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sport", true));
		waitForText(form, "黄龙体育中心");

		// the cover: a photo taken, cropped in ClipPictureActivity
		tapRow(form, "cover");
		// The picker's intent is kept, both to pass its cutSize on to the crop screen and to
		// deliver the picker's result under it.
		Intent pickerIntent = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
		SelectPictureActivity picker = follow(form, SelectPictureActivity.class);
		// the camera can't be had under Robolectric: the photo is cropped as the picker hands it on
		File photo = new File(app().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop screen is started directly with the photo path and the cutSize the form asked
		// for, as the picker would pass them on.
		Intent toClip = new Intent(picker, ClipPictureActivity.class).putExtra("clip_path", photo.getPath())
				.putExtra("cutSize", pickerIntent.getIntArrayExtra("cutSize"));
		ClipPictureActivity clip = launch(ClipPictureActivity.class, toClip);
		clip.rightAction();
		waitFor("picker closed", () -> picker.isFinishing());
		// The picker closes with result code 1, not RESULT_OK, and the form is given that same
		// code.
		assertEquals(1, Shadows.shadowOf(picker).getResultCode());
		Shadows.shadowOf(form).receiveResult(pickerIntent, 1, Shadows.shadowOf(picker).getResultIntent());

		tapSave(form);
		waitFor("event kept", () -> event("周日篮球赛") != null);
		JSONObject kept = event("周日篮球赛");
		assertTrue(form.isFinishing());
		assertEquals(me.playerId, kept.optString("OrganizerID"));
		assertEquals("阿强", kept.optString("OrganizerName"));
		assertEquals("全场五对五", kept.optString("Des"));
		assertEquals("比赛", kept.optString("EvtKind"));
		assertEquals("篮球", kept.optString("EvtSport"));
		assertEquals("Secret", kept.optString("Privacy"));
		assertEquals(venue.houseId, kept.getJSONObject("Place").optString("PropertyID"));
		assertTrue(kept.optString("StartTime").endsWith("12-31 23:59:00"));
		assertEquals(kept.optString("StartTime"), kept.optString("EndTime"));
		// The cover was uploaded, so Img is a URL on the test server.
		assertTrue(kept.optString("Img").startsWith(server.url()));
	}
}
