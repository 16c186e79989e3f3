/*
 * Each row is built in code only when the list has no view to recycle, and its child views are
 * kept in a ViewHolder stored as the row's tag. Every call then rebinds that holder from one
 * ImageBucket, handing the cover picture to the shared ImageDisplayer, which may fill it in later.
 */
package cm.cheer.hula.picturepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.common.HulaUtil;

import java.util.List;

/**
 * Album rows: the newest picture, the album name, its picture count, and a tick on the album
 * chosen last.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImageBucket> dataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes whenever the list changes.
		return position;
	}

	/**
	 * Holds the row's children so a recycled row is rebound without searching its view tree.
	 */
	private static class ViewHolder {
		ImageView coverView;
		TextView nameView;
		TextView countView;
		TextView selectedView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			int padding = HulaUtil.dip2px(context, 10);
			int coverSize = HulaUtil.dip2px(context, 70);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			holder.coverView = new ImageView(context);
			holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.coverView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			row.addView(holder.coverView, new LinearLayout.LayoutParams(coverSize, coverSize));

			LinearLayout textColumn = new LinearLayout(context);
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setPadding(padding, 0, padding, 0);
			// A width of 0 with weight 1 gives the text column all the space between the cover and
			// the tick, so a long single-line name is cut off rather than pushing the tick out of
			// the row.
			row.addView(textColumn, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			holder.nameView = new TextView(context);
			holder.nameView.setTextSize(16);
			holder.nameView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			holder.nameView.setSingleLine(true);
			textColumn.addView(holder.nameView);

			holder.countView = new TextView(context);
			holder.countView.setTextSize(13);
			holder.countView.setTextColor(Color.GRAY);
			textColumn.addView(holder.countView);

			holder.selectedView = new TextView(context);
			holder.selectedView.setTextSize(18);
			holder.selectedView.setTextColor(Color.rgb(0x4C, 0xB8, 0x4C));
			holder.selectedView.setText("✓");
			// The tick is created for every row; only its visibility changes per bind.
			row.addView(holder.selectedView);

			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageBucket bucket = dataList.get(position);
		holder.nameView.setText(bucket.bucketName);
		holder.countView.setText(bucket.count + "张");
		// ImageFetcher adds a bucket's pictures newest first, so index 0 is the cover;
		// ImageDisplayer uses its thumbnail file when one exists.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			ImageDisplayer.getInstance(context).displayBmp(holder.coverView, item.thumbnailPath,
					item.sourcePath);
		} else {
			// Clears the cover so a recycled row does not keep the previous album's picture.
			holder.coverView.setImageBitmap(null);
		}
		// INVISIBLE keeps the tick's space, so the text column has the same width in every row.
		holder.selectedView.setVisibility(bucket.selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
