package cm.cheer.hula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: StartActivity (the launcher) goes on to HomeActivity; a user who is not logged in lands
 * on 发现, shown once the first-run guide is swiped away. Also the README's start command: it prints
 * the texts the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
	@Test
	public void startOpensHomeOnDiscoverForGuest() throws Exception {
		StartActivity start = launch(StartActivity.class, null);
		HomeActivity home = follow(start, HomeActivity.class);
		waitForText(home, "发现");
		// the first-run guide (HomeActivity.showIntroduce) lies over the home screen: swipe it away
		ViewPager guide = (ViewPager) home.findViewById(200);
		while (guide.getVisibility() == View.VISIBLE) {
			int page = guide.getCurrentItem();
			swipeLeft(guide);
			waitFor("next guide page", () -> guide.getCurrentItem() == page + 1);
		}
		waitForText(home, "热门活动");
		ViewGroup ads = (ViewGroup) home.findViewById(R.id.topViewPager_new);
		waitFor("the ad picture", () -> ads.getChildCount() > 0
				&& ((ImageView) ((ViewGroup) ads.getChildAt(0)).getChildAt(0)).getDrawable() != null);
		List<String> shown = texts(home);
		System.out.println("Screen texts: " + shown);
		assertTrue(shown.contains("动态"));
		assertTrue(shown.contains("我的"));
		assertTrue(shown.contains("热门活动"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.discover_search).getVisibility());
		screenshot(home, new File("target/start.png"));
	}

	/** A finger dragged from the right edge to the left one. */
	private static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() - 10 - i * (v.getWidth() - 20) / 10f, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void screenshot(HomeActivity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
