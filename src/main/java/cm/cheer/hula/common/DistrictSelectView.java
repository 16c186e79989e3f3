/*
 * Lets the user pick a district of the user's current city from a bottom popup. The constructor
 * starts an asynchronous district search only when the cached list in CacheData is null or empty;
 * the search result stores the subdistricts in that cache and opens the picker. When the cache is
 * already filled nothing opens by itself, so the caller must call show(). A pick updates the
 * current district and is passed to the listener.
 */
package cm.cheer.hula.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import cm.cheer.hula.server.PlayerInterface;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

import java.util.ArrayList;
import java.util.List;

public class DistrictSelectView extends LinearLayout implements DistrictSearch.OnDistrictSearchListener {
	
	private DistrictItem selectDistrict = null;
	private DistrictSelectListener selectListener = null;
	
	public DistrictSelectView(Context context) {
		super(context);
		
		if (CacheData.getInstance().districtAry == null || CacheData.getInstance().districtAry.size()==0) {
	        DistrictSearch search = new DistrictSearch(context);
	        search.setOnDistrictSearchListener(this);

	        // The query uses the city from PlayerInterface's stored user location, with the
	        // keyword level "city".
	        DistrictSearchQuery  query = new DistrictSearchQuery(PlayerInterface.getDefault_2().userLocation.city, "city", 0);
	        search.setQuery(query);

	        search.searchDistrictAsyn();
		}
	}
	
	public void setCurrentDistrict(DistrictItem district){
		selectDistrict = district;
	}
	
	public void setListener(DistrictSelectListener listener){
		selectListener = listener;
	}
	
	
	@Override
	public void onDistrictSearched(DistrictResult result) {
		// Only error code 0 counts as success; any other result leaves the cache untouched and
		// shows nothing.
		if (result != null && result.getAMapException().getErrorCode() == 0) {
            List<DistrictItem> district = result.getDistrict();
            for (int i = 0; i < district.size(); i++) {
            	DistrictItem districtItem = district.get(i);
            	
            	// Each returned item overwrites the cache, so with several matches the last item's
            	// subdistricts are kept.
            	CacheData.getInstance().districtAry = districtItem.getSubDistrict();
            }
            
            if (CacheData.getInstance().districtAry != null) {
                show();
            }
        }
	}
	
	public void show(){
		OptionsPopupWindow popupWin = new OptionsPopupWindow(getContext());
		
		ArrayList<String> itemAry = new ArrayList<String>();
		int selectPosition = 0;
		for(DistrictItem district : CacheData.getInstance().districtAry){
			itemAry.add(district.getName());
			// The current district is matched by reference, so only an item taken from the cached
			// list preselects its row; any other item leaves row 0 selected.
			if (selectDistrict == district) {
				selectPosition = CacheData.getInstance().districtAry.indexOf(district);
			}
		}
		popupWin.setPicker(itemAry);
		popupWin.setSelectOptions(selectPosition);
		popupWin.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// options1 is the row index in the cached list, so the picker and the cache must
				// not change between show and select.
				selectDistrict = CacheData.getInstance().districtAry.get(options1);
				
				if (selectListener != null) {
					selectListener.selectDistrict(selectDistrict);
				}
			}
		});
		
		popupWin.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}
	
	public interface DistrictSelectListener	{
		public void selectDistrict(DistrictItem district);
	}
}
