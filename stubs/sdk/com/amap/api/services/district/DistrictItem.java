// Stand-in for the AMap district item: a province, city or district of PlaceTable.
package com.amap.api.services.district;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.core.PlaceTable;

public class DistrictItem {
	private PlaceTable.Place place;
	private List<DistrictItem> subDistrict = new ArrayList<DistrictItem>();

	/** withSubs gives the item its sub-districts one level down, as the search returns them. */
	DistrictItem(PlaceTable.Place place, boolean withSubs) {
		this.place = place;
		if (withSubs) {
			for (PlaceTable.Place child : place.children) {
				if (child.level < 4) subDistrict.add(new DistrictItem(child, false));
			}
		}
	}

	public String getName() {
		return place.name;
	}

	public String getAdcode() {
		return place.code;
	}

	/** The city code: here the administrative code of the city (or of the area above it). */
	public String getCitycode() {
		PlaceTable.Place city = place.atLevel(2);
		return city != null ? city.code : place.code;
	}

	public List<DistrictItem> getSubDistrict() {
		return subDistrict;
	}
}
