package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Shared part of DetailScrollView and TalkScrollView: a header above a view (fillViewId) that is
 * as tall as this view and holds a scrolling list.
 *
 * While the header is on screen this view scrolls; once it is scrolled away (up to
 * getTopLimit(range)), moves are left to the inner list, and given back to this view when that
 * list is at its top and the finger moves down.
 */
public abstract class HeaderScrollView extends ScrollView {

	private final int fillViewId;
	private float lastY;

	public HeaderScrollView(Context context, int fillViewId) {
		super(context);
		this.fillViewId = fillViewId;
	}

	public HeaderScrollView(Context context, AttributeSet attrs, int fillViewId) {
		super(context, attrs);
		this.fillViewId = fillViewId;
	}

	/**
	 * The list that scrolls once the header is away, or null.
	 */
	protected abstract View getInnerScrollView();

	/**
	 * How far this view scrolls before moves go to the inner list; range is the whole scroll range.
	 */
	protected abstract int getTopLimit(int range);

	/**
	 * The view fillViewId is as tall as this view, so that once the header is scrolled away the
	 * list fills the screen and scrolls by itself.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View fillView = findViewById(fillViewId);
		if (fillView != null && getMeasuredHeight() > 0 && fillView.getLayoutParams().height != getMeasuredHeight()) {
			fillView.getLayoutParams().height = getMeasuredHeight();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			View innerView = getInnerScrollView();
			int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
			if (innerView != null && getScrollY() >= getTopLimit(range)) {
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
