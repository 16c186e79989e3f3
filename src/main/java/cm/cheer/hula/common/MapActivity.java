/*
 * Opens a map of one point taken from the launching intent, with a marker on it and the zoom
 * buttons hidden. getContentView inflates activity_map for the base screen's content container,
 * and onCreate finds the MapView there by id. The MapView is looked up again by id in each later
 * lifecycle callback rather than kept in a field, so every callback depends on that id being in
 * the layout.
 */
package cm.cheer.hula.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Shows one place on the map. Callers (DetailEventActivity, HouseHomeFragment) pass the extras
 * "title" (the place's name), "lat" and "lng".
 */
public class MapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(getIntent().getStringExtra("title"));

		// Missing extras default to 0, so a caller that leaves out "lat" and "lng" gets a marker
		// at latitude 0, longitude 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		LatLng position = new LatLng(lat, lng);

		MapView mapView = (MapView) findViewById(R.id.placeMap);
		// The map view follows the activity's lifecycle; the calls below forward each step.
		mapView.onCreate(savedInstanceState);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

		MarkerOptions marker = new MarkerOptions();
		marker.position(position);
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_select));
		mapView.getMap().addMarker(marker);
		// The camera jumps straight to the marker at zoom level 14, without animating.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the container only supplies layout parameters; the returned
		// view is added by whoever calls this.
		return inflater.inflate(R.layout.activity_map, getContentContainer(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapView mapView = (MapView) findViewById(R.id.placeMap);
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapView mapView = (MapView) findViewById(R.id.placeMap);
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MapView mapView = (MapView) findViewById(R.id.placeMap);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapView mapView = (MapView) findViewById(R.id.placeMap);
		mapView.onDestroy();
	}
}
