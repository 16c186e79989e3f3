package cm.cheer.hula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: StartActivity (the launcher) goes on to HomeActivity; a user who is not logged in lands
 * on 发现. Also the README's start command: it prints the texts the screen shows and writes
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
	@Test
	public void startOpensHomeOnDiscoverForGuest() throws Exception {
		StartActivity start = launch(StartActivity.class, null);
		HomeActivity home = follow(start, HomeActivity.class);
		waitForText(home, "发现");
		List<String> shown = texts(home);
		System.out.println("Screen texts: " + shown);
		assertTrue(shown.contains("动态"));
		assertTrue(shown.contains("我的"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.discover_search).getVisibility());
		screenshot(home, new File("target/start.png"));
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
