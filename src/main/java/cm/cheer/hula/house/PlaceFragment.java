/*
 * Shows a house's places and their price slots in one list, and lets the user pick a date and a
 * start and end hour to query them again. onViewCreated fills the order bar from the house's order
 * times, attaches the adapter and calls GetPlaces. The answer arrives on the main thread as a
 * GetPlaces QueryResult through EventBus, replaces placeAry, and rebuilds listItemAry when it is
 * non-empty. startQueryDate and queryTimeLen keep the last queried window, and every order built
 * from a price row uses them.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.OrderInfo;
import cm.cheer.hula.server.PlaceInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.PriceInfo;
import cm.cheer.hula.server.QueryResult;
import de.greenrobot.event.EventBus;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own click listener, but only the date, start and end fields are wired to it.
 */
public class PlaceFragment extends Fragment implements View.OnClickListener {
	
	private HouseInfo detailHouse = null;
	/**
	 * Places from the latest matching GetPlaces result; emptied as soon as a new time window is
	 * chosen.
	 */
	private ArrayList<PlaceInfo> placeAry = new ArrayList<PlaceInfo>();
	
	//将含有价格的场地集合划分为不含价格的场地和价格两个组合成的list集合
	private ArrayList<Object> listItemAry = new ArrayList<Object>();
	
	/**
	 * Start of the window last sent to GetPlaces; stays null when the house cannot be ordered,
	 * because no start time is set then.
	 */
	private Date startQueryDate = null;
	/**
	 * Whole hours of the last query window; 1 unless the house's end time or a picker choice gives
	 * another length.
	 */
	private int queryTimeLen = 1;
	
