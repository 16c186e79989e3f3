// Stand-in for the AMap geocode query: a place name or address, within a city (code or name).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private String locationName, city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
