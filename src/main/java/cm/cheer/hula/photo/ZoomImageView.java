package cm.cheer.hula.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView for the picture preview: the image is fitted and centred, can be pinched up to four
 * times that size, moved while enlarged, and a double tap toggles between fitted and double size.
 * A single tap and a long press are passed to the OnImageTapListener. While the enlarged image can
 * still move sideways, an enclosing ViewPager does not turn the page.
 */
public class ZoomImageView extends ImageView {

	public interface OnImageTapListener {
		public void onSingleTap();

		public void onLongPressed();
	}

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale = 1f;
	private OnImageTapListener tapListener = null;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (tapListener != null)
							tapListener.onSingleTap();
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (tapListener != null)
							tapListener.onLongPressed();
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isZoomed())
							fitImage();
						else
							zoomBy(2f, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						if (isZoomed()) {
							// at the edge in a sideways move, the pager may take the touch again
							if (Math.abs(distanceX) > Math.abs(distanceY)
									&& !canScrollHorizontally(distanceX > 0 ? 1 : -1)) {
								ViewParent parent = getParent();
								if (parent != null)
									parent.requestDisallowInterceptTouchEvent(false);
							}
							matrix.postTranslate(-distanceX, -distanceY);
							keepInBounds();
							setImageMatrix(matrix);
						}
						return true;
					}
				});
	}

	public void setOnTapListener(OnImageTapListener listener) {
		tapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the image to fit the view and centres it.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// also reached from the ImageView constructor, before this class's fields are set
		if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0)
			return;
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		int vw = getWidth();
		int vh = getHeight();
		baseScale = Math.min((float) vw / dw, (float) vh / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((vw - dw * baseScale) / 2f, (vh - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		return getCurrentScale() > baseScale * 1.01f;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null)
			return;
		float current = getCurrentScale();
		float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, current * factor));
		float scale = target / current;
		matrix.postScale(scale, scale, focusX, focusY);
		keepInBounds();
		setImageMatrix(matrix);
	}

	private RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres the image along a side where it is smaller than the view, and otherwise keeps its
	 * edges from moving inside the view.
	 */
	private void keepInBounds() {
		if (getDrawable() == null)
			return;
		RectF rect = getDisplayRect();
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2f - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2f - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Tells an enclosing ViewPager whether the enlarged image can still move in this direction.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || !isZoomed())
			return false;
		RectF rect = getDisplayRect();
		if (direction > 0)
			return rect.right > getWidth() + 0.5f;
		return rect.left < -0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a pinch, and a move of the enlarged image, belong to the image, not to the pager
		if (event.getPointerCount() > 1
				|| (event.getActionMasked() == MotionEvent.ACTION_DOWN && isZoomed())) {
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}
}
