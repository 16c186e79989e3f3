/*
 * Lists entries that are fetched once when the view is created, and shows an empty view when none
 * arrive. The fragment listens on EventBus for the view's lifetime. A matching QueryResult
 * replaces the backing list. Because the adapter reads that field on every call, swapping it and
 * calling notifyDataSetChanged is all a refresh needs. The title bar's left button closes the
 * activity, and its other actions do nothing.
 */
package cm.cheer.hula.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.MyOrderInterface;
import cm.cheer.hula.server.QueryResult;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The list of MyOrderActivity. It loads through MyOrderInterface.GetNewes, whose reply is a
 * QueryResult ("queryDongtai", action "GetNewestDongtai"), and shows each entry in a ViewHolder
 * row: image, name, text and picture.
 */
public class MyOrderFragmentDemo extends Fragment implements TitleView.TitleButtonListener {
	/**
	 * Starts empty so the adapter can report zero rows before the first reply.
	 */
	private ArrayList<DongtaiInfo> dataAry = new ArrayList<DongtaiInfo>();
	private OrderAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_order, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);

		TitleView titleView = (TitleView) view.findViewById(R.id.orderTitle);
		titleView.titleListener = this;

		ListView listView = (ListView) view.findViewById(R.id.orderList);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);

		// Requested only here, so the list changes only when a matching reply arrives.
		MyOrderInterface.getDefault_2().GetNewes(getActivity(), 0, MyOrderInterface.MyOrderPageCount, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		if (QueryResult.queryDongtai.equals(result.mainType) && "GetNewestDongtai".equals(result.action)) {
			// The reply replaces the list rather than appending to it, so each reply shows exactly
			// its own entries.
			dataAry = (ArrayList<DongtaiInfo>) result.resultAry;
			adapter.notifyDataSetChanged();

			View emptyView = getView().findViewById(R.id.orderEmptyView);
			// An empty reply shows the empty view. A non-empty one hides it again.
			emptyView.setVisibility(dataAry.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void leftAction() {
		getActivity().finish();
	}

	@Override
	public void rightAction() {
	}

	@Override
	public void titleAction() {
	}

	@Override
	public void extraAction() {
	}

	private class OrderAdapter extends BaseAdapter {
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return dataAry.size();
		}

		@Override
		public Object getItem(int position) {
			return dataAry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_my_order, parent, false);
				holder = new ViewHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.orderImage);
				holder.titleView = (TextView) convertView.findViewById(R.id.orderTitleView);
				holder.textView = (TextView) convertView.findViewById(R.id.orderTextView);
				holder.pictureView = (ImageView) convertView.findViewById(R.id.orderPicture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DongtaiInfo info = dataAry.get(position);
			if (info.player != null) {
				ImageLoader.getInstance().displayImage(info.player.headUrl, holder.headView, options);
				holder.titleView.setText(info.player.propName());
			} else {
				// An entry without a player resets the head and clears the name, so a recycled row
				// shows nothing stale.
				holder.headView.setImageResource(R.drawable.default_head);
				holder.titleView.setText(null);
			}

			// The relative time is the fallback text. Non-empty text content replaces it.
			String text = info.submitTime != null ? HulaUtil.timeDistance(info.submitTime) : null;
			// Hidden first on every bind, because a recycled row may still show the previous
			// entry's picture.
			holder.pictureView.setVisibility(View.GONE);
			if (info.content instanceof DongtaiContent) {
				DongtaiContent content = (DongtaiContent) info.content;
				if (content.textContent != null && content.textContent.length() > 0) {
					text = content.textContent;
				}
				if (content.pictureAry != null && content.pictureAry.size() > 0) {
					holder.pictureView.setVisibility(View.VISIBLE);
					// Only the first picture is shown, using the same default-head placeholder
					// options as the avatar.
					ImageLoader.getInstance().displayImage(content.pictureAry.get(0).picUrl, holder.pictureView, options);
				}
			}
			holder.textView.setText(text);
			return convertView;
		}
	}
}
