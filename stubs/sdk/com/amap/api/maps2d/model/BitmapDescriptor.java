// Stand-in for the AMap 2D map icon: a drawable resource, drawn by the stand-in MapView.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
