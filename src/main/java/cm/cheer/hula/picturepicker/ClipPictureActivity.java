package cm.cheer.hula.picturepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.TitleView;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪选定的图片
 * Shows the picture of "clip_path" with a frame of the "cutSize" ratio ({w,h}; a square of half
 * the screen width, as a head picture, when none is given). 确定 crops the centre region of the
 * bitmap to cutSize and sends the bytes with the "closePicker" broadcast under "clip_data", which
 * closes every picker screen and makes SelectPictureActivity return result 1 to its caller.
 */
public class ClipPictureActivity extends Activity implements TitleView.TitleButtonListener {
	private Bitmap sourceBitmap = null;
	private int cutWidth;
	private int cutHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_picture);

		TitleView titleView = (TitleView) findViewById(R.id.clipTitle);
		titleView.changeTitleToBlackBg();
		titleView.titleListener = this;

		String path = getIntent().getStringExtra("clip_path");
		// Large pictures are read at a reduced size; the longer side stays at 2048 or more.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 2048) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		sourceBitmap = BitmapFactory.decodeFile(path, options);
		if (sourceBitmap == null) {
			finish();
			return;
		}

		int[] sizeAry = getIntent().getIntArrayExtra("cutSize");
		if (sizeAry != null && sizeAry.length > 1) {
			cutWidth = sizeAry[0];
			cutHeight = sizeAry[1];
		} else {
			cutWidth = HulaUtil.getScreenWidth(this) / 2;
			cutHeight = cutWidth;
		}

		ImageView imageView = (ImageView) findViewById(R.id.clipImage);
		imageView.setImageBitmap(sourceBitmap);

		// The frame is sized once the picture area has its size.
		final View clipArea = findViewById(R.id.clipArea);
		clipArea.post(new Runnable() {
			@Override
			public void run() {
				layoutFrame(clipArea.getWidth(), clipArea.getHeight());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}

	/**
	 * The centre region of the bitmap with the cutSize ratio: as wide or as high as the bitmap.
	 */
	private int[] clipRegion() {
		int bw = sourceBitmap.getWidth();
		int bh = sourceBitmap.getHeight();
		int w = bw;
		int h = bw * cutHeight / cutWidth;
		if (h > bh) {
			h = bh;
			w = bh * cutWidth / cutHeight;
		}
		return new int[] { (bw - w) / 2, (bh - h) / 2, w, h };
	}

	/**
	 * Draws the frame over the region clipRegion() returns, as the fitCenter picture shows it.
	 */
	private void layoutFrame(int areaWidth, int areaHeight) {
		if (areaWidth == 0 || areaHeight == 0 || sourceBitmap == null) {
			return;
		}
		float scale = Math.min((float) areaWidth / sourceBitmap.getWidth(),
				(float) areaHeight / sourceBitmap.getHeight());
		int[] region = clipRegion();

		GradientDrawable frame = new GradientDrawable();
		frame.setColor(0x00000000);
		frame.setStroke(HulaUtil.dip2px(this, 2), Color.WHITE);

		View frameView = findViewById(R.id.clipFrame);
		frameView.setBackgroundDrawable(frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
		params.width = (int) (region[2] * scale);
		params.height = (int) (region[3] * scale);
		frameView.setLayoutParams(params);
	}

	@Override
	public void leftAction() {
		finish();
	}

	/**
	 * 确定：crops, scales to cutSize and broadcasts the JPEG bytes.
	 */
	@Override
	public void rightAction() {
		int[] region = clipRegion();
		Bitmap clipBitmap = Bitmap.createBitmap(sourceBitmap, region[0], region[1], region[2], region[3]);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(clipBitmap, cutWidth, cutHeight, true);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

		Intent intent = new Intent();
		intent.setAction("closePicker");
		intent.putExtra("clip_data", stream.toByteArray());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	@Override
	public void titleAction() {
	}

	@Override
	public void extraAction() {
	}
}
