// Stand-in for the AMap district search: finds the named places in PlaceTable and answers on the
// main looper with each one and its sub-districts (error code 0), or an error when none is named so.
package com.amap.api.services.district;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

public class DistrictSearch {

	public interface OnDistrictSearchListener {
		public void onDistrictSearched(DistrictResult result);
	}

	private OnDistrictSearchListener listener;
	private DistrictSearchQuery query;

	public DistrictSearch(Context context) {
	}

	public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(DistrictSearchQuery query) {
		this.query = query;
	}

	/** The query is read when the answer is made, so it may be set just after this call. */
	public void searchDistrictAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<DistrictItem> items = new ArrayList<DistrictItem>();
				for (PlaceTable.Place place : PlaceTable.byName(query != null ? query.getKeywords() : null)) {
					items.add(new DistrictItem(place, true));
				}
				AMapException exception = items.isEmpty()
						? new AMapException(AMapException.CODE_NO_RESULT, "无此区域")
						: new AMapException(AMapException.CODE_SUCCESS, "");
				if (listener != null) {
					listener.onDistrictSearched(new DistrictResult(items, exception));
				}
			}
		});
	}
}
