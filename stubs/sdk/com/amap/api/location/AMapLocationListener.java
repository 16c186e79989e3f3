// Stand-in for the AMap location listener (v1 SDK, an android.location.LocationListener).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	public void onLocationChanged(AMapLocation location);
}
