// Stand-in for the AMap 2D MapView (no tiles can be fetched here): a plain view that draws the
// markers and "my location" around the camera centre, reports the map loaded once it first has
// a size, and passes taps on a marker to the marker-click listener.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * Draws the markers and the my-location icon through a linear projection around the AMap camera.
 * It reports the map loaded once, after its first nonzero size, and sends a released touch to the
 * topmost marker whose icon box contains it.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean loaded;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setBackgroundColor(0xffeae6de);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * This method is empty in this stub, as are onResume, onPause and onSaveInstanceState. The
	 * SDK's MapView needs these calls to create, run and save its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (map.mapLoadedListener != null) map.mapLoadedListener.onMapLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : map.markers) {
			drawIcon(canvas, marker.getIcon(), marker.getPosition());
		}
		if (map.myLocation != null && map.myLocationStyle != null) {
			drawIcon(canvas, map.myLocationStyle.getMyLocationIcon(),
					new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = map.markers.size() - 1; i >= 0; i--) {
				Marker marker = map.markers.get(i);
				Bitmap bitmap = bitmap(marker.getIcon());
				float[] xy = screenPoint(marker.getPosition());
				int w = bitmap != null ? bitmap.getWidth() : 40, h = bitmap != null ? bitmap.getHeight() : 40;
				if (Math.abs(event.getX() - xy[0]) <= w / 2 && event.getY() <= xy[1] && event.getY() >= xy[1] - h) {
					if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(marker);
					return true;
				}
			}
		}
		return true;
	}

	/** Pixels from the camera centre at 256 * 2^zoom pixels for the whole world. */
	private float[] screenPoint(LatLng point) {
		double scale = 256 * Math.pow(2, map.cameraZoom) / 360;
		double x = getWidth() / 2.0 + (point.longitude - map.cameraTarget.longitude) * scale;
		double y = getHeight() / 2.0 - (point.latitude - map.cameraTarget.latitude) * scale / Math.cos(Math.toRadians(point.latitude));
		return new float[] { (float) x, (float) y };
	}

	private Bitmap bitmap(BitmapDescriptor icon) {
		return icon != null ? BitmapFactory.decodeResource(getResources(), icon.getResourceId()) : null;
	}

	/** Draws the icon with its bottom centre on the point. */
	private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng point) {
		Bitmap bitmap = bitmap(icon);
		if (bitmap == null || point == null) return;
		float[] xy = screenPoint(point);
		canvas.drawBitmap(bitmap, xy[0] - bitmap.getWidth() / 2f, xy[1] - bitmap.getHeight(), null);
	}
}
