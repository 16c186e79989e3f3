// Stand-in for the AMap 2D map location source.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
	public interface OnLocationChangedListener {
		public void onLocationChanged(Location location);
	}

	public void activate(OnLocationChangedListener listener);

	public void deactivate();
}
