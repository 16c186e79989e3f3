/*
 * Pages one object's photos into a three-column grid of square cells. The constructors keep only
 * the object's id. The first page is requested when the view is created, and scrolling to the end
 * requests the next one while the previous reply filled a whole page. Replies arrive as
 * QueryResult events matched on type, action and that id, and are appended to photoAry, which both
 * the adapter and the preview read. Listening spans onCreate to onDestroy, so a reply after the
 * view is gone still updates the list.
 */
package cm.cheer.hula.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TeamInfo;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 影像 tab of the player, event, brand and team detail screens: the object's photos
 * (YingxiangInterface.GetYingXiang) in a grid, a page at a time; a tap opens the preview.
 */
public class YingxiangFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * A reply shorter than this marks the last page. For example, 30 photos allow another request,
	 * but 12 stop paging.
	 */
	private static final int photoPageSize = 30;

	private String objectId = null;
	private ArrayList<PhotoInfo> photoAry = new ArrayList<PhotoInfo>();
	private PhotoAdapter photoAdapter = null;
	private GridView photoGrid = null;
	// Index of the last page asked for (1-based); isLoading stops a second request for the same page.
	private int pageIndex = 1;
	private boolean isLoading = false;
	/**
	 * Cleared once a short page arrives, and never set again.
	 */
	private boolean hasMore = true;

	public YingxiangFragment(PlayerInfo player) {
		objectId = player.playerId;
	}

	public YingxiangFragment(EventInfo event) {
		objectId = event.eventId;
	}

	public YingxiangFragment(BrandInfo brand) {
		objectId = brand.LgId;
	}

	public YingxiangFragment(TeamInfo team) {
		objectId = team.teamId;
	}

	public GridView getListView() {
		return photoGrid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yingxiang, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		photoGrid = (GridView) view.findViewById(R.id.photoGrid);
		photoAdapter = new PhotoAdapter();
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(this);
		photoGrid.setOnScrollListener(this);

		isLoading = true;
		// Requests page 1, the starting value of pageIndex.
		YingxiangInterface.getDefault_2().GetYingXiang(getActivity(), objectId, photoPageSize, pageIndex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only this object's photo pages; each page is appended.
	 */
	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		// The identify check keeps pages of another object's tab, open at the same time, out of
		// this grid.
		if (QueryResult.queryPhoto.equals(result.mainType) && "YingXiangList".equals(result.action)
				&& objectId != null && objectId.equals(result.identify)) {
			ArrayList<PhotoInfo> ary = (ArrayList<PhotoInfo>) result.resultAry;
			isLoading = false;
			// Set before appending, so the next onScroll already knows whether to ask again.
			hasMore = ary.size() >= photoPageSize;
			photoAry.addAll(ary);
			photoAdapter.notifyDataSetChanged();

			View root = getView();
			// The view may be gone while the fragment still listens, so the empty view is updated
			// only when it exists.
			if (root != null) {
				View emptyView = root.findViewById(R.id.photoEmptyView);
				emptyView.setVisibility(photoAry.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The preview reads the whole list from IntentData and opens at "index".
		IntentData.getDefault().dataObject = photoAry;
		Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reaching the last row asks for the next page, while the last page was full.
		if (!isLoading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The flag and page number change before the request, so further scroll callbacks wait
			// for the reply.
			isLoading = true;
			pageIndex++;
			YingxiangInterface.getDefault_2().GetYingXiang(getActivity(), objectId, photoPageSize, pageIndex);
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return photoAry.size();
		}

		@Override
		public Object getItem(int position) {
			return photoAry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are. Only a new cell is sized and given its scale
			// type.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// Square cells: three columns across the screen.
				int size = (HulaUtil.getScreenWidth(getActivity()) - HulaUtil.dip2px(getActivity(), 8)) / 3;
				imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// For example, a 1080px-wide screen with 24px for the 8dp gives (1080 - 24) / 3 =
				// 352px per cell.
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			// Loaded on every bind, so a recycled cell switches to its new photo, showing
			// default_pic until it arrives.
			ImageLoader.getInstance().displayImage(photoAry.get(position).picUrl, imageView, options);
			return imageView;
		}
	}
}