	/**
	 * detailHouse must not be null, since onViewCreated and the event handler read it without
	 * checks.
	 */
	public PlaceFragment(HouseInfo house) {
		detailHouse = house;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_place, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The guard keeps a fragment whose view is created again from being registered twice.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		
		Date startTime = null;
		int timeLen = 1;
		// Only orderable houses get a visible order bar and a start time; otherwise GetPlaces is
		// called with a null start and a length of 1.
		if (detailHouse.canOrder)
		{
			((LinearLayout) view.findViewById(R.id.orderView)).setVisibility(View.VISIBLE);
			TextView dateView = (TextView) view.findViewById(R.id.dateView);
			TextView startTimeView = (TextView) view.findViewById(R.id.startTimeView);
			TextView endTimeView = (TextView) view.findViewById(R.id.endTimeView);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The next-hour date is used only when the house has no orderStartTime.
			Date curDate = HulaUtil.getNextHour();
			if (detailHouse.orderStartTime != null)
			{
				startTime = detailHouse.orderStartTime;
			} else {
				startTime = curDate;
			}
			dateView.setText(format.format(startTime));
			
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
			startTimeView.setText(format1.format(startTime));
			
			SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
			if (detailHouse.orderEndTime != null)
			{
				endTimeView.setText(format2.format(detailHouse.orderEndTime));
				try {
					// Both values are parsed as HH:mm only, so just the time of day counts; 09:00
					// to 11:30 gives 2.5 hours, truncated to 2.
					Date start = format2.parse(startTimeView.getText().toString());
					Date end = format2.parse(endTimeView.getText().toString());
					
					//默认都取整数个小时进行查询
					timeLen = (int)((end.getTime() - start.getTime())/(1000 * 60 * 60));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
			else
			{
				// Without an end time the end is one hour after the start, e.g. 14:00 to 15:00,
				// matching the default length of 1.
				endTimeView.setText(format2.format(new Date(startTime.getTime() + 3600 * 1000)));
			}
			
			dateView.setOnClickListener(this);
			startTimeView.setOnClickListener(this);
			endTimeView.setOnClickListener(this);
		}
		
		//listitem
		ListView listView = (ListView) view.findViewById(R.id.listView);
		PlaceListAdapter adapter = new PlaceListAdapter();
		listView.setAdapter(adapter);
		
		// The result comes back asynchronously through onEventMainThread, which refreshes the
		// list.
		HouseInterface.getDefault_2().GetPlaces(detailHouse.houseId, startTime, timeLen);
		startQueryDate = startTime;
		queryTimeLen = timeLen;
	}
	
	/**
	 * Only valid while the fragment has a view, since getView() is dereferenced directly.
	 */
	public ListView getListView()
	{
		return (ListView) getView().findViewById(R.id.listView);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated so a destroyed fragment gets no more
		// results.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(QueryResult result) {
		if (result.mainType.equals("GetPlaces"))
		{
			// Results for any other house id, or with no id, are ignored.
			if (result.identify == null || !result.identify.equals(detailHouse.houseId)) return;
			placeAry = (ArrayList<PlaceInfo>) result.resultAry;
			
			//默认展开第一个数据
			if (placeAry.size() > 0)
			{
				PlaceInfo firstPlace = placeAry.get(0);
				firstPlace.isExtend = true;
				
				initListItem();
			}
		}
	}
	
	/**
	 * 将含有价格的场地集合划分为不含价格的场地和价格两个组合成的list集合
	 */
	private void initListItem()
	{
		// Rebuilt from scratch: each place, followed by all its prices when it is expanded and has
		// a price list.
		listItemAry.clear();
		for(PlaceInfo place : placeAry)
		{
			listItemAry.add(place);
			if (place.isExtend)
			{
				if (place.priceAry != null) listItemAry.addAll(place.priceAry);
			}
		}
		
		// This goes through this fragment's own view, so nothing is notified while it has no view.
		if (getView() == null) return;
		// The adapter reads listItemAry directly, so it only needs to be told the data changed.
		ListView listView = (ListView) getView().findViewById(R.id.listView);
		PlaceListAdapter adapter = (PlaceListAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据场地id查找对应的场地
	 */
	private PlaceInfo placeWithId(String placeId)
	{
		for(PlaceInfo place : placeAry)
		{
			// Returns the first place with that id, or null when none matches, e.g. after placeAry
			// was cleared.
			if (place.placeId.equals(placeId)) return place;
		}
		return null;
	}
	
	/**
	 * Each position indexes listItemAry, which mixes PlaceInfo and PriceInfo rows.
	 */
	private class PlaceListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return listItemAry.size();
		}

		@Override
		public Object getItem(int position) {
			return listItemAry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override  
	    public int getViewTypeCount() {  
	        return 2;  
	    }  
	  
	    @Override  
	    public int getItemViewType(int position) {  
	    	final Object object = listItemAry.get(position);
	    	if (object instanceof PlaceInfo)
	    		return 0;
	    	else
	    		return 1;
	    }
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object object = listItemAry.get(position);
			
			if (convertView == null)
			{
				if (object instanceof PlaceInfo)
				{
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_place, parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_price, parent, false);
				}
			}
			
			if (object instanceof PlaceInfo)
			{
				final PlaceInfo place = (PlaceInfo)object;
				
				RoundImageView logoView = (RoundImageView)convertView.findViewById(R.id.placeLogo);
				// The logo loads only for a non-empty URL, cached in memory and on disk and
				// decoded as RGB_565.
				if (place.imageUrl != null && place.imageUrl.length() > 0)
				{
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
				    ImageLoader.getInstance().displayImage(place.imageUrl, logoView, options);
				}
				
				TextView nameView = (TextView)convertView.findViewById(R.id.placeName);
				nameView.setText(place.name);
				
				TextView countView = (TextView)convertView.findViewById(R.id.countView);
				countView.setText("" + place.count + place.countUnit);
				
				// Only places with a price list can expand; the button flips isExtend and rebuilds
				// the flattened list.
				if (place.priceAry != null) {
					ImageButton extendBtn = (ImageButton)convertView.findViewById(R.id.extendBtn);
					extendBtn.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.extendLabel).setVisibility(View.VISIBLE);
					if (place.isExtend)
					{
						extendBtn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
					} else {
						extendBtn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					}
					
					extendBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							place.isExtend = !place.isExtend;
							initListItem();
						}
					});
				} else {
					convertView.findViewById(R.id.extendBtn).setVisibility(View.GONE);
					convertView.findViewById(R.id.extendLabel).setVisibility(View.GONE);
				}
				
