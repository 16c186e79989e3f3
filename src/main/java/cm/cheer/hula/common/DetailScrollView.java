package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cm.cheer.hula.R;

/**
 * Scroll view of the detail screens: a header (cover, name, texts) above a tab view whose current
 * tab holds its own scrolling list.
 *
 * Every scroll is reported to scrollListener (the title bar fades with it). While the header is
 * on screen this view scrolls; once the header is scrolled away (up to the top height), moves are
 * left to the current tab's list, and given back to this view when that list is at its top and
 * the finger moves down. The top height is the whole scroll range, or, for the dongtai detail
 * (setDetailDongtai), the listener's getTopHeight().
 */
public class DetailScrollView extends ScrollView {

	public interface ScrollListener {
		public void onScrollChanged(DetailScrollView scrollView, int x, int y);

		public View getCurrentScrollView();

		public int getTopHeight();
	}

	public ScrollListener scrollListener = null;
	private boolean detailDongtai = false;
	private float lastY;

	public DetailScrollView(Context context) {
		super(context);
	}

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetailDongtai(boolean detailDongtai) {
		this.detailDongtai = detailDongtai;
	}

	/**
	 * The tab view (id tabContentView) is as tall as this view, so that once the header is
	 * scrolled away the current tab's list fills the screen and scrolls by itself.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View tabView = findViewById(R.id.tabContentView);
		if (tabView != null && getMeasuredHeight() > 0 && tabView.getLayoutParams().height != getMeasuredHeight()) {
			tabView.getLayoutParams().height = getMeasuredHeight();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrollChanged(this, l, t);
	}

	private int getTopLimit() {
		int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
		if (detailDongtai && scrollListener != null)
			return Math.min(range, scrollListener.getTopHeight());
		return range;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			View innerView = scrollListener != null ? scrollListener.getCurrentScrollView() : null;
			if (innerView != null && getScrollY() >= getTopLimit()) {
				// finger up: the inner list scrolls on; finger down: it scrolls back first, and
				// this view takes over when the list is at its top
				if (dy < 0 || innerView.canScrollVertically(-1)) {
					super.onInterceptTouchEvent(ev);
					return false;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
