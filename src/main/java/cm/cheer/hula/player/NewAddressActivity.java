/*
 * Creates or edits a postal address and saves it with coordinates. onCreate takes a LocationInfo
 * from the shared IntentData holder when one is there, otherwise it starts blank, then sets its
 * kind to "d" and shows a four-row form whose editors and region picker write straight into
 * newAddress. The title's right button checks the detail address and province, then runs two AMap
 * lookups in turn: a district search on the province to find the chosen city's city code, then a
 * geocode of the detail address inside that city. The geocode callback fills in longitude and
 * latitude and sends the address through PlayerInterface for the logged-in player.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.server.AddressInfo;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.PlayerInterface;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

public class NewAddressActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, DistrictSearch.OnDistrictSearchListener  {
	
	/**
	 * The one mutable record shared by the form rows, the picker and both search callbacks.
	 */
	private LocationInfo newAddress = new LocationInfo();
	
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Only a LocationInfo is taken and cleared; any other object is left in the holder.
	    if (IntentData.getDefault().dataObject instanceof LocationInfo){
	       newAddress = (LocationInfo)IntentData.getDefault().dataObject;
	       IntentData.getDefault().clear();
	    }
	    else {
	    	newAddress = new LocationInfo();
	    }
	    
	    newAddress.kind = "d";
	    
	    // A non-empty addressId marks an existing address; here it changes only the title.
	    if (newAddress.addressId != null && newAddress.addressId.length() > 0) {
	    	this.setTitle("编辑地址"); 
	    }
	    else {
	    	this.setTitle("新增地址"); 
	    }	    
	    
	    this.setTitleRightButton(null, "完成");
	    
	    ListView listView = (ListView)this.findViewById(R.id.listView);
	    NewAddressAdapter adapter = new NewAddressAdapter();
	    listView.setAdapter(adapter);
	    
	    // Created before any save can start, because onDistrictSearched uses it for the second
	    // lookup.
	    geocoderSearch = new GeocodeSearch(this);
	    geocoderSearch.setOnGeocodeSearchListener(this);	    
	  }
	  
    public View getContentView(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(R.layout.activity_new_address, this.getContentContainer(),false);
        return view;	
    }
    
    public void rightAction(){
    	HulaUtil.hideKeyboard(this);

    	// Checked in this order, so a missing detail address is reported before a missing region;
    	// contact and zip may be empty.
    	if (newAddress.address == null || newAddress.address.length() == 0){
    		Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
    	}
    	else if (newAddress.province == null || newAddress.province.length() == 0){
    		Toast.makeText(this, "请选择所在城市", Toast.LENGTH_SHORT).show();
    	}
    	else {
        	showWaiting();
        	
        	// 获取具体的经纬度
            DistrictSearch search = new DistrictSearch(this);
            search.setOnDistrictSearchListener(this);
            // The search is by province name; the callback matches that province's sub-districts
            // against newAddress.city.
            DistrictSearchQuery query = new DistrictSearchQuery(newAddress.province, "city", 0);
            search.setQuery(query);
            search.searchDistrictAsyn();
    	}
    }
    
    private GeocodeSearch geocoderSearch;           	
	@Override
	public void onDistrictSearched(DistrictResult result) {
        // Falls through to the failure toast when the result is null, carries an error code, has
        // no district, or no sub-district name equals the stored city, e.g. when the city is still
        // null.
        if (result != null && result.getAMapException().getErrorCode() == 0){
            List<DistrictItem> district = result.getDistrict();

            if (district.size() > 0){
                DistrictItem item = district.get(0);
                List<DistrictItem> citys = item.getSubDistrict();
                for (int i = 0; i < citys.size(); i++){
                	DistrictItem city = citys.get(i);
                	if (city.getName().equals(newAddress.city)){
	                    GeocodeQuery codeQuery = new GeocodeQuery(newAddress.address, city.getCitycode());
	                    geocoderSearch.getFromLocationNameAsyn(codeQuery);                		
                		// Returning keeps the waiting indicator up; onGeocodeSearched hides it.
                		return;
                	}
                }
            }
        }
        hideWaiting();
        Toast.makeText(this, "获取位置失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// Waiting is hidden for every result code, but only code 0 saves and closes; with any
		// other code the screen stays open.
		hideWaiting();
		
        if (rCode == 0) {
			// On success with no address match, the address is still sent with whatever
			// coordinates it already held.
			if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
					&& geocodeResult.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
				
				newAddress.longitude = address.getLatLonPoint().getLongitude();
				newAddress.latitude = address.getLatLonPoint().getLatitude();
			} 
			
            // 增加地址
            PlayerInterface.getDefault_2().PlayerUpdateLocation(PlayerInterface.getDefault_2().loginPlayer.playerId, newAddress);
            
            this.finish();
		}		
	}
    
    /**
     * Fixed four rows: 0 contact, 1 region picker, 2 detail address, 3 zip code; rows read and
     * write newAddress directly, so getItem and getItemId return placeholders.
     */
    private class NewAddressAdapter extends BaseAdapter
    {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The layout is chosen only when a view is inflated: row 1 gets two text views, the
			// others a label and an editor.
			if (view == null) {
				if (position == 1){
					view = NewAddressActivity.this.getLayoutInflater().inflate(R.layout.list_item_twotext, parent,false);										
				}
				else {
					view = NewAddressActivity.this.getLayoutInflater().inflate(R.layout.list_item_edittext, parent,false);
				}
			}
			
			if (position == 1) {
                TextView titleView = (TextView)view.findViewById(R.id.first_text);
                titleView.setText("所在地区");					
                
                TextView detailView = (TextView)view.findViewById(R.id.second_text);		
                // Joins province, city and district without separators, skipping the city when it
                // equals the province, e.g. province "A", city "A", district "B" gives "AB".
                String address = "";
                if (newAddress.province != null) {
                	address = newAddress.province;
                }
                
                if (newAddress.city != null && !newAddress.city.equals(newAddress.province)) {
                	address += newAddress.city;
                }
                
                if (newAddress.district != null) {
                	address += newAddress.district;
                }

                detailView.setText(address);
                

				view.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
						HulaUtil.hideKeyboard(NewAddressActivity.this);
						
						OptionsPopupWindow pwOptions = new OptionsPopupWindow( NewAddressActivity.this);
                		ArrayList<String> nameAry = new ArrayList<String>();
                		
                		// The picker pairs provinces and city lists by index, so citys.get(i) is
                		// taken as the cities of provinces.get(i).
                		DBManager dbManager = new DBManager(NewAddressActivity.this);
                		ArrayList<AddressInfo> provinces = new ArrayList<AddressInfo>();
                		ArrayList<ArrayList<AddressInfo>> citys = new ArrayList<ArrayList<AddressInfo>>();
                		dbManager.getAllAddresses(provinces, citys, null);

                		// The picker starts at 0,0; p moves to any province named like the stored
                		// city, then p and c move to the city entry with that name, and the last
                		// match wins.
                		int p = 0;
                		int c = 0;
                		
                		for (AddressInfo addr : provinces){
                			nameAry.add(addr.name);
                			if (newAddress.city != null && newAddress.city.equals(addr.name)){
                				p = provinces.indexOf(addr);
                			}
                		}
                		
                		ArrayList<ArrayList<String>> nameAryAry = new ArrayList<ArrayList<String>>();
                		for (ArrayList<AddressInfo> cityAry : citys){
                			ArrayList<String> ary = new ArrayList<String>();

                			for (AddressInfo addr : cityAry){
                				ary.add(addr.name);

	                			if (newAddress.city != null && newAddress.city.equals(addr.name)){
	                				p = citys.indexOf(cityAry);
	                				c = cityAry.indexOf(addr);
	                			}
                			}                			                			
                			nameAryAry.add(ary);
                		}
                		
                		pwOptions.setPicker(nameAry, nameAryAry, true);
                		pwOptions.setSelectOptions(p, c);
                		pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {

								// When the chosen province's city list has no entry at option2,
								// e.g. an empty list, the city is set to the province name.
								String provinceName = nameAry.get(options1);
								String tx = provinceName;
		                		ArrayList<String> ary = nameAryAry.get(options1);

		                		if (ary.size() > option2){
		                			tx = ary.get(option2);
		                		}								
								
								newAddress.province = provinceName;
								newAddress.city = tx;
								
								ListView listView = (ListView)NewAddressActivity.this.findViewById(R.id.listView);
								// getChildAt counts from the first visible row, so the offset is
								// subtracted; rebinding this one view refreshes the region text
								// without reloading the list.
								View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
								listView.getAdapter().getView(position, view, listView);								
							}			                		
                		});
                		
                		// Closed once the names are copied into plain lists, which is all the
                		// popup needs.
                		dbManager.closeDB();
                		
        	            pwOptions.showAtLocation(NewAddressActivity.this.findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
        				
					}
				});				
			}
			else {
				final TextView titleView = (TextView)view.findViewById(R.id.item_text);
				final EditText editText = (EditText)view.findViewById(R.id.item_editor);
				// A recycled editor still carries the previous row's watcher in its tag; removing
				// it first stops the setText below from writing into another row's field, and the
				// new watcher is added only after setText, so the prefill does not fire it.
				if (editText.getTag() instanceof TextWatcher) {
					editText.removeTextChangedListener((TextWatcher)editText.getTag());
				}
				if (position == 0){
					titleView.setText("联系人");
					editText.setText(newAddress.userName);
				}
				else if (position == 2){
					titleView.setText("详细地址");
					editText.setText(newAddress.address);
				}
				else if (position == 3){
					titleView.setText("邮政编码");
					editText.setText(newAddress.zip);
				}
				
				TextWatcher watcher = new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						// Each change copies the whole editor text into the field for this row's
						// position.
						if (position == 0){
							newAddress.userName = editText.getText().toString();
						}
						else if (position == 2){
							newAddress.address = editText.getText().toString();
						}
						else if (position == 3){
							newAddress.zip = editText.getText().toString();
						}						
					}
					
				};
				editText.addTextChangedListener(watcher);
				editText.setTag(watcher);
			}

			
			return view;
		}
    	
    }

}
