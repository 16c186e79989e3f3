// Stand-in for the AMap 2D map controller: keeps the markers, camera and "my location" the code
// sets and calls its map-loaded and marker-click listeners; the stand-in MapView draws them.
package com.amap.api.maps2d;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

/**
 * Holds the markers, camera and my-location state in package fields that MapView reads to draw and
 * hit-test, and calls mapView.invalidate after each change. setMyLocationEnabled without a
 * LocationSource only leaves the flag false and starts nothing.
 */
public final class AMap {

	public interface OnMapLoadedListener {
		public void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng cameraTarget = new LatLng(39.90923, 116.397428);
	float cameraZoom = 10;
	OnMapLoadedListener mapLoadedListener;
	OnMarkerClickListener markerClickListener;
	MyLocationStyle myLocationStyle;
	Location myLocation;
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
		mapView.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Runnable() {
			@Override
			public void run() {
				mapView.invalidate();
			}
		});
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (!Float.isNaN(update.zoom)) cameraZoom = update.zoom;
		mapView.invalidate();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Enabling activates the location source, whose positions are shown on the map. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled && locationSource != null;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
					mapView.invalidate();
				}
			});
		} else {
			locationSource.deactivate();
		}
	}
}
