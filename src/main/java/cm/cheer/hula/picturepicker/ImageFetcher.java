/*
 * Two media store queries build the albums: first a map of thumbnail paths by image id, then all
 * images newest first, grouped by bucket id. Because the grouping map keeps insertion order, each
 * album sits where its newest picture was first met. The work is synchronized and cached in the
 * singleton until a refresh.
 */
package cm.cheer.hula.picturepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from the media store and groups them by album (bucket). The albums
 * are read once and kept; getImagesBucketList(true) reads them again.
 */
public class ImageFetcher {
	private static ImageFetcher instance = null;

	private final ContentResolver contentResolver;
	/**
	 * Keyed by bucket id; insertion order is the order of each album's first, and so newest,
	 * picture.
	 */
	private final LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set only after a build reads its cursor; a null cursor leaves it false, so the next call
	 * queries again.
	 */
	private boolean hasBuiltBuckets = false;

	public static synchronized ImageFetcher getInstance(Context context) {
		// The singleton keeps the application context, not the caller's activity.
		if (instance == null)
			instance = new ImageFetcher(context.getApplicationContext());
		return instance;
	}

	private ImageFetcher(Context context) {
		contentResolver = context.getContentResolver();
	}

	/**
	 * The albums in order of their newest picture, each with its pictures newest first.
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuiltBuckets)
			buildImagesBucketList();
		// Each call returns a new list, but it holds the same ImageBucket objects, so changes made
		// to them last until the next rebuild.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	/**
	 * Thumbnail file paths by image id.
	 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnailMap = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cursor == null)
			return thumbnailMap;
		try {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cursor.moveToNext()) {
				// When one image id has several thumbnail rows, the later row's path replaces the
				// earlier one.
				thumbnailMap.put(cursor.getString(idColumn), cursor.getString(dataColumn));
			}
		} finally {
			cursor.close();
		}
		return thumbnailMap;
	}

	private void buildImagesBucketList() {
		// Clearing first keeps a refresh from appending to the old albums.
		bucketMap.clear();
		HashMap<String, String> thumbnailMap = getThumbnails();

		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null)
			return;
		try {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String id = cursor.getString(idColumn);
				String bucketId = cursor.getString(bucketIdColumn);
				String path = cursor.getString(dataColumn);
				// Rows without a file path are skipped and not counted.
				if (path == null)
					continue;

				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					// The album name comes from the first row met, which is its newest picture.
					bucket.bucketName = cursor.getString(bucketNameColumn);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(bucketId, bucket);
				}

				ImageItem item = new ImageItem();
				item.imageId = id;
				item.sourcePath = path;
				// Null when the image has no thumbnail row.
				item.thumbnailPath = thumbnailMap.get(id);
				bucket.imageList.add(item);
				// count always equals imageList.size().
				bucket.count++;
			}
		} finally {
			cursor.close();
		}
		hasBuiltBuckets = true;
	}
}
