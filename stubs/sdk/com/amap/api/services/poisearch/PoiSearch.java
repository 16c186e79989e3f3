// Stand-in for the AMap POI search: the POIs of PlaceTable whose names contain the keyword, in
// the city asked for (all cities when none is given), answered on the main looper (rCode 0).
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {

	public interface OnPoiSearchListener {
		public void onPoiSearched(PoiResult result, int rCode);

		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private String query, category, city;
		private int pageSize = 20;

		public Query(String query, String category, String city) {
			this.query = query;
			// category is ignored in this stub, while AMap narrows results to that POI type.
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query searched = query;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The results come from the level-4 rows of PlaceTable in this stub, not from
				// AMap's online search service.
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				boolean anyCity = searched.city == null || searched.city.length() == 0;
				PlaceTable.Place city = anyCity ? null : PlaceTable.area(searched.city);
				for (PlaceTable.Place place : PlaceTable.all()) {
					if (place.level == 4 && pois.size() < searched.pageSize
							&& searched.query != null && searched.query.length() > 0
							&& place.name.contains(searched.query) && (anyCity || (city != null && place.isIn(city)))) {
						pois.add(new PoiItem(place.code, new LatLonPoint(place.lat, place.lng), place.name, place.address));
					}
				}
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(searched, pois), 0);
				}
			}
		});
	}
}
