package cm.cheer.hula.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and automatic load-more.
 *
 * Pulling the first row down shows a header; releasing it past the header height calls
 * OnRefreshListener.onRefresh and keeps the header until onRefreshComplete. Scrolling to the last
 * row calls OnLoadListener.onLoad and shows "加载中..." until onLoadComplete. setResultSize tells
 * how many rows the last page brought: fewer than setPageSize means the end is reached and no more
 * loads are started.
 *
 * The header is always list row 0 (zero height unless pulled or refreshing), so list position 1
 * is adapter row 0, also after disablePullDownRefresh. The footer is the last row.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	// header states
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private LinearLayout header;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight;

	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;

	private boolean refreshEnable = true;
	private boolean footerShown = true;
	private int state = NONE;
	private boolean isLoading = false;
	private boolean isLoadFull = false;
	private int pageSize = 10;

	private int firstVisibleItem = 0;
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean isRecorded = false;
	private float startY;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		headerHeight = HulaUtil.dip2px(context, 50);

		// The header's content has a fixed height; the header hides it with a negative top padding
		// and shows it as the padding grows while pulling.
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = createProgress(context);
		headerContent.addView(headerProgress);
		headerText = createText(context);
		headerContent.addView(headerText);
		header.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		header.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setHeaderPadding(-headerHeight);

		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setMinimumHeight(headerHeight);
		footerProgress = createProgress(context);
		footer.addView(footerProgress);
		footerText = createText(context);
		footer.addView(footerText);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		refreshHeaderByState();
		refreshFooter();
	}

	/**
	 * Without a height limit (inside a scroll view, e.g. the post of DongtaiDetailActivity above
	 * its tabs) the list is as tall as all its rows, not only row 0 (the zero-height header).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private ProgressBar createProgress(Context context) {
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = HulaUtil.dip2px(context, 8);
		progress.setLayoutParams(params);
		return progress;
	}

	private TextView createText(Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(Color.GRAY);
		return textView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Number of rows the last request brought. Fewer than a page means nothing more to load.
	 */
	public void setResultSize(int resultSize) {
		isLoadFull = resultSize < pageSize;
		refreshFooter();
	}

	/**
	 * Turns pull-down refresh off; the list then only loads more. The hidden header stays row 0.
	 */
	public void disablePullDownRefresh() {
		refreshEnable = false;
	}

	public void hideFooterView() {
		if (footerShown) {
			footerShown = false;
			removeFooterView(footer);
		}
	}

	/**
	 * Starts a new refresh: paging starts over and the refresh listener, if any, is called.
	 */
	public void onRefresh() {
		isLoadFull = false;
		isLoading = false;
		refreshFooter();
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}

	/**
	 * Shows the refreshing header and refreshes, as if the user had pulled the list down.
	 */
	public void forceRefresh() {
		if (!refreshEnable || state == REFRESHING)
			return;
		setSelection(0);
		state = REFRESHING;
		refreshHeaderByState();
		onRefresh();
	}

	public void onRefreshComplete() {
		state = NONE;
		refreshHeaderByState();
	}

	public void onLoadComplete() {
		isLoading = false;
		refreshFooter();
	}

	private void onLoad() {
		isLoading = true;
		refreshFooter();
		if (onLoadListener != null)
			onLoadListener.onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE)
			loadIfNeeded();
	}

	/**
	 * Starts a load when the footer (the last row) is on screen, no load is running and more rows
	 * can come.
	 */
	private void loadIfNeeded() {
		if (!footerShown || isLoading || isLoadFull || state == REFRESHING
				|| onLoadListener == null || getAdapter() == null)
			return;
		if (getLastVisiblePosition() >= getAdapter().getCount() - 1)
			onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				whenMove(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL) {
					state = NONE;
					refreshHeaderByState();
				} else if (state == RELEASE) {
					state = REFRESHING;
					refreshHeaderByState();
					onRefresh();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void whenMove(MotionEvent ev) {
		if (state == REFRESHING)
			return;
		if (!isRecorded) {
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = ev.getY();
			}
			return;
		}
		// Half of the finger's travel moves the header, which makes the pull feel heavier.
		int space = (int) ((ev.getY() - startY) / 2);
		if (space <= 0 || firstVisibleItem != 0) {
			if (state != NONE) {
				state = NONE;
				refreshHeaderByState();
			}
			return;
		}
		setHeaderPadding(space - headerHeight);
		int newState = space > headerHeight ? RELEASE : PULL;
		if (newState != state) {
			state = newState;
			headerProgress.setVisibility(View.GONE);
			headerText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	private void refreshHeaderByState() {
		switch (state) {
		case NONE:
			setHeaderPadding(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case PULL:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("松开刷新");
			break;
		case REFRESHING:
			setHeaderPadding(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText("正在刷新...");
			break;
		}
	}

	private void refreshFooter() {
		if (isLoading) {
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText("加载中...");
		} else if (isLoadFull) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多了");
		} else {
			footerProgress.setVisibility(View.GONE);
			footerText.setText("上拉加载更多");
		}
	}
}
