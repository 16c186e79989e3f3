/*
 * Composes posts through NewDongtaiActivity and checks the kind and content the server keeps. home
 * and feed are set by openHome and shared by the helpers. openPicker and pickerReturns must run in
 * that order, because the composer is only opened by HomeActivity once it gets the picker's
 * result. send() fills in the text, taps 贴出, checks that the feed shows the post at once, and
 * waits for the server's copy. The second test opens the composer directly, as an object's own
 * screen would, for each kind of object post.
 */
package cm.cheer.hula.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import backend.ContentData;
import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiListView;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TeamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Composing (centre button → 发文 → picture picker → NewDongtaiActivity): text only, with pictures,
 * a repost, posts on a venue, team, event, topic and brand, a check-in; the queued post shows at the
 * top of the home feed and the server keeps it. An empty post is refused.
 */
public class ComposeTest extends FeedTestBase {
	/**
	 * Assigned by openHome, which every test must call before the other helpers.
	 */
	HomeActivity home;
	DongtaiListView feed;

	void openHome(String phone) {
		signUp(phone, "阿丁");
		logIn(phone);
		home = launch(HomeActivity.class, null);
		feed = (DongtaiListView) home.findViewById(R.id.homeList);
	}

	/** Centre button → 发文: the picture picker opens. */
	SelectPictureActivity openPicker() {
		// The centre button opens a popup, and its action_post item starts the picture picker.
		home.findViewById(R.id.navi_hula).performClick();
		PopupWindow popup = Shadows.shadowOf(home.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.action_post).performClick();
		return follow(home, SelectPictureActivity.class);
	}

	/** Hands the picker's result back to HomeActivity, which opens the composer. */
	NewDongtaiActivity pickerReturns(SelectPictureActivity picker) {
		waitFor("picker closed", picker::isFinishing);
		// This takes the picker's intent from HomeActivity's started queue and returns the
		// picker's result code and intent under it.
		Intent sent = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(home).receiveResult(sent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		return follow(home, NewDongtaiActivity.class);
	}

	/** Writes text, taps 贴出, and returns the post the server kept; the feed shows it on top at once. */
	JSONObject send(NewDongtaiActivity composer, String text) {
		((EditText) composer.findViewById(R.id.contentEditor)).setText(text);
		// The count is read before tapping, so the wait below detects this post arriving on the
		// server.
		int before = ContentData.posts().size();
		click(composer, "贴出");
		assertTrue(composer.isFinishing());
		// The post is at the top of the feed before the server has kept it, so the feed shows it
		// without waiting for the upload.
		assertTrue(rows(feed).get(0).contains(text));
		waitFor("post kept", () -> ContentData.posts().size() > before);
		return lastKept();
	}

	@Test
	public void textAndPicturePostsFromCentreButton() throws Exception {
		openHome("13800000004");
		SelectPictureActivity picker = openPicker();
		click(picker, "发文");
		NewDongtaiActivity composer = pickerReturns(picker);
		// With the editor empty, tapping sends nothing: a toast is shown and the composer stays
		// open.
		click(composer, "贴出");
		assertEquals("发表的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(composer.isFinishing());
		JSONObject kept = send(composer, "今天打球了");
		assertEquals("WordPost", kept.getString("PostKind"));
		assertEquals("今天打球了", kept.getJSONObject("PostContent").getString("WordContent"));

		// the album lists nothing under Robolectric: the picker gets the "closePicker" broadcast
		// its album screen sends with the chosen pictures
		File png = new File(app().getCacheDir(), "court.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageItem item = new ImageItem();
		item.sourcePath = png.getPath();
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		images.add(item);
		picker = openPicker();
		// The broadcast carries a single ImageItem for the 64×48 PNG, so the kept PicList holds
		// one picture whose PicWidth is "64".
		LocalBroadcastManager.getInstance(picker).sendBroadcast(new Intent("closePicker").putExtra("image_list", images));
		kept = send(pickerReturns(picker), "球场照片");
		assertEquals("ImgPost", kept.getString("PostKind"));
		JSONObject pic = kept.getJSONObject("PostContent").getJSONArray("PicList").getJSONObject(0);
		assertTrue(pic.getString("PicPath").startsWith(server.url()));
		assertEquals("64", pic.getString("PicWidth"));
	}

	@Test
	public void repostObjectPostsAndCheckIn() throws Exception {
		openHome("13800000005");
		post("原帖");
		// moveToTop reloads the feed from the newest page, so the post made through the interface
		// shows up.
		feed.moveToTop();
		waitFor("post shown", () -> rows(feed).size() == 1 && rows(feed).get(0).contains("原帖"));
		String orgId = lastKept().getString("PostID");
		// Tapping the row's forward button opens the composer directly, with no picker in between.
		adapter(feed).getView(0, null, feed.getListView()).findViewById(R.id.act_forward).performClick();
		JSONObject kept = send(follow(home, NewDongtaiActivity.class), "转发一下");
		assertEquals("Repost", kept.getString("PostKind"));
		assertEquals(orgId, kept.getJSONObject("PostContent").getString("OrgPostID"));

		HouseInfo venue = new HouseInfo();
		venue.houseId = ObjectFeedTest.VENUE;
		venue.houseName = "黄龙体育中心";
		venue.longitude = 120.1365;
		venue.latitue = 30.2696;
		TeamInfo team = new TeamInfo();
		team.teamId = "c0000001-0000-4000-8000-000000000001";
		team.teamName = "丁队";
		EventInfo event = new EventInfo();
		event.eventId = ObjectFeedTest.EVENT;
		event.name = "呼啦杯业余篮球赛";
		TalkInfo topic = new TalkInfo();
		topic.talkId = ObjectFeedTest.TOPIC;
		topic.Name = "#杭州哪里打篮球#";
		BrandInfo brand = new BrandInfo();
		brand.LgId = ObjectFeedTest.BRAND;
		// The same venue gives PropertyPost with type 1 and CheckPost with type 4, so the type
		// extra alone decides the kind.
		assertPost(compose(venue, 1), "PropertyPost", "PropertyID", venue.houseId);
		assertPost(compose(team, 0), "TeamPost", "TeamID", team.teamId);
		assertPost(compose(event, 0), "EvtPost", "EvtID", event.eventId);
		assertPost(compose(topic, 7), "TalkPost", "TopicId", topic.talkId);
		assertPost(compose(brand, 0), "BrandPost", "LgId", brand.LgId);
		assertPost(compose(venue, 4), "CheckPost", "PropertyID", venue.houseId);
	}

	/** Opens the composer as the object's screen does (IntentData + "type") and sends a post. */
	JSONObject compose(Object object, int type) {
		IntentData.getDefault().dataObject = object;
		Intent intent = new Intent(home, NewDongtaiActivity.class);
		if (type != 0) {
			intent.putExtra("type", type);
		}
		return send(launch(NewDongtaiActivity.class, intent), "在这里" + type);
	}

	/**
	 * Checks the kept PostKind, then reads the id under key inside PostContent.
	 */
	static void assertPost(JSONObject kept, String kind, String key, String id) throws Exception {
		assertEquals(kind, kept.getString("PostKind"));
		assertEquals(id, kept.getJSONObject("PostContent").getString(key));
	}
}
