// Stand-in for the AMap geocode search: looks the name up in PlaceTable and answers on the main
// looper (rCode 0). The deepest place named in the address wins; an address naming none of them
// gets the centre of the city asked for.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		public void onRegeocodeSearched(RegeocodeResult result, int rCode);

		public void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<GeocodeAddress> addressList = new ArrayList<GeocodeAddress>();
				PlaceTable.Place found = find(query.getLocationName(), PlaceTable.area(query.getCity()));
				if (found != null) {
					addressList.add(new GeocodeAddress(new LatLonPoint(found.lat, found.lng)));
				}
				if (listener != null) {
					listener.onGeocodeSearched(new GeocodeResult(addressList), 0);
				}
			}
		});
	}

	private static PlaceTable.Place find(String name, PlaceTable.Place city) {
		PlaceTable.Place best = null;
		if (name != null && name.length() > 0) {
			for (PlaceTable.Place place : PlaceTable.all()) {
				if ((city == null || place.isIn(city)) && (name.contains(place.name) || place.name.contains(name))
						&& (best == null || place.level > best.level
						|| (place.level == best.level && place.name.length() > best.name.length()))) {
					best = place;
				}
			}
		}
		return best != null ? best : city;
	}
}
