// Stand-in for the AMap 2D map marker: a position and an icon kept by the AMap stand-in.
package com.amap.api.maps2d.model;

public final class Marker {
	private LatLng position;
	private BitmapDescriptor icon;
	private Runnable onChange;

	/** onChange redraws the map when the icon changes. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		onChange.run();
	}
}
