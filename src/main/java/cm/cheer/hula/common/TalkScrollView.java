package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import cm.cheer.hula.R;

/**
 * Scroll view of the talk (topic) detail screen, built like DetailScrollView: a header above the
 * topic's dongtai list.
 *
 * Every scroll is reported to scrollListener (the title bar fades with it). While the header is
 * on screen this view scrolls; once it is scrolled away (up to the listener's getTopHeight() when
 * that is positive, else the whole scroll range), moves are left to the list, and given back to
 * this view when the list is at its top and the finger moves down.
 */
public class TalkScrollView extends ScrollView {

	public interface TalkScrollListener {
		public void onScrollChanged(TalkScrollView scrollView, int x, int y);

		public View getCurrentScrollView();

		public int getTopHeight();
	}

	public TalkScrollListener scrollListener = null;
	private float lastY;

	public TalkScrollView(Context context) {
		super(context);
	}

	public TalkScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list's container (id talk_fragment) is as tall as this view, so that once the header is
	 * scrolled away the list fills the screen and scrolls by itself.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View listView = findViewById(R.id.talk_fragment);
		if (listView != null && getMeasuredHeight() > 0 && listView.getLayoutParams().height != getMeasuredHeight()) {
			listView.getLayoutParams().height = getMeasuredHeight();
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
		if (scrollListener != null && scrollListener.getTopHeight() > 0)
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
				// finger up: the list scrolls on; finger down: it scrolls back first, and this
				// view takes over when the list is at its top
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
