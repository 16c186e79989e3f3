// Stand-in for the AMap district query: the name of the district whose sub-districts are wanted.
package com.amap.api.services.district;

public class DistrictSearchQuery {
	private String keywords, keywordsLevel;
	private int pageNum;

	public DistrictSearchQuery(String keywords, String keywordsLevel, int pageNum) {
		this.keywords = keywords;
		this.keywordsLevel = keywordsLevel;
		this.pageNum = pageNum;
	}

	public String getKeywords() {
		return keywords;
	}
}
