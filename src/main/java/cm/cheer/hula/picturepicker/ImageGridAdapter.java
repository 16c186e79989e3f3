/*
 * Grid cells are built in code once, recycled through a ViewHolder tag, and rebound on every call.
 * The picture is loaded through ImageDisplayer. In multi mode the corner mark is redrawn from
 * item.isSelected each time, so a recycled cell never keeps another picture's state. SquareLayout
 * makes each cell as tall as the width its grid column gives it.
 */
package cm.cheer.hula.picturepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.cheer.hula.common.HulaUtil;

import java.util.List;

/**
 * Square picture cells for the album grid. In multi mode each cell has a round mark in its top
 * right corner, filled green with a tick when the picture is selected.
 */
public class ImageGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImageItem> dataList;
	/**
	 * Fixed at construction, so switching modes needs a new adapter.
	 */
	private final boolean isMultiMode;

	public ImageGridAdapter(Context context, List<ImageItem> dataList, boolean isMultiMode) {
		this.context = context;
		this.dataList = dataList;
		this.isMultiMode = isMultiMode;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView selectedView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			SquareLayout cell = new SquareLayout(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			// The image fills the whole square and is centre-cropped.
			cell.addView(holder.imageView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			int markSize = HulaUtil.dip2px(context, 24);
			holder.selectedView = new TextView(context);
			holder.selectedView.setGravity(Gravity.CENTER);
			holder.selectedView.setTextColor(Color.WHITE);
			holder.selectedView.setTextSize(14);
			// Added after the image, so FrameLayout draws the mark above it, pinned top right with
			// 4dp margins.
			FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(markSize, markSize,
					Gravity.TOP | Gravity.RIGHT);
			markParams.topMargin = HulaUtil.dip2px(context, 4);
			markParams.rightMargin = HulaUtil.dip2px(context, 4);
			cell.addView(holder.selectedView, markParams);

			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageItem item = dataList.get(position);
		// Every bind starts a load; ImageDisplayer shows only the last picture asked for a view,
		// so fast scrolling does not show stale pictures.
		ImageDisplayer.getInstance(context).displayBmp(holder.imageView, item.thumbnailPath,
				item.sourcePath);

		if (isMultiMode) {
			holder.selectedView.setVisibility(View.VISIBLE);
			// A new drawable on each bind, so the colour set here affects only this cell.
			GradientDrawable mark = new GradientDrawable();
			mark.setShape(GradientDrawable.OVAL);
			if (item.isSelected) {
				mark.setColor(Color.rgb(0x4C, 0xB8, 0x4C));
				holder.selectedView.setText("✓");
			} else {
				// Unselected: translucent black fill with a thin white ring.
				mark.setColor(Color.argb(0x55, 0, 0, 0));
				mark.setStroke(HulaUtil.dip2px(context, 1), Color.WHITE);
				// Clears a tick left over from when this recycled cell showed a selected picture.
				holder.selectedView.setText(null);
			}
			holder.selectedView.setBackgroundDrawable(mark);
		} else {
			// GONE removes the mark entirely in single mode.
			holder.selectedView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * A cell as tall as it is wide.
	 */
	private static class SquareLayout extends FrameLayout {
		public SquareLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width spec is also passed as the height spec, so a cell in a 120px column
			// measures 120x120 and its match_parent children fill that square.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
