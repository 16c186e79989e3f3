package cm.cheer.hula.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/** PlayerDetailActivity: header, friends, home tab by privacy, own cover and head. */
public class PlayerDetailTest extends PlayerTestBase {

	private PlayerDetailActivity open(String phone) {
		Intent intent = new Intent(app(), PlayerDetailActivity.class);
		intent.putExtra("id", id(phone));
		PlayerDetailActivity detail = launch(PlayerDetailActivity.class, intent);
		waitFor("header", () -> ((TextView) detail.findViewById(R.id.lastTextView)).getText().toString().endsWith("位玩家"));
		return detail;
	}

	/** The 主页 tab's rows as one text. */
	private static String home(PlayerDetailActivity detail) {
		click(detail.findViewById(R.id.tabContentView), "主页");
		waitFor("home tab", () -> detail.findViewById(R.id.infoListView) != null);
		ListView info = (ListView) detail.findViewById(R.id.infoListView);
		return rows(info).toString();
	}

	@Test
	public void profileHeaderFriendsAndHomeByPrivacy() {
		signUp(A, "张三");
		signUp(B, "李四");
		signUp(C, "王五");
		befriend(A, B);
		logIn(B);
		PlayerInterface.getDefault_2().PlayerUpdate("Owner", Collections.singletonMap("Height", "180"));
		PlayerInterface.getDefault_2().PlayerUpdate("Ply", Collections.singletonMap("Weight", "70"));
		update("Gender", "Male", "FavoriteSports", "篮球", "AboutMe", "爱打球");
		waitFor("B's profile", () -> player(B).optDouble("Weight") == 70 && player(B).optDouble("Height") == 180
				&& player(B).optString("AboutMe").equals("爱打球"));

		logIn(A);
		myFriends();
		PlayerDetailActivity detail = open(B);
		assertEquals("李四", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("篮球", ((TextView) detail.findViewById(R.id.extraTextView)).getText().toString());
		TextView friends = (TextView) detail.findViewById(R.id.lastTextView);
		assertEquals("1位玩家", friends.getText().toString());
		String friendView = home(detail);
		assertTrue(friendView, friendView.contains("爱打球") && friendView.contains("体重"));
		assertFalse(friendView, friendView.contains("身高"));

		Spanned span = (Spanned) friends.getText();
		span.getSpans(0, span.length(), ClickableSpan.class)[0].onClick(friends);
		PlayerListActivity list = follow(detail, PlayerListActivity.class);
		assertEquals(Arrays.asList("张三"), names((PlayerListView) list.findViewById(R.id.listView)));

		logIn(C);
		myFriends();
		String strangerView = home(open(B));
		assertTrue(strangerView, strangerView.contains("爱打球") && strangerView.contains("篮球"));
		assertFalse(strangerView, strangerView.contains("体重") || strangerView.contains("身高"));
	}

	@Test
	public void ownProfileChangesCoverAndHead() {
		signUp(A, "张三");
		logIn(A);
		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer; // as MineFragment opens it
		PlayerDetailActivity detail = launch(PlayerDetailActivity.class, new Intent(app(), PlayerDetailActivity.class));
		waitFor("header", () -> "张三".equals(((TextView) detail.findViewById(R.id.nameTextView)).getText().toString()));

		Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		for (int id : new int[] {R.id.detailCover, R.id.detailHead}) {
			detail.findViewById(id).performClick();
			Intent picker = Shadows.shadowOf(detail).getNextStartedActivity();
			Shadows.shadowOf(detail).receiveResult(picker, 1, new Intent().putExtra("clip_data", png.toByteArray()));
		}
		waitFor("uploaded", () -> player(A).optString("PictureBigUrl").startsWith(server.url())
				&& player(A).optString("PictureSmallUrl").startsWith(server.url()));

	}
}
