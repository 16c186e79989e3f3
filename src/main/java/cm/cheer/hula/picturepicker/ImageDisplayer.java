package cm.cheer.hula.picturepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local picture files in ImageViews. Files are decoded off the main thread, scaled down to
 * about the size they are shown at, and kept in a memory cache. With showThumb the media
 * thumbnail is used when it exists (else the source, small); without it the source file is shown
 * at screen width. When a recycled view is given another picture before the first one is decoded,
 * only the last one is shown.
 */
public class ImageDisplayer {
	private static ImageDisplayer instance = null;

	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int thumbSize;
	private final int fullSize;

	public static synchronized ImageDisplayer getInstance(Context context) {
		if (instance == null)
			instance = new ImageDisplayer(context.getApplicationContext());
		return instance;
	}

	private ImageDisplayer(Context context) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		thumbSize = screenWidth / 3;
		fullSize = screenWidth;
		// an eighth of the app's memory, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public void displayBmp(ImageView imageView, String thumbPath, String sourcePath) {
		displayBmp(imageView, thumbPath, sourcePath, true);
	}

	public void displayBmp(final ImageView imageView, String thumbPath, String sourcePath,
			boolean showThumb) {
		final String path;
		final int size;
		if (showThumb && !TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
			path = thumbPath;
			size = thumbSize;
		} else {
			path = sourcePath;
			size = showThumb ? thumbSize : fullSize;
		}
		if (TextUtils.isEmpty(path)) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(null);
			return;
		}

		final String key = path + "#" + size;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}

		imageView.setImageBitmap(null);
		pendingViews.put(imageView, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeFile(path, size);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							memoryCache.put(key, bitmap);
						if (key.equals(pendingViews.get(imageView))) {
							pendingViews.remove(imageView);
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the file halved as often as both sides stay at least minSize: a 4000x3000 photo for
	 * 360 is read at 1/8, 500x375.
	 */
	public static Bitmap decodeFile(String path, int minSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		int sample = 1;
		while (options.outWidth / (sample * 2) >= minSize
				&& options.outHeight / (sample * 2) >= minSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
