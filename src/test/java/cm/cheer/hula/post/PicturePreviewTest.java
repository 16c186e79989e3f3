/*
 * Checks the full-screen picture preview from three kinds of place. These are the feed row of a
 * just-sent post, which still holds its local file, the post detail, which holds the server's
 * picture, and the 影像 photo grid of a player, an event and a brand. Posts go out through an
 * EventBus SendingDongtai while HomeActivity runs, which uploads and posts them. Three posts, tied
 * to the event, the brand and neither, give the player 3 photos and the event and brand 1 each.
 * preview() checks the page count and waits until the first page shows a picture.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.dongtai.SendingDongtai;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.photo.PicturePreviewActivity;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.PlayerInfo;
import de.greenrobot.event.EventBus;

/** Picture preview of a post's local and remote pictures, and the 影像 tab of a player, an event and a brand. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePreviewTest extends PostTestBase {
	/**
	 * The same ids tag the posts and open the event and brand detail screens, so each of their
	 * grids counts the post sent with it.
	 */
	static final String EVENT = "b3000001-0000-4000-8000-000000000001";
	static final String BRAND = "b1000001-0000-4000-8000-000000000001";

	/** Sends a post with one local picture as NewDongtaiActivity does (HomeActivity uploads it and posts). */
	private static DongtaiInfo send(String text, String picture, String type, Object on) {
		DongtaiInfo info = new DongtaiInfo();
		DongtaiContent content = (DongtaiContent) info.content;
		content.textContent = text;
		ImageItem item = new ImageItem();
		item.sourcePath = picture;
		// The post carries exactly one local picture, from this file path.
		content.localPicAry.add(item);
		// An EventInfo or BrandInfo ties the post to it; any other value, null included, leaves a
		// plain post.
		if (on instanceof EventInfo) {
			content.event = (EventInfo) on;
		} else if (on instanceof BrandInfo) {
			content.brand = (BrandInfo) on;
		}
		// A null type keeps the DongtaiInfo's default type.
		if (type != null) {
			info.type = type;
		}
		EventBus.getDefault().post(new SendingDongtai(info, 0));
		// dongTaiId is set once the server has accepted the post, so each send finishes before the
		// next starts.
		waitFor("sent " + text, () -> info.dongTaiId != null);
		return info;
	}

	/** The preview the activity opened: its pages, once the first shows a picture. */
	private static PicturePreviewActivity preview(Activity from, int pages) {
		PicturePreviewActivity preview = follow(from, PicturePreviewActivity.class);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
		assertEquals(pages, pager.getAdapter().getCount());
		// An ImageView child with a drawable means the first picture has finished loading, whether
		// from a file or from the server.
		waitFor("picture shown", () -> pager.getChildCount() > 0
				&& ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
		return preview;
	}

	private static void yingxiang(Activity detail, int photos) {
		waitForText(detail, "影像");
		((android.view.View) find(detail.findViewById(R.id.tabContentView), "影像").getParent()).performClick();
		// The grid exists only after the 影像 tab content is built, so both its presence and its
		// cell count are polled.
		waitFor("photo grid", () -> {
			GridView grid = find(detail);
			return grid != null && grid.getChildCount() == photos;
		});
		GridView grid = find(detail);
		// Tapping the first photo opens the preview, which must page through all the photos in the
		// grid.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		preview(detail, photos);
	}

	private static GridView find(Activity a) {
		return (GridView) a.findViewById(R.id.photoGrid);
	}

	@Test
	public void previewLocalAndRemoteAndYingxiangOfPlayerEventBrand() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		String p1 = TestMediaStore.add(dir, "p1.jpg", 64, 48);
		String p2 = TestMediaStore.add(dir, "p2.jpg", 48, 64);
		String p3 = TestMediaStore.add(dir, "p3.jpg", 50, 50);
		signUp("13800000061", "阿甲");
		PlayerInfo a = logIn("13800000061");
		HomeActivity home = launch(HomeActivity.class, null);
		EventInfo event = new EventInfo();
		event.eventId = EVENT;
		BrandInfo brand = new BrandInfo();
		brand.LgId = BRAND;
		send("比赛现场", p2, "EvtPost", event);
		send("品牌日", p3, "BrandPost", brand);
		DongtaiInfo post = send("球场照片", p1, null, null);

		// the feed row still holds the local picture: the preview shows the file
		ViewPager rowPager = (ViewPager) FeedRowTest.row(home, "球场照片").findViewById(R.id.pic_pager);
		// The row's pager fills in asynchronously, so its first page is awaited before the tap.
		waitFor("row picture", () -> rowPager.getChildCount() > 0);
		rowPager.getChildAt(0).performClick();
		preview(home, 1);

		// the detail holds the server's picture: the preview loads it
		DongtaiDetailActivity detail = launch(DongtaiDetailActivity.class, new Intent(app(), DongtaiDetailActivity.class).putExtra("id", post.dongTaiId));
		// the post's row exists once the detail has loaded
		waitFor("detail picture", () -> detail.findViewById(R.id.detailPicContainer) != null
				&& ((ViewGroup) detail.findViewById(R.id.detailPicContainer)).getChildCount() == 1);
		((ViewGroup) detail.findViewById(R.id.detailPicContainer)).getChildAt(0).performClick();
		// The detail shows the server's copy of the single picture, and the preview loads it.
		preview(detail, 1);

		// 影像 of the player (all three), the event and the brand (one each)
		IntentData.getDefault().dataObject = a;
		// With no "id" extra, the player screen shows the dataObject set above, here player a with
		// all three posts' photos.
		yingxiang(launch(PlayerDetailActivity.class, new Intent(app(), PlayerDetailActivity.class)), 3);
		// The event and the brand each received exactly one picture post.
		yingxiang(launch(DetailEventActivity.class, new Intent(app(), DetailEventActivity.class).putExtra("id", EVENT)), 1);
		yingxiang(launch(BrandDetailActivity.class, new Intent(app(), BrandDetailActivity.class).putExtra("id", BRAND)), 1);
	}
}
