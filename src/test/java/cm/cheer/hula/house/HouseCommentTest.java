/*
 * Walks through a venue review for a player standing near the venue. HomeActivity is launched only
 * so that it copies the device location into PlayerInterface's user location. The comments tab
 * first gets a refusal toast, then a check-in post is sent from 签到 and awaited in ContentData. The
 * review screen rejects short text, then gets a picture through a simulated picker result and
 * longer text, and finishes. The comments list then shows the anonymous review with its picture, a
 * reply raises its reply count, and following the venue still works with rows in the tab. @After
 * puts both locations back.
 */
package cm.cheer.hula.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ContentData;
import com.amap.api.location.LocationManagerProxy;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.SlideSwitch;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.server.PlayerInterface;

/** Venue reviews: refused before a check-in; 签到 at the venue; a review (level, text, picture, anonymous); the list; a reply. */
public class HouseCommentTest extends HouseTestBase {
	/**
	 * Restores the device location and the player's stored location, which the HomeActivity
	 * launched here overwrote, so later tests measure distances from the default point.
	 */
	@After
	public void deviceBackHome() {
		LocationManagerProxy.setDeviceLocation(30.2741, 120.1551);
		PlayerInterface.getDefault_2().userLocation.latitude = 30.2741262312;
		PlayerInterface.getDefault_2().userLocation.longitude = 120.1551386537;
	}

	@Test
	public void reviewAfterCheckInAndReply() throws Exception {
		signUp("13800000002", "小红");
		String me = logIn("13800000002").playerId;
		// the device is about 100 m from the venue; the home screen takes the fix
		LocationManagerProxy.setDeviceLocation(30.2705, 120.1365);
		launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
		// Waits until HomeActivity has copied the device latitude into the player's location; the
		// check-in and review are judged from there.
		waitFor("location fix", () -> PlayerInterface.getDefault_2().userLocation.latitude == 30.2705);
		HouseDetailActivity detail = HouseDetailTest.open(HouseDetailTest.HUANGLONG);

		// the comments tab's 评论 button before a check-in: the server refuses
		detail.findViewById(2002).performClick();
		waitFor("comments tab", () -> shown(detail.getWindow().getDecorView(), R.id.commentList) != null);
		ListView list = shown(detail.getWindow().getDecorView(), R.id.commentList);
		detail.findViewById(R.id.commentBtn).performClick();
		waitFor("refusal", () -> "您没有在该场馆签到，不能发表评价".equals(ShadowToast.getTextOfLatestToast()));

		// 签到: a check-in post, sent by the home screen
		detail.findViewById(R.id.optBtn2).performClick();
		// optBtn2 opens the composer as a check-in; rightAction sends it, and the wait ends when
		// ContentData records a "check" action by this player at the venue.
		NewDongtaiActivity sign = follow(detail, NewDongtaiActivity.class);
		((EditText) sign.findViewById(R.id.contentEditor)).setText("来打球");
		sign.rightAction();
		waitFor("checked in", () -> ContentData.playersWhoActed(HouseDetailTest.HUANGLONG, "check").contains(me));

		detail.findViewById(R.id.commentBtn).performClick();
		NewCommentActivity write = follow(detail, NewCommentActivity.class);
		// The level 满意 is chosen and the anonymous switch turned on before any text is entered.
		withText(write.findViewById(R.id.levelContainer), "满意").performClick();
		((SlideSwitch) write.findViewById(R.id.anymousSwitch)).setStatus(true);
		EditText editor = (EditText) write.findViewById(R.id.commentEditor);
		editor.setText("场地不错");
		write.rightAction();
		// The toast is read straight after rightAction with no wait, so text under the minimum is
		// rejected before any request is made.
		assertEquals("请输入20字以上的评价", ShadowToast.getTextOfLatestToast());

		// one picture from the picker (result code 2 with "image_list")
		File pic = new File(app().getCacheDir(), "court.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		item.sourcePath = pic.getPath();
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		picked.add(item);
		((android.view.ViewGroup) ((android.view.ViewGroup) write.findViewById(R.id.pictureContainer)).getChildAt(0)).getChildAt(0).performClick();
		Shadows.shadowOf(write).receiveResult(new Intent(write, SelectPictureActivity.class), 2, new Intent().putExtra("image_list", picked));
		// This text passes the 20-character minimum that rejected the earlier one.
		editor.setText("场地干净，灯光明亮，周末人有点多但是整体很满意的一次体验");
		write.rightAction();
		waitFor("review posted", () -> write.isFinishing());

		// the comments tab lists it with the summary
		waitFor("review listed", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount());
		assertTrue(texts(detail).contains("1条评价"));
		// The first row after the headers is the review.
		View row = row(list, list.getHeaderViewsCount());
		List<String> shown = texts(row);
		assertTrue(shown.contains("匿名用户"));
		assertTrue(shown.contains("场地干净，灯光明亮，周末人有点多但是整体很满意的一次体验"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pictureContainer).getVisibility());

		// reply to it
		row.findViewById(R.id.commentBtn).performClick();
		// The reply dialog is the latest one the row's 评论 button opened.
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.replyEditor)).setText("同感");
		reply.findViewById(R.id.sendBtn).performClick();
		waitFor("reply listed", () -> texts(row(list, list.getHeaderViewsCount())).contains("跟帖1则"));

		// the screen is shown again (follow) while the comments tab has rows
		detail.findViewById(R.id.optBtn3).performClick();
		waitFor("followed icon", () -> icon(detail, R.id.optBtn3) == R.drawable.detail_followed);
	}
}
