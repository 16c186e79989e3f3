/*
 * Shows a grid of sports with their house counts for a fixed code passed to GetHouseSports. The
 * request goes out when the view is created, and the reply comes back as a QueryResult through
 * EventBus on the main thread. The fragment registers in onViewCreated and unregisters in
 * onDestroyView, so it stops receiving results once its view is gone. Tapping a cell passes the
 * sport to the hosting TabHouseActivity.
 */
package cm.cheer.hula.house;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.SportInfo;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SportFragment extends Fragment
{
	private SportInfo[] houseSportAry = null;
	private LoadingView loadingView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_sport, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
		
		Log.i("hula_dev", "开启项目");
		
		loadingView = (LoadingView)view.findViewById(R.id.loadingView);
		loadingView.startLoading();
		
		HouseInterface.getDefault_2().GetHouseSports("330100");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(QueryResult result)
    {
		// QueryResult events are shared by many request types, so only "GetHouseSports" replies
		// are handled.
		if (!result.mainType.equals("GetHouseSports")) return;
		
		loadingView.stopLoading();
		
		// The cast assumes resultAry holds SportInfo objects for this request type.
		houseSportAry = (SportInfo[])result.resultAry;
		GridView gridView = (GridView)getActivity().findViewById(R.id.sportGridView);
		// Colour 0 is fully transparent, so tapped cells show no selection highlight.
		gridView.setSelector(new ColorDrawable(0));
		
		SportItemAdapter adapter = new SportItemAdapter();
		gridView.setAdapter(adapter);
		
		GridSportItemClick click = new GridSportItemClick();
		gridView.setOnItemClickListener(click);
    }
	
	private class SportItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// A null array counts as zero items, so the grid is empty before data arrives.
			return houseSportAry == null ? 0 : houseSportAry.length;
		}

		@Override
		public Object getItem(int position) {
			return houseSportAry[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item_sport, parent, false);
			
			SportInfo sport = houseSportAry[position];
			
			RoundImageView imageView = (RoundImageView)convertView.findViewById(R.id.sportImage);
			DisplayImageOptions	options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(sport.logoUrl, imageView, options);
			
			TextView textView = (TextView)convertView.findViewById(R.id.sportText);
			// Label is the name, a space and the count, e.g. name X with 12 houses gives "X 12".
			textView.setText(sport.sportName + " " + sport.houseCount);
	        
			return convertView;
		}
	}
	
	private class GridSportItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The cast requires the fragment to be hosted in TabHouseActivity; any other host
			// throws ClassCastException.
			TabHouseActivity activity = (TabHouseActivity)getActivity();
			activity.showSportHouses(houseSportAry[position]);
		}
	}
}
