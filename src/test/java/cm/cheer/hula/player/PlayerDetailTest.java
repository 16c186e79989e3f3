/*
 * Tests the player detail screen against the test server. Three players sign up, A and B become
 * friends, and B saves profile fields under three visibility strings. A (a friend) and then C (not
 * a friend) open B's detail by id, and the home tab shows them different rows. C then opens their
 * own profile through IntentData and feeds picture-picker results to the cover and head views,
 * until the server holds both picture URLs. open() always waits for the friend-count header first,
 * and home() switches tab before reading rows.
 */
package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.PlayerInterface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Shadows;

/** PlayerDetailActivity: header, friends, home tab by privacy; one's own cover and head. */
public class PlayerDetailTest extends PlayerTestBase {

	/**
	 * The header's last text ends with "位玩家" only once the player and the friend count have
	 * loaded, so texts read before this could miss them.
	 */
	private static PlayerDetailActivity open(Intent intent) {
		PlayerDetailActivity detail = launch(PlayerDetailActivity.class, intent);
		waitFor("header", () -> ((TextView) detail.findViewById(R.id.lastTextView)).getText().toString().endsWith("位玩家"));
		return detail;
	}

	/** The 主页 tab's rows as one text. */
	private static String home(PlayerDetailActivity detail) {
		// The tab's infoListView exists only after the tab content is built, so its presence is
		// the sign the rows can be read.
		click(detail.findViewById(R.id.tabContentView), "主页");
		waitFor("home tab", () -> detail.findViewById(R.id.infoListView) != null);
		return rows((ListView) detail.findViewById(R.id.infoListView)).toString();
	}

	@Test
	public void profileHeaderFriendsAndHomeByPrivacy() {
		signUpAll();
		befriend(A, B);
		logIn(B);
		// The later assertions show what these strings mean: a Height saved under "Owner" is never
		// shown to A or C. A Weight saved under "Ply" is shown to the friend A but not to C.
		PlayerInterface.getDefault_2().PlayerUpdate("Owner", Collections.singletonMap("Height", "180"));
		PlayerInterface.getDefault_2().PlayerUpdate("Ply", Collections.singletonMap("Weight", "70"));
		update("FavoriteSports", "篮球", "AboutMe", "爱打球");
		// Checking the product waits for both numbers at once: 70 * 180 = 12600 only when both
		// updates have landed.
		waitFor("B's profile", () -> player(B).optDouble("Weight") * player(B).optDouble("Height") == 12600
				&& player(B).optString("AboutMe").equals("爱打球"));

		logIn(A);
		// Refreshes the logged-in player's friend cache before the detail opens.
		myFriends();
		Intent byId = new Intent(app(), PlayerDetailActivity.class).putExtra("id", id(B));
		PlayerDetailActivity detail = open(byId);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("李四", "篮球", "1位玩家")));
		// As a friend, A sees the weight formatted as 70.0公斤 under 生理资料, but no height row.
		assertEquals("[[基本信息], [爱打球], [生理资料], [体重, 70.0公斤], [运动偏好], [项目, 篮球]]", home(detail));
		TextView friends = (TextView) detail.findViewById(R.id.lastTextView);
		Spanned span = (Spanned) friends.getText();
		// The first clickable span of the friend-count text opens B's friend list, whose only
		// entry is A, 张三.
		span.getSpans(0, span.length(), ClickableSpan.class)[0].onClick(friends);
		PlayerListActivity list = follow(detail, PlayerListActivity.class);
		assertEquals(Arrays.asList("张三"), names((PlayerListView) list.findViewById(R.id.listView)));

		logIn(C);
		myFriends();
		// C is not B's friend, so the whole 生理资料 section drops out, while the fields saved with
		// update() ("Open") remain.
		assertEquals("[[基本信息], [爱打球], [运动偏好], [项目, 篮球]]", home(open(byId)));

		// one's own profile, as MineFragment opens it: cover and head pictures are uploaded
		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
		// With no "id" extra, the screen shows the dataObject set just above, which is C's own
		// logged-in player.
		PlayerDetailActivity mine = open(new Intent(app(), PlayerDetailActivity.class));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 64x36 PNG is compressed to bytes and returned as the picker's clip_data.
		Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (int id : new int[] {R.id.detailCover, R.id.detailHead}) {
			mine.findViewById(id).performClick();
			Intent picker = Shadows.shadowOf(mine).getNextStartedActivity();
			// Result code 1 with clip_data is what SelectPictureActivity returns after a crop, so
			// each view handles it as a newly chosen picture.
			Shadows.shadowOf(mine).receiveResult(picker, 1, new Intent().putExtra("clip_data", png.toByteArray()));
		}
		// Both URLs must point at the test server, which shows that the cover and the head each
		// updated their own field.
		waitFor("uploaded", () -> player(C).optString("PictureBigUrl").startsWith(server.url())
				&& player(C).optString("PictureSmallUrl").startsWith(server.url()));
	}
}
