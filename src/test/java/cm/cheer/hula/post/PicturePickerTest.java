/*
 * Runs the picture picker over a test media store holding three pictures in two folders. From
 * home's post popup, two Camera pictures are chosen and returned with code 2 as image_list, and
 * home passes them on to the compose screen. With cutSize 30x30, choosing the single Screenshots
 * picture leads to the crop screen, whose save returns code 1 with clip_data bytes that decode to
 * 30x30. With no cutSize, a 1600x1200 photo is cropped to a square of half the screen width.
 * Native graphics mode lets bitmaps be decoded and measured in real pixels.
 */
package cm.cheer.hula.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.picturepicker.ClipPictureActivity;
import cm.cheer.hula.picturepicker.ImageBucketChooseActivity;
import cm.cheer.hula.picturepicker.ImageChooseActivity;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;

/** The picture picker: albums of the device's pictures, several chosen (home 发表), one cropped (a team logo's cutSize). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePickerTest extends PostTestBase {
	/**
	 * Expects exactly two album rows with their counts, Camera 2张 and Screenshots 1张. It taps the
	 * row containing name, then waits until the grid shows pictures cells.
	 */
	private static ImageChooseActivity album(SelectPictureActivity select, String name, int pictures) {
		select.findViewById(R.id.action_select_picture).performClick();
		ImageBucketChooseActivity buckets = follow(select, ImageBucketChooseActivity.class);
		ListView list = (ListView) buckets.findViewById(R.id.listview);
		waitFor("albums", () -> list.getChildCount() == 2);
		assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("Camera", "2张", "Screenshots", "1张")));
		// Album order is not assumed, so the row is chosen by its text: Camera may be at index 0
		// or 1.
		int at = texts(list.getChildAt(0)).contains(name) ? 0 : 1;
		list.performItemClick(list.getChildAt(at), at, 0);
		ImageChooseActivity choose = follow(buckets, ImageChooseActivity.class);
		GridView grid = (GridView) choose.findViewById(R.id.gridview);
		waitFor("pictures", () -> grid.getChildCount() == pictures);
		assertTrue(texts(choose).contains(name));
		return choose;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void chooseSeveralForPostAndCropOneForLogo() throws Exception {
		TestMediaStore.install();
		File root = Environment.getExternalStorageDirectory();
		// The folders become the albums: Camera holds a and b, and Screenshots holds c.
		String a = TestMediaStore.add(new File(root, "DCIM/Camera"), "a.jpg", 64, 48);
		String b = TestMediaStore.add(new File(root, "DCIM/Camera"), "b.jpg", 48, 64);
		TestMediaStore.add(new File(root, "Pictures/Screenshots"), "c.jpg", 80, 40);
		signUp("13800000051", "阿甲");
		logIn("13800000051");

		// home "+" → 发表: the picker with the extra 发文 button, several pictures
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.navi_hula).performClick();
		android.widget.PopupWindow popup = Shadows.shadowOf((android.app.Application) app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.action_post).performClick();
		// Home's startActivityForResult request is kept so the picker's result can be delivered
		// back to it later.
		Intent asked = Shadows.shadowOf(home).peekNextStartedActivityForResult().intent;
		SelectPictureActivity select = follow(home, SelectPictureActivity.class);
		assertTrue(texts(select).containsAll(Arrays.asList("发文", "拍照", "从相册选择", "取消")));
		ImageChooseActivity choose = album(select, "Camera", 2);
		GridView grid = (GridView) choose.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Two taps select two pictures, and the count label follows them.
		assertEquals("2张照片已选定", ((android.widget.TextView) choose.findViewById(R.id.picCountView)).getText().toString());
		choose.findViewById(R.id.finishBtn).performClick();
		waitFor("picker closed", select::isFinishing);
		// Code 2 marks a multi-picture selection, unlike the code 1 of a crop below.
		assertEquals(2, Shadows.shadowOf(select).getResultCode());
		Intent data = Shadows.shadowOf(select).getResultIntent();
		List<String> paths = new ArrayList<String>();
		for (ImageItem item : (List<ImageItem>) data.getSerializableExtra("image_list")) {
			paths.add(item.sourcePath);
		}
		assertTrue(paths.toString(), paths.size() == 2 && paths.containsAll(Arrays.asList(a, b)));
		// Given this result, home starts the compose screen with the same two items.
		Shadows.shadowOf(home).receiveResult(asked, 2, data);
		Intent compose = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(NewDongtaiActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(2, ((List<ImageItem>) compose.getSerializableExtra("image_list")).size());

		// a logo: one picture cropped to cutSize
		select = launch(SelectPictureActivity.class, new Intent(app(), SelectPictureActivity.class).putExtra("cutSize", new int[] {30, 30}));
		choose = album(select, "Screenshots", 1);
		grid = (GridView) choose.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ClipPictureActivity clip = follow(choose, ClipPictureActivity.class);
		clip.findViewById(R.id.title_right).performClick();
		SelectPictureActivity s = select;
		waitFor("picker closed", s::isFinishing);
		assertEquals(1, Shadows.shadowOf(select).getResultCode());
		byte[] bytes = Shadows.shadowOf(select).getResultIntent().getByteArrayExtra("clip_data");
		Bitmap logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(30, logo.getWidth());
		assertEquals(30, logo.getHeight());
		// Saving the crop finishes the choose and clip screens as well as the picker.
		assertTrue(choose.isFinishing() && clip.isFinishing());

		// no cutSize: a photo bigger than the screen is cut to a square of half the screen width
		String big = TestMediaStore.add(new File(root, "DCIM/Camera"), "big.jpg", 1600, 1200);
		SelectPictureActivity head = launch(SelectPictureActivity.class, new Intent(app(), SelectPictureActivity.class));
		// The crop screen is launched on its own with clip_path, yet the assertions below read the
		// result from the separately launched picker head.
		clip = launch(ClipPictureActivity.class, new Intent(app(), ClipPictureActivity.class).putExtra("clip_path", big));
		clip.findViewById(R.id.title_right).performClick();
		waitFor("picker closed", head::isFinishing);
		bytes = Shadows.shadowOf(head).getResultIntent().getByteArrayExtra("clip_data");
		Bitmap square = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// For example, a 480-pixel-wide screen gives side 240, so the result must be 240x240.
		int side = HulaUtil.getScreenWidth(clip) / 2;
		assertEquals(side + "x" + side, square.getWidth() + "x" + square.getHeight());
	}
}
