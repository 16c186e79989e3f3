/*
 * Wraps a paging AutoListView of houses in a LinearLayout that shows an empty-state text when
 * there are no houses. The owner fills it with refreshWithHouses for a fresh set and
 * refreshWithMoreHouses for later pages. When the list asks for more rows, onLoad passes the
 * current pageIndex to the load-more listener. A tapped row goes to the item listener if one is
 * set; otherwise HouseDetailActivity opens with the house placed in IntentData.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;

import java.util.ArrayList;

public class HouseList extends LinearLayout implements AutoListView.OnLoadListener {

	/**
	 * Assigned only by refreshWithHouses, because the constructor uses a local variable of the
	 * same name. Clear therefore needs refreshWithHouses to have run first.
	 */
	private AutoListView listView;
	private ArrayList<HouseInfo> houseAry = new ArrayList<HouseInfo>();
	
	HouseListAdapter houseAdapter = null;
	
	private HouseType  listType = HouseType.HOUSE_NORMAL;
	
	private HouseListItemListener itemLisenter = null;
	
	/**
	 * The page number passed to the load-more listener: it starts at 1, refreshWithHouses resets
	 * it to 1, and each refreshWithMoreHouses call raises it by one.
	 */
	private int pageIndex = 1;
	private OnLoadMoreHouseListener loadMoreListener = null;
	
	public enum HouseType 
	{
		HOUSE_NORMAL,
		HOUSE_LIKE,
		HOUSE_SIGN,
		HOUSE_SELECT,
		HOUSE_HOME
	}
	
	public interface HouseListItemListener
	{
		public void houseItemPressed(HouseInfo house);
	}
	
	public interface OnLoadMoreHouseListener 
	{
		public void loadMoreHouses(int pageIndex);
	}
	
	public HouseList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.house_list,this);
		
		AutoListView listView = (AutoListView)findViewById(R.id.listView);
		listView.disablePullDownRefresh();
    	// The list's page size matches the page size of the server query.
    	listView.setPageSize(HouseInterface.housePageCount);
    	listView.setOnLoadListener(this);
    	listView.setResultSize(0);
    	
    	houseAdapter = new HouseListAdapter();
        listView.setAdapter(houseAdapter);
        
        HouseItemClick itemClick = new HouseItemClick();
    	listView.setOnItemClickListener(itemClick);        
	}
	  
	
	public void setListType(HouseType type) 
	{
		this.listType = type;
	}
	
	public void setListener(HouseListItemListener listener) 
	{
		itemLisenter = listener;
	}
	
	public void setLoadMoreListener(OnLoadMoreHouseListener listener) 
	{
		loadMoreListener = listener;
	}
	
	public ArrayList<HouseInfo> getHouses() 
	{
		return houseAry;
	}
	
	/**
	 * Copies the given houses into this list's own array, so houses must be non-null. Clearing the
	 * caller's list afterwards does not empty this view.
	 */
	public void refreshWithHouses(ArrayList<HouseInfo> houses) 
	{
		houseAry.clear();
		houseAry.addAll(houses);
		pageIndex = 1;
		
		TextView emptyView = (TextView)this.findViewById(R.id.emptyView);
         listView = (AutoListView)findViewById(R.id.listView);
        if(houseAry==null || houseAry.size()==0) 
        { 
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		 else 
		 {
			 emptyView.setVisibility(View.GONE);
			 listView.setVisibility(View.VISIBLE);
		 }
		
		// The list is told how many results this batch returned, and its loading state is closed.
		listView.setResultSize(houses.size());
		listView.onLoadComplete();
		houseAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Example: with pageIndex 1 the houses replace the list and pageIndex becomes 2. The next call
	 * appends and makes it 3.
	 */
	public void refreshWithMoreHouses(ArrayList<HouseInfo> houses) 
	{
		if(pageIndex==1)
			refreshWithHouses(houses);
		else {
			houseAry.addAll(houses);
			
			AutoListView listView = (AutoListView)findViewById(R.id.listView); 
	
			listView.setResultSize(houses.size());
			listView.onLoadComplete();
			houseAdapter.notifyDataSetChanged();
		}
		pageIndex++;
	}
	

	 @Override
	 public void onLoad(){
		 //加载更多   
		 if(loadMoreListener!=null)
			 loadMoreListener.loadMoreHouses(pageIndex);
	 }
	 
	 private class HouseItemClick implements AdapterView.OnItemClickListener
	 {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) 
		{
			// AutoListView keeps a header row, so row positions are counted after it.
			position -= ((AutoListView)parent).getHeaderViewsCount();
			// The bounds check drops rows outside the house data, such as header or footer rows.
			if(position >= 0 && position < houseAry.size()) 
			{ 
				if(itemLisenter != null) 
				{
					itemLisenter.houseItemPressed(houseAry.get(position));
				}
				else {				
					Context context = parent.getContext();
					if(context instanceof Activity)
					{
						Activity activity = (Activity)context;
					
						Intent intent = new Intent(activity, HouseDetailActivity.class);
						
						// The detail screen gets the house from the shared IntentData slot, which
						// must be set before the activity starts.
						IntentData.getDefault().dataObject = houseAry.get(position);
						activity.startActivity(intent);
					}
				}
			}
			
		}
			
	}
	
	class HouseListAdapter extends BaseAdapter{
		
		 @Override
		 public int getCount() {
		  return houseAry.size();
		 }
		 
		 @Override
		 public Object getItem(int position) {
		  return houseAry.get(position);
		 }
		 
		 @Override
		 public long getItemId(int position) {
		  return position;
		 } 
		 
		 @SuppressLint("SimpleDateFormat")
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  
			 if(convertView==null) 
			 {
		    	// Rows are HouseView instances; a recycled one is rebound through addHouse with
		    	// the row position and the current list type.
		    	convertView = new HouseView(HouseList.this.getContext());
		   	 }
			 HouseInfo house=houseAry.get(position);
		  
		   	HouseView houseView = (HouseView)convertView;
		   	houseView.addHouse(house, position, listType);
		  
		   	return convertView;
		  
		 }
	}
	
	 public void Clear(){
		 listView.onRefresh();
	 }


}
