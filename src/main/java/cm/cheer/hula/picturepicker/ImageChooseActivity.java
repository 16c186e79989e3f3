/*
 * Shows one album's images in a grid. In multi-select mode a tap toggles an image in selectedImgs,
 * capped at availableSize, and updates the count text and finish button. The finish button
 * broadcasts "closePicker" with the chosen items, which closes every open picker screen. In single
 * mode a tap opens ClipPictureActivity for that image with request code 1001. The close receiver
 * is registered in onCreate and removed in onDestroy, the same way as on the album list.
 */
package cm.cheer.hula.picturepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 某个相册的图片列表页面
 * 
 * */
public class ImageChooseActivity extends Activity implements
		TitleView.TitleButtonListener {
	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	/**
	 * False unless the "selectMode" extra is true; when false, a tap opens the crop screen.
	 */
	private boolean isMultiMode;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private TextView mCountTextView = null;
	private Button mFinishBtn = null;
	private int availableSize;
	private String mBucketName;
	/**
	 * Keyed by imageId, so an image counts only once; the finished list follows HashMap order, not
	 * the order of taps.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();
	private CloseReceiver broadcastReceiver = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_choose);

		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");
		// A missing image list gives an empty grid rather than a null list.
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = getIntent().getStringExtra("buck_name");
		if (TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}
		availableSize = getIntent().getIntExtra("can_add_image_size",
                CustomConstants.MAX_IMAGE_SIZE);
		isMultiMode = getIntent().getBooleanExtra("selectMode", false);
		initView();
		initListener();

		IntentFilter intentFilter = new IntentFilter("closePicker");
		broadcastReceiver = new CloseReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ImageChooseActivity.this.finish();
			ImageChooseActivity.this.overridePendingTransition(0,
					R.anim.push_buttom_out);
		}
	}

	private void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.changeTitleToBlackBg();
		titleView.changeTitle(mBucketName);
		titleView.titleListener = this;

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(ImageChooseActivity.this, mDataList,
				isMultiMode);
		mGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// In single mode the count view and finish button stay null; initListener checks for that,
		// and the click handler only touches them in multi mode.
		if (!isMultiMode) {
			LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottomView);
			bottomBar.setVisibility(View.GONE);
		} else {
			mCountTextView = (TextView) findViewById(R.id.picCountView);
			mFinishBtn = (Button) findViewById(R.id.finishBtn);
		}
	}

	private void initListener() {
		if (mFinishBtn != null) {
			mFinishBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("closePicker");
					// A new ArrayList holds the values, since a map's values view is a collection,
					// not a list, for the extra.
					intent.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
					LocalBroadcastManager.getInstance(ImageChooseActivity.this).sendBroadcast(intent);
					finish();
				}
			});
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem item = mDataList.get(position);
				if (isMultiMode) {
					// Deselecting is always allowed; the flag is set on the item in mDataList, the
					// list the adapter was built with.
					if (item.isSelected) {
						item.isSelected = false;
						selectedImgs.remove(item.imageId);
					} else {
						// The cap applies only to adding: with availableSize 3 and three already
						// picked, a fourth tap shows a toast and changes nothing.
						if (selectedImgs.size() >= availableSize) {
							Toast.makeText(ImageChooseActivity.this,
									"最多选择" + availableSize + "张图片", 0).show();
							return;
						} else {
							item.isSelected = true;
							selectedImgs.put(item.imageId, item);
						}
					}
					// An empty selection disables the finish button and clears the count text; any
					// selection enables it and shows the count.
					if (selectedImgs.size() == 0) {
						mFinishBtn.setEnabled(false);
						mFinishBtn.setBackground(getResources().getDrawable(
								R.drawable.gray_btn_bg));
						mFinishBtn.setTextColor(getResources().getColor(
								R.color.extra_text));
						mCountTextView.setText(null);
					} else {
						mFinishBtn.setEnabled(true);
						mFinishBtn.setBackground(getResources().getDrawable(
								R.drawable.green_btn_bg));
						mFinishBtn.setTextColor(getResources().getColor(
								R.color.white));
						mCountTextView.setText(new StringBuilder().append(
								selectedImgs.size()).append("张照片已选定")
								.toString());
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Single mode: the tapped image's file path and the forwarded crop size go to
					// the crop screen.
					Intent intent = new Intent(ImageChooseActivity.this,
							ClipPictureActivity.class);
					intent.putExtra("clip_path", item.sourcePath);
					intent.putExtra("cutSize",
							getIntent().getIntArrayExtra("cutSize"));
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	@Override
	public void titleAction() {
	}

	/**
	 * Closes only this grid, whereas rightAction's broadcast closes every picker screen.
	 */
	@Override
	public void leftAction() {
		finish();
	}

	@Override
	public void rightAction() {
		Intent intent = new Intent();
		intent.setAction("closePicker");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void extraAction() {
	}
}
