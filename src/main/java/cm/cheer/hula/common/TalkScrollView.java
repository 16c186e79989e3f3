package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cm.cheer.hula.R;

/**
 * Scroll view of the talk (topic) detail screen, built like DetailScrollView: a header above the
 * topic's dongtai list (in id talk_fragment); the scrolling hand-over is HeaderScrollView's.
 *
 * Every scroll is reported to scrollListener (the title bar fades with it). The header is scrolled
 * away up to the listener's getTopHeight() when that is positive, else the whole scroll range.
 */
public class TalkScrollView extends HeaderScrollView {

	public interface TalkScrollListener {
		public void onScrollChanged(TalkScrollView scrollView, int x, int y);

		public View getCurrentScrollView();

		public int getTopHeight();
	}

	public TalkScrollListener scrollListener = null;

	public TalkScrollView(Context context) {
		super(context, R.id.talk_fragment);
	}

	public TalkScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.talk_fragment);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrollChanged(this, l, t);
	}

	@Override
	protected View getInnerScrollView() {
		return scrollListener != null ? scrollListener.getCurrentScrollView() : null;
	}

	@Override
	protected int getTopLimit(int range) {
		if (scrollListener != null && scrollListener.getTopHeight() > 0)
			return Math.min(range, scrollListener.getTopHeight());
		return range;
	}
}
