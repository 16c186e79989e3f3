/*
 * A reusable list of events: it hosts a paged AutoListView fed by an ArrayAdapter and opens an
 * event's detail screen when a row is tapped. Pages come from outside. When the list asks for
 * more, onLoad passes the current page number to the registered OnLoadMoreEventListener, and the
 * owner returns results through refreshWithEvents or refreshWithMoreEvents, which advance
 * pageIndex. Each row's option button opens an ActionSheet, whose choice either sends an apply
 * request or starts a detail fetch. The fetched EventInfo arrives through onEventMainThread and,
 * if it matches the pending detailEvent, opens NewEventActivity. The view is registered with the
 * default EventBus only while it is attached to a window.
 */
package cm.cheer.hula.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class EventList extends LinearLayout implements AutoListView.OnLoadListener {

	/**
	 * Chooses what the extra text line of each row shows in getView; any type other than HOT and
	 * INVITE shows the place, and NEAR also adds the distance.
	 */
	public enum EventListType {
		EVENT_LIST_NORMAL,
		EVENT_LIST_HOT,
		EVENT_LIST_NEAR,
		EVENT_LIST_INVITE
	}
	
	private EventListType listType = EventListType.EVENT_LIST_NORMAL;
	/**
	 * Event whose detail fetch is pending. The action sheet sets it together with waitingDialog,
	 * and it is cleared once the matching EventInfo arrives.
	 */
	private EventInfo detailEvent = null;
	private ProgressDialog waitingDialog = null;
	/**
	 * Page number handed to the load-more listener. A value of 1 makes the next
	 * refreshWithMoreEvents replace the rows instead of appending them.
	 */
	private int pageIndex = 1;
	private EventListAdapter eventAdapter = null;
	
	//加入定制事件来加载自定义活动
	public static  interface OnLoadMoreEventListener{  
        public abstract void loadMoreEvents(int pageIndex);  
    } 
	
	private OnLoadMoreEventListener loadMoreListener = null;
	
	public EventList(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with this view as the root attaches the layout's children to it, so the
		// findViewById calls below can find listView and emptyView.
		LayoutInflater.from(context).inflate(R.layout.event_list, this);
	
		AutoListView listView = (AutoListView) this.findViewById(R.id.listView);
		// Resource 0 is never used, because getView always inflates list_item_event itself.
		eventAdapter = new EventListAdapter(context, 0);
		
		listView.setAdapter(eventAdapter);
		listView.setOnLoadListener(this);
		// Only loading at the bottom stays active; fresh data comes in through refreshWithEvents.
		listView.disablePullDownRefresh();
		
		EventItemClick itemClick = new EventItemClick();
		listView.setOnItemClickListener(itemClick);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unregistering here pairs with the register in onAttachedToWindow, so a detached view
		// stops receiving bus posts.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
	
	public void setListType(EventListType type) {
		listType = type;
	}
	
	public void setLoadMoreListener(OnLoadMoreEventListener listener){
		loadMoreListener = listener;
	}
	
	/**
	 * Call before re-querying page 1, so that the reply replaces the rows instead of being
	 * appended to them.
	 */
	public void restorePageIndex() {
		pageIndex = 1;
	}
	
	public void refreshWithEvents(ArrayList<EventInfo> eventAry) {

		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		AutoListView listView = (AutoListView) findViewById(R.id.listView);
		// A null or empty array shows emptyView in place of the list.
		if (eventAry == null || eventAry.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		// Passes the batch size (0 for null) to the list and ends its loading state.
		listView.setResultSize(eventAry == null ? 0 : eventAry.size());
		listView.onLoadComplete();
		
		eventAdapter.clear();
		if (eventAry != null)
			eventAdapter.addAll(eventAry);
		eventAdapter.notifyDataSetChanged();
		
		// Reset to 1 here, and refreshWithMoreEvents then raises it to 2, so the next onLoad asks
		// for page 2.
		pageIndex = 1;
	}
	
	/**
	 * Replaces or appends depending on pageIndex and then advances it. For example, the first
	 * reply arrives at 1, replaces the rows and leaves 2; onLoad requests page 2, whose reply is
	 * appended and leaves 3.
	 */
	public void refreshWithMoreEvents(ArrayList<EventInfo> eventAry) {
		if (pageIndex == 1)
			refreshWithEvents(eventAry);
		else {
			// On later pages eventAry must not be null, since addAll and size are called on it
			// directly.
			eventAdapter.addAll(eventAry);
			AutoListView listView = (AutoListView) findViewById(R.id.listView);
			listView.setResultSize(eventAry.size());
			listView.onLoadComplete();
			eventAdapter.notifyDataSetChanged();
		}
		pageIndex++;
	}
	
	public void onEventMainThread(ResultInfo result) {																// 申请加入活动
		if (result.action.equals("ApplyToEvent")) {
		}
	}
	
	/**
	 * Acts only if a detail fetch is pending for this same eventId. Any other EventInfo post is
	 * ignored.
	 */
	public void onEventMainThread(EventInfo event) {
		if (detailEvent != null && detailEvent.eventId.equals(event.eventId) && waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
			Context context = this.getContext();
			if (context instanceof Activity) {
				// Hands the event to NewEventActivity through the shared IntentData holder instead
				// of intent extras.
				IntentData.getDefault().dataObject = event;
				Activity activity = (Activity)context;
				Intent intent = new Intent(activity, NewEventActivity.class);
				activity.startActivity(intent);
			}
			// Cleared so that later EventInfo posts for the same id do not open the screen again.
			detailEvent = null;
		}
	}
	
	// implements AutoListView.OnLoadListener
	@Override
	public void onLoad() {
		//从自己的活动那里加载活动pageIndex
		if (loadMoreListener != null){
			// Passes the page after the last one shown, since refreshWithMoreEvents has already
			// advanced pageIndex.
			loadMoreListener.loadMoreEvents(pageIndex);
			
		}
	}

	private class EventItemClick implements android.widget.AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			LogUtils.i("走了EventItemClick！！！！！！");
			if (position <= eventAdapter.getCount()) {
				Context context = EventList.this.getContext();
				if (context instanceof Activity) {
				// Passes the tapped event to DetailEventActivity through IntentData.
				EventInfo event = (EventInfo) parent.getItemAtPosition(position);
					LogUtils.i("event.eventId" + event.eventId.toString());
					LogUtils.i("event" + event.toString());
					IntentData.getDefault().dataObject = event;
					Activity activity = (Activity) context;
					Intent intent = new Intent(activity, DetailEventActivity.class);
					activity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Handles a choice from a row's action sheet for the single event captured at construction.
	 */
	private class EventSheetListener implements ActionSheet.ActionSheetClickListener {

		private EventInfo actionEvent = null;

		public EventSheetListener(EventInfo event) {
			actionEvent = event;
		}

		@Override
		public void onItemClick(String itemStr) {
			// Without a logged-in player only the login dialog is shown, and no request is sent.
			if (PlayerInterface.getDefault_2().loginPlayer == null)
				HulaUtil.showLoginDialog((Activity) EventList.this.getContext());
			else {
				// These choices fetch the full event first; the result is handled in
				// onEventMainThread(EventInfo), which dismisses waitingDialog.
				if (itemStr.equals("编辑") || itemStr.equals("邀请好友")) {
					detailEvent = actionEvent;
					waitingDialog = HulaUtil.showPopWaiting((Activity) EventList.this.getContext());
					EventInterface.getDefault_2().DetailEvent(detailEvent.eventId);
				}
				else {
					// Maps the chosen label to a flag; for example, "可能参加" sends 2. Any other
					// label sends 0.
					int flag = 0;
					if (itemStr.equals("参加"))
						flag = 1;
					else if (itemStr.equals("可能参加"))
						flag = 2;
					else if (itemStr.equals("不参加"))
						flag = 3;
					EventInterface.getDefault_2().ApplyToEvent(actionEvent.eventId, flag);
				}
			}
		}
	}

	
	
	private class EventListAdapter extends ArrayAdapter<EventInfo> {

		public EventListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when one is given, so every field below must be set again for
			// each position.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_event, parent, false);
			}

			final EventInfo event = (EventInfo) getItem(position);
			LogUtils.i("eventId" + "                          "+event.eventId);
			ImageView coverView = (ImageView) view.findViewById(R.id.eventCoverView);
			if (event.coverUrl != null && event.coverUrl.length() > 0) {
	            // Caches the cover in memory and on disk, with RGB_565 to halve the bitmap memory
	            // per pixel.
	            DisplayImageOptions options = new DisplayImageOptions.Builder()
	                    .cacheInMemory(true)
	                    .cacheOnDisk(true)
	                    .bitmapConfig(Bitmap.Config.RGB_565)          
	                    .build();	
	            ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(event.coverUrl, coverView, options);
			}
			else
				coverView.setImageDrawable(getResources().getDrawable(R.drawable.cover_activity));

			Calendar cal = Calendar.getInstance();
			cal.setTime(event.startTime);
			TextView monthView = (TextView) view.findViewById(R.id.monthView);
			// Calendar.MONTH counts from 0 and the additions run left to right, so a March start
			// gives 2 + 1 = 3 before "月" is appended.
			monthView.setText(cal.get(Calendar.MONTH) + 1 + "月");
			TextView dayView = (TextView) view.findViewById(R.id.dayView);
			dayView.setText(cal.get(Calendar.DAY_OF_MONTH) + "");

			TextView nameView = (TextView) view.findViewById(R.id.nameView);
			nameView.setText(event.name);

			TextView extraView = (TextView) view.findViewById(R.id.extraView);
			if (listType == EventListType.EVENT_LIST_HOT) {
				if (event.acceptCount == 0)
					extraView.setText("暂时无人报名");
				else
					extraView.setText("已有" + event.acceptCount + "人报名");
			}
			else if (listType == EventListType.EVENT_LIST_INVITE) {
				extraView.setText("来自" + event.inviteName + "的邀请");
			}
			else if (event.place == null || event.place.placeName.length() == 0)
				extraView.setVisibility(View.GONE);
			else {
				// Set back to visible because a recycled row may have been hidden by the branch
				// above.
				extraView.setVisibility(View.VISIBLE);
				extraView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.positioin), null, null, null);
				extraView.setText(event.place.placeName);
				if (listType == EventListType.EVENT_LIST_NEAR) {
					String distanceStr = "    ";
					// For example, 2500 shows "2.5km" and 800 shows "800m". A distance of 0 or
					// below leaves only the padding spaces after the place name.
					if (event.distance >= 1000) {
						double distance = event.distance / 1000.0;
						distanceStr = distanceStr += "距离" + distance + "km";
					}
					else if (event.distance > 0)
						distanceStr = distanceStr += "距离" + event.distance + "m";
					extraView.setText(event.place.placeName + distanceStr);
				}
			}

			ImageButton optBtn = (ImageButton) view.findViewById(R.id.optBtn);
			// The word beside the button follows its icon.
			TextView optLabel = (TextView) view.findViewById(R.id.optLabel);
			// Picks the button icon and label from playerRelation. A value outside the listed ones
			// keeps whatever a recycled row showed before.
			if (event.playerRelation == 0 || event.playerRelation == -1) {
				optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_add));
				optLabel.setText("参加");
			}
			else {
				if (event.playerRelation == 1) {
					optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_opt));
					optLabel.setText("已参加");
				}
				else if (event.playerRelation == 2) {
					optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_maybe));
					optLabel.setText("可能参加");
				}
				else if (event.playerRelation == 3) {
					optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_reject));
					optLabel.setText("不参加");
				}
				else if (event.playerRelation == 4) {
					optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_sign));
					optLabel.setText("已签到");
				}
				else if (event.playerRelation == 9) {
					optBtn.setImageDrawable(getResources().getDrawable(R.drawable.list_manager));
					optLabel.setText("编辑");
				}
			}
			
	          // The listener is replaced on every bind, so it always captures this position's
	          // event.
	          optBtn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	      			ActionSheet actionView = new ActionSheet(EventListAdapter.this.getContext());
	    			// The sheet's items depend on the relation: join choices for none, edit for 9,
	    			// and all three answers otherwise.
	    			if (event.playerRelation == 0 || event.playerRelation == -1)
	    				actionView.addItems("参加", "可能参加");
	    			else if (event.playerRelation == 9)
	    				actionView.addItems("编辑");
	    			else
	    				actionView.addItems("参加", "可能参加", "不参加");
	    			EventSheetListener listener = new EventSheetListener(event);
	    			actionView.setItemClickListener(listener);
	    			actionView.showMenu();
	                	
	                }
	            });

			return view;
		}
	};
	
}
