/*
 * Builds the home tab of a house detail screen from a house and its list of dongtai items, both
 * given to the constructor and read in onViewCreated. That method fills four sections: a preview
 * of the first dongtai item, the street with a distance label, a row of facility icons, and the
 * description. Sections without data are hidden. Clicks on the "more" text, the address row and
 * the two expand buttons all go to onClick, which opens another activity or shows and hides the
 * address and equipment lists filled by the two inner adapters. The house reaches the dongtai list
 * screen through the shared IntentData.dataObject, not through intent extras.
 */
package cm.cheer.hula.house;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.FixedListView;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.MapActivity;
import cm.cheer.hula.dongtai.DongtaiListActivity;
import cm.cheer.hula.server.CircleInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.FacilityInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.TrafficInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HouseHomeFragment extends Fragment implements View.OnClickListener{
	
	private HouseInfo detailHouse = null;
	private ArrayList<DongtaiInfo> dongtaiAry = null;
	
	/**
	 * Only stores the references; nothing is read until onViewCreated, which needs house to be
	 * non-null, while dongtais may be null or empty.
	 */
	public HouseHomeFragment(HouseInfo house, ArrayList<DongtaiInfo> dongtais) 
	{
		detailHouse = house;
		dongtaiAry = dongtais;
	}
	
	/**
	 * Searches the hosting activity's view tree, not this fragment's view, so it returns null if
	 * the activity's layout has no scrollView.
	 */
	public ScrollView getViewContainer() 
	{
		return (ScrollView)getActivity().findViewById(R.id.scrollView);
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 return inflater.inflate(R.layout.fragment_house_home,container,false); 
	 }
	 
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) 
	 {
		 super.onViewCreated(view, savedInstanceState);
		 
		 LinearLayout dongtaiItem = (LinearLayout)view.findViewById(R.id.dongtaiItem);
		 // The preview block is made visible only when at least one item exists; otherwise it
		 // keeps whatever visibility the layout gives it.
		 if( dongtaiAry != null && dongtaiAry.size() > 0) 
		 {
			 dongtaiItem.setVisibility(View.VISIBLE);
			
			 // Only the first item is previewed, and only its first picture is shown.
			 DongtaiInfo dongtai = dongtaiAry.get(0);
			 DongtaiContent content = null;
			 // When content is not a DongtaiContent, it stays null, so both the image and the text
			 // below are hidden.
			 if(dongtai.content != null && dongtai.content instanceof DongtaiContent) {				 
				 content = (DongtaiContent)dongtai.content;
			 }
			 
			 ImageView imgView = (ImageView)view.findViewById(R.id.dongtaiImg);
			 if(content != null && content.pictureAry != null && content.pictureAry.size()>0) 
			 {
				 PhotoInfo photo = content.pictureAry.get(0);
				 
				 imgView.setVisibility(View.VISIBLE);
				 
				 // Caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of the 4
				 // of ARGB_8888, which halves bitmap memory.
				 DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
				 ImageLoader.getInstance().displayImage(photo.picUrl, imgView, imgOptions);
			 }
			 else
				 imgView.setVisibility(View.GONE);
			 
			 TextView textView = (TextView)view.findViewById(R.id.dongtaiText);
			 if(content != null && content.textContent != null && content.textContent.length()>0) 
			 {	
				 textView.setVisibility(View.VISIBLE);
				 textView.setText(content.textContent);
			 }
			 else
				 textView.setVisibility(View.GONE);
			 
			 TextView moreView = (TextView)view.findViewById(R.id.moreText);
			 // The "more" link appears only when there is something beyond the preview, e.g. a
			 // size of 3 shows it and a size of 1 hides it.
			 if(dongtaiAry.size() > 1)
				 moreView.setVisibility(View.VISIBLE);
			 else
				 moreView.setVisibility(View.GONE);
			 moreView.setOnClickListener(this);
				 
			 dongtaiItem.setOnClickListener(this);
		 }
		 
		 //Address
		 LinearLayout addressItem = (LinearLayout)view.findViewById(R.id.addressItem);
		 if(detailHouse.street != null && detailHouse.street.length() > 0) 
		 {
			 addressItem.setVisibility(View.VISIBLE);
			 
			 TextView addressView = (TextView)view.findViewById(R.id.addressView);
			 addressView.setText(detailHouse.street);
			 
			 TextView distanceView = (TextView)view.findViewById(R.id.distanceView);
			 // Above 1000 the value is shown in kilometres with no rounding, e.g. 2500 gives "2.5"
			 // and 1234 gives "1.234". Exactly 1000 falls to the metre branch, and 0 is shown as
			 // unknown.
			 if(detailHouse.distance > 1000) 
             {
            	 double d = detailHouse.distance/1000.0;
            	 distanceView.setText("距离" + Double.toString(d) + "千米");
             }
             else if(detailHouse.distance == 0) 
            	 distanceView.setText("未知");
             else 
            	 distanceView.setText("距离" + detailHouse.distance +"米");
			 
			 addressItem.setOnClickListener(this);
			 
			 ImageButton addressExBtn = (ImageButton)view.findViewById(R.id.extendAddress);
			 addressExBtn.setOnClickListener(this);
		 }
		 else
			 addressItem.setVisibility(View.GONE);
		 
		 // The address adapter is built and attached even when the address row is hidden. The list
		 // starts gone and only the extendAddress button reveals it.
		 FixedListView addressListView = (FixedListView)view.findViewById(R.id.addressList);
		 AddressAdapter addressAdapter = new AddressAdapter();
		 addressListView.setAdapter(addressAdapter);
		 addressListView.setVisibility(View.GONE);
		 
		 //Equipment
		 LinearLayout emItem = (LinearLayout)view.findViewById(R.id.equipmentItem);
		 if(detailHouse.facilityAry != null && detailHouse.facilityAry.length > 0) 
		 {
			 emItem.setVisibility(View.VISIBLE);
			 
			 LinearLayout emContainer = (LinearLayout)view.findViewById(R.id.emContainer);
			 // Adds one ImageView per facility to emContainer, in array order.
			 for(int i=0; i<detailHouse.facilityAry.length; i++) 
			 {
				 FacilityInfo facility = detailHouse.facilityAry[i];
				 
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				 params.gravity = Gravity.CENTER_VERTICAL;
				 // LayoutParams margins are in pixels, so the gap between icons does not scale
				 // with screen density.
				 params.rightMargin = 10;
				 
				 ImageView img = new ImageView(getActivity());
				 // getIdentifier returns 0 when no drawable has the facility's name, and
				 // em_chuwugui is then used as the icon.
				 int resID = getResources().getIdentifier(facility.name, "drawable", "cm.cheer.hula");
				 if(resID == 0) resID = R.drawable.em_chuwugui;
				 img.setImageDrawable(getResources().getDrawable(resID));
				 emContainer.addView(img, params);
			 }
			 
			 ImageButton emExtBtn = (ImageButton)view.findViewById(R.id.extendem);
			 emExtBtn.setOnClickListener(this);
		 }
		 else
			 emItem.setVisibility(View.GONE);
		 
		 // Unlike the address list, this list is looked up through the activity's view tree
		 // instead of the fragment's view.
		 FixedListView emListView = (FixedListView)getActivity().findViewById(R.id.equipmentList);
		 EquipmentAdapter adapter = new EquipmentAdapter();
		 emListView.setAdapter(adapter);
		 emListView.setVisibility(View.GONE);
		 
		 //Description
		 TextView descView = (TextView)view.findViewById(R.id.descView);
		 // A null houseDesc leaves the TextView empty.
		 descView.setText(detailHouse.houseDesc);
		 
	 }
	 
	 @Override
	 public void onClick(View v)
	 {
		 // Chooses the action by the clicked view's id. Views whose ids match no branch do
		 // nothing.
		 if(v.getId() == R.id.moreText) 
		 {
			 // The house must be put in the shared IntentData slot before the activity starts,
			 // because DongtaiListActivity gets it from there.
			 IntentData.getDefault().dataObject = detailHouse;
			 startActivity(new Intent(getActivity(), DongtaiListActivity.class));
		 }
		 else if(v.getId() == R.id.addressItem)  
		 {			 
			 // The map screen receives the house name as its title and the coordinates as the
			 // "lat" and "lng" extras.
			 Intent intent = new Intent(getActivity(), MapActivity.class);			
			 intent.putExtra("title", detailHouse.houseName);
			 intent.putExtra("lat", detailHouse.latitue); 
			 intent.putExtra("lng", detailHouse.longitude);
			 startActivity(intent);
		 }
		 else if(v.getId() == R.id.extendAddress) 
		 {
			 FixedListView listView = (FixedListView)getActivity().findViewById(R.id.addressList);
			 View line = getActivity().findViewById(R.id.addressListLine);
			 ImageButton btn = (ImageButton)v;
			 // isShown is true only if the list and all its ancestors are visible. Each click
			 // flips the list and its divider line and swaps the arrow between down and up.
			 if(listView.isShown()) 
			 {
				 listView.setVisibility(View.GONE);
				 line.setVisibility(View.GONE);
				 btn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			 }
			 else
			 {
				 listView.setVisibility(View.VISIBLE);
				 line.setVisibility(View.VISIBLE);
				 btn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
			 }
		 }
		 else if(v.getId() == R.id.extendem) 
		 {
			 LinearLayout emContainer = (LinearLayout)getActivity().findViewById(R.id.emContainer);
			 TextView emTextView = (TextView)getActivity().findViewById(R.id.emTitleView);
			 FixedListView listView = (FixedListView)getActivity().findViewById(R.id.equipmentList);
			 View line = getActivity().findViewById(R.id.equipmentListLine);
			 ImageButton btn = (ImageButton)v;
			 
			 // Collapsed shows the compact icon row; expanded hides it and shows the title, the
			 // full named list and its divider. The two states are always swapped together.
			 if(listView.isShown()) 
			 {
				 emContainer.setVisibility(View.VISIBLE);
				 emTextView.setVisibility(View.GONE);
				 listView.setVisibility(View.GONE);
				 line.setVisibility(View.GONE);
				 btn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			 }
			 else
			 {
				 emContainer.setVisibility(View.GONE);
				 emTextView.setVisibility(View.VISIBLE);
				 listView.setVisibility(View.VISIBLE);
				 line.setVisibility(View.VISIBLE);
				 btn.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
			 }
		 }
	 }
	 
	 
	 /**
	  * Builds up to four rows once, at construction: street, region, business circles and traffic.
	  * The string and drawable lists are appended in step, so the same index gives a row's text
	  * and its icon. Later changes to the house are not reflected.
	  */
	 private class AddressAdapter extends BaseAdapter 
	 {
		 private ArrayList<String> itemStrAry = new ArrayList<String>();
		 private ArrayList<Drawable> itemImgAry = new ArrayList<Drawable>();
		 
		 public AddressAdapter() 
		 {
			 if(detailHouse.street != null && detailHouse.street.length() > 0) 
			 {
				 itemStrAry.add("地址 " + detailHouse.street);
				 itemImgAry.add(getResources().getDrawable(R.drawable.address));
			 }
			 if(detailHouse.regionName != null && detailHouse.regionName.length() > 0)
			 {
				 itemStrAry.add("行政 " + detailHouse.regionName);
				 itemImgAry.add(getResources().getDrawable(R.drawable.district));
			 }
			 if(detailHouse.circleAry != null && detailHouse.circleAry.length > 0) {
				 // Circle names are appended with a space after each, e.g. names A and B give the
				 // prefix plus "A B ".
				 String circle = "商圈 ";
				 for(CircleInfo info : detailHouse.circleAry) 
				 {
					 circle += (info.circleName + " ");
				 }
				 itemStrAry.add(circle);
				 itemImgAry.add(getResources().getDrawable(R.drawable.circle));
			 }
			 if(detailHouse.trafficAry != null && detailHouse.trafficAry.length > 0) 
			 {
				 // Entries that are null or lack a station or line are skipped. A newline follows
				 // each entry except the one at the last array index.
				 String traffic = "";
				 for(int i=0; i<detailHouse.trafficAry.length; i++) 
				 {
					 TrafficInfo info = detailHouse.trafficAry[i];
					 if(info == null || info.stationName == null || info.trafficLine == null) continue;
					 
					 traffic += (info.stationName + " " + info.trafficLine);
					 if( i<(detailHouse.trafficAry.length-1) ) traffic += "\n";
				 }
				 // The row is added whenever the array is non-empty, even if every entry was
				 // skipped, in which case its text is empty.
				 itemStrAry.add(traffic);
				 itemImgAry.add(getResources().getDrawable(R.drawable.bus));
			 }
		 }

		@Override
		public int getCount() {
			return itemStrAry.size();
		}

		@Override
		public Object getItem(int position) {
			return itemStrAry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, and inflates a new one otherwise.
			if(convertView == null) 
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_house_detail, parent,false);
			
			TextView textView = (TextView)convertView.findViewById(R.id.textView);
			// Puts the row's icon to the left of its text.
			textView.setCompoundDrawablesWithIntrinsicBounds(itemImgAry.get(position), null,null,null);
			textView.setText(itemStrAry.get(position));
			return convertView;
		}
	}
	 
	 /**
	  * Unlike AddressAdapter, it reads facilityAry on every call and keeps no copy, so the count
	  * follows the current array.
	  */
	 private class EquipmentAdapter extends BaseAdapter 
	 {	 
		 @Override
		 public int getCount() {
			 // A null array gives an empty list instead of an exception.
			 return detailHouse.facilityAry == null ? 0 : detailHouse.facilityAry.length;
		 }
	  
		 @Override
		 public Object getItem(int position){
			 return detailHouse.facilityAry[position];
		 }
	  
		 @Override
		 public long getItemId(int position){
			 return position;
		 }
	  
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent){
			 if(convertView == null) 
				 convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_house_detail, parent,false);
			 
			 FacilityInfo facility = detailHouse.facilityAry[position];
	   
		 	 TextView textView = (TextView)convertView.findViewById(R.id.textView);
		 	 // Same icon lookup as the icon row: a drawable named after the facility, or
		 	 // em_chuwugui when none exists.
		 	 int resID = getResources().getIdentifier(facility.name, "drawable", "cm.cheer.hula");
		 	 if(resID == 0) resID = R.drawable.em_chuwugui;
		 	 textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resID), null,null,null);
		 	 textView.setText(facility.chName);
	        
	 		return convertView;
		 }
	 }
}