				TextView priceView = (TextView)convertView.findViewById(R.id.priceTextView);
				if (place.price > 0)
				{
					// The price shows per hour by default, or per priceUnit when one is set: price
					// 50 with unit X shows "50元/X".
					String priceStr = "" + place.price + "元/小时";
					if (place.priceUnit != null && place.priceUnit.length() > 0) priceStr = "" + place.price + "元/" + place.priceUnit;
					priceView.setText(priceStr);
					priceView.setVisibility(View.VISIBLE);
				} else {
					priceView.setVisibility(View.GONE);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The place is handed to the detail screen through the shared IntentData
						// object.
						IntentData.getDefault().dataObject = place;
						startActivity(new Intent(getActivity(), PlaceDetailActivity.class));
					}
				});
			} else {
				final PriceInfo priceInfo = (PriceInfo)object;
				
				TextView nameView = (TextView)convertView.findViewById(R.id.nameView);
				nameView.setText(priceInfo.name);
				
				TextView descView = (TextView)convertView.findViewById(R.id.descView);
				
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				// e.g. "08:00 - 10:00", with the maximum bookable hours appended when maxTimeLen
				// is above 0.
				String desc = format.format(priceInfo.startTime) + " - " + format.format(priceInfo.endTime);
				if (priceInfo.maxTimeLen > 0) desc += "最长" + priceInfo.maxTimeLen + "小时可订";
				descView.setText(desc);
				
				TextView priceView = (TextView)convertView.findViewById(R.id.priceView);
				if (priceInfo.price > 0)
				{
					String priceStr = "" + priceInfo.price + "元/小时";
					
					// A unit equal to the full per-hour label keeps the default text rather than
					// repeating the 元/ prefix.
					if (priceInfo.priceUnit != null && priceInfo.priceUnit.length() > 0 && !priceInfo.priceUnit.equals("元/小时")) priceStr = "" + priceInfo.price + "元/" + priceInfo.priceUnit;
					priceView.setText(priceStr);
					priceView.setVisibility(View.VISIBLE);
				} else {
					priceView.setVisibility(View.GONE);
				}
				
				Button orderBtn = (Button)convertView.findViewById(R.id.orderBtn);
				// The button is reset on every bind because a recycled row may have been disabled
				// and grayed below.
				orderBtn.setEnabled(true);
				orderBtn.setBackgroundResource(R.drawable.green_btn_bg);
				
				//处理下单
				orderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if (PlayerInterface.getDefault_2().loginPlayer == null)
						{
							//需要先登录
							HulaUtil.showLoginDialog(getActivity());
						} else {
							// place is null if the id is not in placeAry; it is still passed to
							// the order.
							PlaceInfo place = placeWithId(priceInfo.placeId);
							// The order uses the last queried window, which matches the shown
							// fields once a changed choice has been queried.
							OrderInfo order = new OrderInfo(priceInfo, startQueryDate, queryTimeLen, detailHouse, place);
							IntentData.getDefault().dataObject = order;
							
							startActivity(new Intent(getActivity(), GenerateOrderActivity.class));
						}
					}
				});
				
				LinearLayout bgView = (LinearLayout)convertView.findViewById(R.id.bgView);
				// Status 0 is highlighted; status 3 with maxTimeLen 0 is grayed and cannot be
				// ordered; anything else gets white.
				if (priceInfo.status == 0)
				{
					//可购买
					bgView.setBackgroundColor(getResources().getColor(R.color.orderhighlight));
				} else if (priceInfo.status == 3 && priceInfo.maxTimeLen == 0)
				{
					//可订时长为0则不可购买
					bgView.setBackgroundColor(getResources().getColor(R.color.orderdisable));
					
					orderBtn.setBackgroundResource(R.drawable.gray_btn_bg);
					orderBtn.setEnabled(false);
				} else {
					//默认改回来
					bgView.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * 弹出日期和起止时间的选择菜单
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View clickedView) {		
		if (clickedView.getId() == R.id.dateView || clickedView.getId() == R.id.startTimeView || clickedView.getId() == R.id.endTimeView)
		{
			final TextView dateView = (TextView) getView().findViewById(R.id.dateView);
			final TextView startTimeView = (TextView) getView().findViewById(R.id.startTimeView);
			final TextView endTimeView = (TextView) getView().findViewById(R.id.endTimeView);
			
			OptionsPopupWindow popupSelector = new OptionsPopupWindow(getActivity());
			
			final ArrayList<String> dateAry = new ArrayList<String>();
			// Each index falls back to its default (0, 0, 1) when no option matches the text
			// shown.
			int selectIndex1 = 0, selectIndex2 = 0, selectIndex3 = 1;
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			//默认取7天的时间
			for (int i = 0; i < 7; ++i) {
				// Offsets of up to 3600*1000*24*6 = 518,400,000 ms fit in an int, so the seven
				// days from now are computed without overflow.
				final Date curDate = new Date(System.currentTimeMillis() + 3600 * 1000 * 24 * i);
				String dateStr = format.format(curDate);
				
				if (dateStr.equals(dateView.getText().toString())) selectIndex1 = i;
				
				dateAry.add(dateStr);
			}
			
			final ArrayList<ArrayList<String>> timeAry = new ArrayList<ArrayList<String>>();
			final ArrayList<ArrayList<ArrayList<String>>> endTimeAry = new ArrayList<ArrayList<ArrayList<String>>>();
			
			format = new SimpleDateFormat("HH:mm");
			ArrayList<String> subTimeAry = new ArrayList<String>();
			// Hours step one at a time from openTime, with closeTime included when a step lands on
			// it: opening 08:00 and closing 22:00 gives 15 entries. Start and end share this list.
			Date startTime = detailHouse.openTime;
			int index = 0;
			
			while (true)
			{
				if (startTime.after(detailHouse.closeTime)) break;
				String timeStr = format.format(startTime);
				
				if (timeStr.equals(startTimeView.getText().toString())) selectIndex2 = index;
				if (timeStr.equals(endTimeView.getText().toString())) selectIndex3 = index;
				
				subTimeAry.add(timeStr);
				
				startTime = new Date(startTime.getTime() + 3600 * 1000);
				index++;
			}
			
			// The second and third levels hold one entry each, so options 2 and 3 always index the
			// same hour list whatever date is chosen.
			timeAry.add(subTimeAry);
			endTimeAry.add(timeAry);
			
			//设置时间
			popupSelector.setPicker(dateAry, timeAry, endTimeAry, false);
			//初始化预选位置
			popupSelector.setSelectOptions(selectIndex1, selectIndex2, selectIndex3);
			
			popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dateStr = dateAry.get(options1);
					String startStr = timeAry.get(0).get(option2),
							endStr = endTimeAry.get(0).get(0).get(options3);
					Date startDate = null, endDate = null;
					
					try {
						// The chosen date is joined with each HH:mm choice to get full timestamps.
						startDate = format2.parse(dateStr + " " + startStr);
						endDate = format2.parse(dateStr + " " + endStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					//结束时间应大于起始时间
					if (!startDate.before(endDate)) {
						Toast.makeText(getActivity(), "结束时间不能小于或等于起始时间", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Choosing the same date and times again sends no new query.
					if (dateView.getText().toString().equals(dateStr) && startTimeView.getText().toString().equals(startStr) && endTimeView.getText().toString().equals(endStr))
					{
						//如果时间没有变化，就不需要刷新
					} else {
						//时间有变化，保存当前选择的数据
						dateView.setText(dateStr);
						startTimeView.setText(startStr);
						endTimeView.setText(endStr);
						
						//删除原数据
						placeAry.clear();
						initListItem();
						
						// Both times come from one-hour steps off openTime, so the difference is
						// whole hours: 09:00 to 12:00 gives 3.
						int timeLen = (int)((endDate.getTime() - startDate.getTime())/(1000 * 60 * 60));
								
						//查询
						HouseInterface.getDefault_2().GetPlaces(detailHouse.houseId, startDate, timeLen);
						startQueryDate = startDate;
						queryTimeLen = timeLen;
					}
				}
			});
			
			//显示时间选择菜单
			popupSelector.showAtLocation(getActivity().findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
		}
	}
}
