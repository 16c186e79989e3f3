package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cm.cheer.hula.R;

/**
 * Scroll view of the detail screens: a header (cover, name, texts) above a tab view (id
 * tabContentView) whose current tab holds its own scrolling list; the scrolling hand-over is
 * HeaderScrollView's.
 *
 * Every scroll is reported to scrollListener (the title bar fades with it). The top height is the
 * whole scroll range, or, for the dongtai detail (setDetailDongtai), the listener's getTopHeight().
 */
public class DetailScrollView extends HeaderScrollView {

	public interface ScrollListener {
		public void onScrollChanged(DetailScrollView scrollView, int x, int y);

		public View getCurrentScrollView();

		public int getTopHeight();
	}

	public ScrollListener scrollListener = null;
	private boolean detailDongtai = false;

	public DetailScrollView(Context context) {
		super(context, R.id.tabContentView);
	}

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.tabContentView);
	}

	public void setDetailDongtai(boolean detailDongtai) {
		this.detailDongtai = detailDongtai;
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
		if (detailDongtai && scrollListener != null)
			return Math.min(range, scrollListener.getTopHeight());
		return range;
	}
}
