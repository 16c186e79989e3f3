/*
 * Shows a set of pictures full screen in a ViewPager, one zoomable page each. Pictures come either
 * from local ImageItem entries in the "image_list" extra or from a PhotoInfo list handed over
 * through IntentData, and the local list wins when it is non-empty. onCreate builds every page
 * view up front, sized to the picture's aspect ratio, and the pager adapter only attaches and
 * detaches those views. A single tap closes the screen, and a long press offers to save the
 * current page's bitmap to external storage.
 */
package cm.cheer.hula.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.server.PhotoInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 以全屏方式预览选定的图片列表
 * 
 * */
public class PicturePreviewActivity extends Activity implements
		ZoomImageView.OnImageTapListener {
	/**
	 * Built once in onCreate, in the same order as pictureAry; the page position indexes straight
	 * into it.
	 */
	private ArrayList<ZoomImageView> pageViewAry = new ArrayList<ZoomImageView>();
	private ArrayList<Object> pictureAry = new ArrayList<Object>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		List<ImageItem> imageAry = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");
		ArrayList<PhotoInfo> photoAry = (ArrayList<PhotoInfo>) IntentData
				.getDefault().dataObject;
		// The shared IntentData holder is read once and then cleared, so the photo list is
		// consumed by this screen.
		IntentData.getDefault().clear();
		if (photoAry == null && imageAry == null) {
			return;
		}
		// If both lists are empty, pictureAry stays empty and the pager gets zero pages.
		if (imageAry != null && imageAry.size() > 0) {
			pictureAry.addAll(imageAry);
		} else if (photoAry != null && photoAry.size() > 0) {
			pictureAry.addAll(photoAry);
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		for (Object picture : pictureAry) {
			ZoomImageView imageView = new ZoomImageView(this);
			// Width is capped at the screen width and never enlarged, and height keeps the aspect
			// ratio: on a 1080-wide screen a 2000x1000 picture gets 1080x540, while an 800x600 one
			// keeps 800x600.
			int picWidth = HulaUtil.getScreenWidth(this);
			int picHeight = 0;
			if (picture instanceof ImageItem) {
				Bitmap bitmap = BitmapFactory
						.decodeFile(((ImageItem) picture).sourcePath);
				// If decoding fails, height stays 0, so the page is zero-sized.
				if (bitmap != null) {
					if (bitmap.getWidth() < picWidth) {
						picWidth = bitmap.getWidth();
					}
					picHeight = picWidth * bitmap.getHeight() / bitmap.getWidth();
					imageView.setImageBitmap(bitmap);
				}
			} else if (picture instanceof PhotoInfo) {
				PhotoInfo photo = (PhotoInfo) picture;
				if (photo.width < picWidth) {
					picWidth = photo.width;
				}
				// Uses the size stored in PhotoInfo rather than the loaded image, so photo.width
				// must be positive; integer division drops any remainder.
				picHeight = picWidth * photo.height / photo.width;
				ImageLoader.getInstance().displayImage(photo.picUrl, imageView,
						options);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					picWidth, picHeight);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.rightMargin = 10;
			imageView.setLayoutParams(params);
			imageView.setOnTapListener(this);
			pageViewAry.add(imageView);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		PreviewPagerAdapter adapter = new PreviewPagerAdapter();
		viewPager.setAdapter(adapter);

		// An index past the last page leaves the pager on page 0.
		int showIndex = getIntent().getIntExtra("index", 0);
		if (showIndex < pageViewAry.size()) {
			viewPager.setCurrentItem(showIndex);
		}
	}

	@Override
	public void onSingleTap() {
		finish();
		// No enter animation; the preview fades out.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onLongPressed() {
		if (HulaUtil.checkSDCardAvailable()) {
			ActionSheet menuView = new ActionSheet(PicturePreviewActivity.this);
			menuView.addItems("保存到手机");
			menuView.setItemClickListener(new ActionSheet.ActionSheetClickListener() {

				@Override
				public void onItemClick(String itemStr) {
					if (itemStr.equals("保存到手机")) {
						ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
						ZoomImageView imageview = pageViewAry.get(viewPager
								.getCurrentItem());
						// Only a bitmap drawable can be written out; anything else ends the save
						// without notice.
						if (!(imageview.getDrawable() instanceof BitmapDrawable)) {
							return;
						}
						Bitmap bitmap = ((BitmapDrawable) imageview
								.getDrawable()).getBitmap();
						// The file is named by the current time in milliseconds, under the hula
						// folder of external storage.
						String path = Environment
								.getExternalStorageDirectory()
								+ "/hula/"
								+ System.currentTimeMillis() + ".png";
						File file = HulaUtil.savePhotoToSDCard(bitmap, path);
						if (file != null) {
							Toast.makeText(PicturePreviewActivity.this,
									"图片已被保存到/hula/文件夹中", Toast.LENGTH_SHORT)
									.show();
							// The media scanner broadcast makes the new file visible to gallery
							// apps.
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(file);
							intent.setData(uri);
							PicturePreviewActivity.this.sendBroadcast(intent);
						}
					}
				}
			});
			menuView.showMenu();
		}
	}

	/**
	 * Serves the prebuilt views. The page object is the view itself, so isViewFromObject compares
	 * identity, and a destroyed page is only removed and can be re-added later.
	 */
	private class PreviewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViewAry.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViewAry.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViewAry.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
