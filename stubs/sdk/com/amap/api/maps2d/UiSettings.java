// Stand-in for the AMap 2D map UI settings (the stand-in map draws no controls).
package com.amap.api.maps2d;

public final class UiSettings {
	private boolean zoomControlsEnabled = true, myLocationButtonEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
