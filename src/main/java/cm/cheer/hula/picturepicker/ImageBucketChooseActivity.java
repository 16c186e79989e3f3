/*
 * Lists the albums returned by ImageFetcher and opens the image grid for the tapped one,
 * forwarding this screen's pick limit, select mode and crop size. The picker screens close
 * together through a local "closePicker" broadcast. Each screen registers a CloseReceiver in
 * onCreate and removes it in onDestroy, and the title's right button sends that broadcast.
 */
package cm.cheer.hula.picturepicker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageBucketChooseActivity extends Activity implements
		TitleView.TitleButtonListener {
	private ImageFetcher mHelper;
	private ListView mListView;
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	private ImageBucketAdapter mAdapter;
	/**
	 * How many more images may be picked; defaults to MAX_IMAGE_SIZE when the extra is absent.
	 */
	private int availableSize;
	private CloseReceiver broadcastReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker_choose);

		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mHelper = ImageFetcher.getInstance(getApplicationContext());

		// initData must run first, because the adapter is built on the list it loads and the click
		// handler reads that same list by position.
		initData();
		initView();

		IntentFilter intentFilter = new IntentFilter("closePicker");
		broadcastReceiver = new CloseReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Fires on any "closePicker" broadcast, including the one ImageChooseActivity sends with its
	 * finished selection, so this screen closes along with it.
	 */
	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ImageBucketChooseActivity.this.finish();
			ImageBucketChooseActivity.this.overridePendingTransition(0,
					R.anim.push_buttom_out);
		}
	}

	private void initData() {
		mDataList = mHelper.getImagesBucketList(false);
		availableSize = getIntent().getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ImageBucketAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectOne(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this,
						ImageChooseActivity.class);
				intent.putExtra("image_list", (Serializable)mDataList.get(position).imageList);
				intent.putExtra("buck_name", mDataList.get(position).bucketName);
				intent.putExtra("can_add_image_size", availableSize);
				intent.putExtra("selectMode", getIntent().getBooleanExtra("selectMode", false));
				// Select mode and crop size pass through unchanged; a missing crop size is
				// forwarded as null.
				intent.putExtra("cutSize", getIntent().getIntArrayExtra("cutSize"));
				ImageBucketChooseActivity.this.startActivity(intent);
			}
		});
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.changeTitleToBlackBg();
		titleView.disableLeftBtn();
		titleView.titleListener = this;
	}

	/**
	 * Keeps exactly one album flagged: with three albums and position 1, the flags become false,
	 * true, false.
	 */
	private void selectOne(int position) {
		int size = mDataList.size();
		for (int i = 0; i != size; i++) {
			if (i == position) {
				mDataList.get(i).selected = true;
			} else {
				mDataList.get(i).selected = false;
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void titleAction() {
	}

	@Override
	public void leftAction() {
	}

	/**
	 * This screen registered for the same action, so it closes too, along with any other open
	 * picker screen.
	 */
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
