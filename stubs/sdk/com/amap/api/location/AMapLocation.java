// Stand-in for the AMap location fix (v1 SDK, an android.location.Location with the place names
// of the district it lies in).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String province, city, district, adCode, address;

	AMapLocation(double latitude, double longitude, String province, String city, String district,
			String adCode, String address) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		this.province = province;
		this.city = city;
		this.district = district;
		this.adCode = adCode;
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}
}
