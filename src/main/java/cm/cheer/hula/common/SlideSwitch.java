/*
 * Draws a switch whose lasting state is only status; downX, knobOffset and dragged live for a
 * single touch gesture. onTouchEvent updates them and invalidates, and onDraw reads them. While a
 * drag is under way, the knob follows the finger, held between the two track ends, and the colour
 * shows which half it is in. Otherwise the knob rests at the end that matches status. The listener
 * fires from touches only when status really changes.
 */
package cm.cheer.hula.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn in code: a rounded track (green when on, grey when off) with a white knob.
 * A tap, or a slide of the knob to the other side, flips it and tells the listener; setStatus
 * changes it silently.
 */
public class SlideSwitch extends View {

	public interface OnSwitchChangedListener {
		public void onSwitchChanged(SlideSwitch obj, boolean status);
	}

	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xE5, 0xE5, 0xE5);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean status = false;
	private OnSwitchChangedListener switchListener = null;

	private float downX;
	private float knobOffset = -1; // knob position while dragging, -1 when not dragging
	private boolean dragged = false;

	public SlideSwitch(Context context) {
		super(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		switchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 50dp by 30dp, but resolveSize lets an exact or smaller size from the parent
		// win.
		int width = resolveSize(HulaUtil.dip2px(getContext(), 50), widthMeasureSpec);
		int height = resolveSize(HulaUtil.dip2px(getContext(), 30), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// The knob centre runs from radius to width - radius, so the circle stays inside the
		// rounded ends. For width 150 and height 90: radius 45, border 6, knob radius 39, minX 45,
		// maxX 105.
		float radius = height / 2;
		float border = Math.max(1, height / 15);
		float knobRadius = radius - border;
		float minX = radius;
		float maxX = width - radius;

		float knobX;
		if (knobOffset >= 0) {
			knobX = Math.max(minX, Math.min(maxX, knobOffset));
		} else {
			knobX = status ? maxX : minX;
		}
		// While dragging, the colour flips as the knob passes the midpoint (75 in the example
		// above).
		boolean showOn = knobOffset >= 0 ? knobX > (minX + maxX) / 2 : status;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(showOn ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, radius, knobRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch returns false, so it neither reacts nor keeps the gesture.
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragged = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move becomes a drag only once it is more than a quarter of the height from downX
			// (22.5px when the height is 90). After that, every move is followed, even back near
			// the start.
			if (dragged || Math.abs(event.getX() - downX) > getHeight() / 4) {
				dragged = true;
				knobOffset = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap flips the state. A drag decides by the release point against the same midpoint
			// onDraw uses, so the colour shown at release matches the result.
			boolean newStatus = !status;
			if (dragged) {
				float radius = getHeight() / 2f;
				newStatus = event.getX() > (radius + getWidth() - radius) / 2;
			}
			// Drag state is cleared before the listener runs, so a redraw triggered from the
			// callback shows the resting knob.
			knobOffset = -1;
			dragged = false;
			if (newStatus != status) {
				status = newStatus;
				if (switchListener != null)
					switchListener.onSwitchChanged(this, status);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the drag and keeps the old status.
			knobOffset = -1;
			dragged = false;
			invalidate();
			break;
		}
		// Returns true so the switch gets the rest of the gesture after ACTION_DOWN.
		return true;
	}
}
