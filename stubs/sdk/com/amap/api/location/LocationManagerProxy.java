// Stand-in for the AMap location manager (v1 SDK): the device reports one configured position,
// by default the app's home city 杭州市 (PlayerInterface's default location), with the names of its nearest district.
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

public class LocationManagerProxy {
	private static double deviceLatitude = 30.2741;
	private static double deviceLongitude = 120.1551;

	private Handler handler = new Handler(Looper.getMainLooper());
	private List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	/** Sets the position the device reports from now on. */
	public static void setDeviceLocation(double latitude, double longitude) {
		deviceLatitude = latitude;
		deviceLongitude = longitude;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public boolean isProviderEnabled(String provider) {
		return true;
	}

	/** Reports the position once, on the main looper, unless the listener is removed before. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(currentLocation());
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	private static AMapLocation currentLocation() {
		PlaceTable.Place district = PlaceTable.nearestDistrict(deviceLatitude, deviceLongitude);
		PlaceTable.Place city = district.atLevel(2), province = district.atLevel(1);
		AMapLocation location = new AMapLocation(deviceLatitude, deviceLongitude, province.name, city.name,
				district.name, district.code, district.fullName());
		Bundle extras = new Bundle();
		extras.putString("desc", district.fullName());
		location.setExtras(extras);
		return location;
	}
}
