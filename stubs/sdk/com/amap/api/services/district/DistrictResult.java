// Stand-in for the AMap district search result.
package com.amap.api.services.district;

import java.util.ArrayList;

import com.amap.api.services.core.AMapException;

public class DistrictResult {
	private ArrayList<DistrictItem> district;
	private AMapException exception;

	DistrictResult(ArrayList<DistrictItem> district, AMapException exception) {
		this.district = district;
		this.exception = exception;
	}

	public ArrayList<DistrictItem> getDistrict() {
		return district;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
