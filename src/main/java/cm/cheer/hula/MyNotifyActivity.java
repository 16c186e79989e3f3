/*
 * Shows the user's notifications of the ntfOther type as a list and opens the screen each one
 * refers to. onCreate shows the loading indicator and asks NotifyInterface for the list. The reply
 * comes back as a QueryResult in onEventMainThread, which fills a NotifyListAdapter and attaches
 * the click handler. Tapping a row opens a detail screen chosen by the notification's actionType.
 * It then deletes the notification on the server and removes it from the adapter.
 */
package cm.cheer.hula;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.player.FindPlayerActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.team.TeamDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyNotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("通知提醒");
		
		// The indicator started here is stopped only when the matching GetNotifyListOfType result
		// reaches onEventMainThread.
		startLoading();
		NotifyInterface.getDefault_2().GetNotifyListOfType(NotifyInfo.ntfOther);
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    // Passing the container with attachToRoot false gives the row correct layout params
	    // without adding it to the container here.
	    View contentView = inflater.inflate(R.layout.activity_my_notify, getContentContainer(), false); 
	    
	    return contentView;
	}
	
	@SuppressWarnings("unchecked")
    public void onEventMainThread(QueryResult result) {
    	// Only the list request for ntfOther is handled here, so any other QueryResult delivered
    	// to this method is ignored and leaves the loading state unchanged.
    	if ("GetNotifyListOfType".equals(result.action) && result.identify.equals(NotifyInfo.ntfOther)) {
    		stopLoading();
    		
    		ArrayList<NotifyInfo> ntfAry = (ArrayList<NotifyInfo>)result.resultAry;
    		
    		ListView listView = (ListView) findViewById(R.id.listView);  
    		
    		// The resource id 0 is never inflated, because getView below always inflates
    		// list_item_notify itself.
    		NotifyListAdapter adapter = new NotifyListAdapter(this, 0); 
    		adapter.addAll(ntfAry);
    		
    		listView.setAdapter(adapter); 
    		
    		NotifyItemClick itemClick = new NotifyItemClick();
    		listView.setOnItemClickListener(itemClick);
    	}
    }
	
	private class NotifyItemClick implements AdapterView.OnItemClickListener {
		
		@Override 
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			ListView listView = (ListView) findViewById(R.id.listView);  
	    	
			NotifyListAdapter adapter = (NotifyListAdapter)listView.getAdapter();
			
			final NotifyInfo ntf = adapter.getItem(position);
			
			// Some action types share a target. Team and team-request-list both open team detail,
			// and event and event-apply both open event detail. An actionType that matches no
			// branch opens nothing.
			if (ntf.actionType.equals(NotifyInfo.ntfActDongtai)) {
	    		Intent intent = new Intent(MyNotifyActivity.this, DongtaiDetailActivity.class);
	    		
				intent.putExtra("id", ntf.actionId);
				
				startActivity(intent);
			} else if (ntf.actionType.equals(NotifyInfo.ntfActPlayer)) {
		    	PlayerInfo player = new PlayerInfo();
		    	player.playerId = ntf.actionId;
		    	// Detail screens get their object through the shared IntentData slot instead of an
		    	// intent extra. The slot is set just before startActivity, with only the id field
		    	// filled from actionId.
		    	IntentData.getDefault().dataObject = player;
				startActivity(new Intent(MyNotifyActivity.this, PlayerDetailActivity.class));
			} else if (ntf.actionType.equals(NotifyInfo.ntfActRequestList)) {
	    		Intent intent = new Intent(MyNotifyActivity.this, FindPlayerActivity.class);
	    		
				// The request-list case opens FindPlayerActivity with index 2 passed as an extra
				// and carries no id.
				intent.putExtra("index", 2);
				
				startActivity(intent);
			} else if (ntf.actionType.equals(NotifyInfo.ntfActHouse)) {
		    	HouseInfo house = new HouseInfo();
		    	house.houseId = ntf.actionId;
		    	IntentData.getDefault().dataObject = house;
				startActivity(new Intent(MyNotifyActivity.this, HouseDetailActivity.class));
			} else if (ntf.actionType.equals(NotifyInfo.ntfActEvent)) {
		    	EventInfo event = new EventInfo();
		    	event.eventId = ntf.actionId;
		    	IntentData.getDefault().dataObject = event;
				startActivity(new Intent(MyNotifyActivity.this, DetailEventActivity.class));
			} else if (ntf.actionType.equals(NotifyInfo.ntfActTeam)) {
		    	TeamInfo team = new TeamInfo();
		    	team.teamId = ntf.actionId;
		    	IntentData.getDefault().dataObject = team;
				startActivity(new Intent(MyNotifyActivity.this, TeamDetailActivity.class));
			} else if (ntf.actionType.equals(NotifyInfo.ntfActReqTeamList)) {
		    	TeamInfo team = new TeamInfo();
		    	team.teamId = ntf.actionId;
		    	IntentData.getDefault().dataObject = team;
				startActivity(new Intent(MyNotifyActivity.this, TeamDetailActivity.class));
			} else if (ntf.actionType.equals(NotifyInfo.ntfActEventApply)) {
		    	EventInfo event = new EventInfo();
		    	event.eventId = ntf.actionId;
		    	IntentData.getDefault().dataObject = event;
				startActivity(new Intent(MyNotifyActivity.this, DetailEventActivity.class));
			} 
			
			// This runs after every branch, including an unmatched actionType, so any tapped
			// notification is deleted on the server by its ntfId. ArrayAdapter.remove also drops
			// the row from the list.
			NotifyInterface.getDefault_2().DeleteNotify(String.valueOf(ntf.ntfId));
			adapter.remove(ntf);
	    }  
	}
	
	private class NotifyListAdapter extends ArrayAdapter<NotifyInfo> {

		public NotifyListAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as is, so every view below must be reset for the current
			// item.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.list_item_notify, parent, false);
			}
			
			final NotifyInfo ntf = getItem(position);
			
			RoundImageView headView = (RoundImageView)view.findViewById(R.id.headView);
			
			// A null or empty URL falls back to the bundled default head, which also clears an
			// image left on a recycled row.
			if (ntf.userHeadUrl != null && ntf.userHeadUrl.length() > 0) {
				DisplayImageOptions options = new DisplayImageOptions.Builder() 
						.cacheInMemory(true) 
						.cacheOnDisk(true) 
						.bitmapConfig(Bitmap.Config.RGB_565) 
						.build(); 
					
					ImageLoader.getInstance().displayImage(ntf.userHeadUrl, headView, options);
    		} else {
				headView.setImageResource(R.drawable.default_head);
			}
			
			// A new listener is attached on each bind so a recycled row opens the current item's
			// player. It uses ntf.playerId, not actionId, so the head always leads to the
			// notifying player.
			headView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlayerInfo player = new PlayerInfo();
					player.playerId = ntf.playerId;
					IntentData.getDefault().dataObject = player;
					startActivity(new Intent(MyNotifyActivity.this, PlayerDetailActivity.class));
				}
			});
			
			
			TextView titleView = (TextView)view.findViewById(R.id.titleView);
			titleView.setText(ntf.title);
			
			TextView timeView = (TextView)view.findViewById(R.id.timeView);
			// The raw ntfTime is shown as a relative distance computed by HulaUtil.timeDistance.
			timeView.setText(HulaUtil.timeDistance(ntf.ntfTime));
			
			return view;
	    }
	}
}
