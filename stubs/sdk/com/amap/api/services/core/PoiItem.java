// Stand-in for the AMap search SDK POI: one place of PlaceTable found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
	private String poiId, title, snippet;
	private LatLonPoint point;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
