package cm.cheer.hula.post;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store for the picker tests (Robolectric has none): the pictures written by
 * add(), served for MediaStore.Images.Media and .Thumbnails queries, newest first.
 */
public class TestMediaStore extends ContentProvider {
	/** {id, bucket id, bucket name, path}, oldest first. */
	static final List<String[]> images = new ArrayList<String[]>();

	static void install() {
		images.clear();
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Writes a w×h JPEG into dir and lists it as a picture of that album; returns its path. */
	static String add(File dir, String name, int w, int h) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		images.add(new String[] {String.valueOf(images.size() + 1), dir.getPath(), dir.getName(), file.getPath()});
		return file.getPath();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		if (uri.getPath().contains("thumbnails")) {
			return c;
		}
		for (int i = images.size() - 1; i >= 0; i--) {
			String[] image = images.get(i);
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				String col = projection[j];
				row[j] = col.equals(MediaStore.Images.Media._ID) ? image[0] : col.equals(MediaStore.Images.Media.BUCKET_ID) ? image[1]
						: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? image[2] : image[3];
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
