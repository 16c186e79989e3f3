/*
 * Screen listing the logged-in player's own events through an EventList. onCreate and
 * loadMoreEvents each send a QueryEvent request tagged "mine". The reply arrives in
 * onEventMainThread as a QueryResult, is sorted by start time and is passed to
 * refreshWithMoreEvents, whose own page counter decides whether to replace or append. After an
 * add, update or delete result, the counter is reset and page 1 is requested again.
 */
package cm.cheer.hula.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends BaseActivity implements EventList.OnLoadMoreEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的活动");
		setTitleRightButton(getResources().getDrawable(R.drawable.title_new), "新建");
		// The loading state ends in onEventMainThread(QueryResult) when the "mine" reply arrives.
		startLoading();

		EventList list = (EventList) findViewById(R.id.eventList);
		//加载活动加的
		list.setLoadMoreListener(this);
		JSONObject queryObject = new JSONObject();
		try {
			queryObject.put("QueryKind", "4");
			// A logged-in player is required here, since loginPlayer is dereferenced directly.
			queryObject.put("FromId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			queryObject.put("PageIndex", 1);
			queryObject.put("PageSize", EventInterface.eventPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventInterface.getDefault_2().QueryEvent(queryObject, "mine");
	}

	// abstract
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		return inflater.inflate(R.layout.activity_event_list, this.getContentContainer(), false);
	}

	public void onEventMainThread(QueryResult result) {									// 我的活动
		// The "mine" tag keeps replies to queries sent elsewhere from reaching this list.
		if (result.mainType.equals("queryEvent") && result.identify.equals("mine")) {
			stopLoading();
			ArrayList<EventInfo> eventAry = (ArrayList<EventInfo>) result.resultAry;
			// Sorting covers only this page; later pages are appended after it in their own order.
			Collections.sort(eventAry, new SortByStartTime());
			EventList listView = (EventList) findViewById(R.id.eventList);
			listView.refreshWithMoreEvents(eventAry);
		}
	}
	
	public void onEventMainThread(ResultInfo result) {									// 添加,更新或删除活动
		if (result.action.equals("AddEvent") || result.action.equals("UpdateEvent") || result.action.equals("DeleteEvent")) {
			EventList list = (EventList) findViewById(R.id.eventList);
			// Resets the counter so the page 1 reply replaces the rows instead of being appended.
			list.restorePageIndex();
			JSONObject queryObject = new JSONObject();
			try {
				//4：查询自己创建的活动
				queryObject.put("QueryKind", "4");
				queryObject.put("FromId", PlayerInterface.getDefault_2().loginPlayer.playerId);
				queryObject.put("PageIndex", 1);
				queryObject.put("PageSize", EventInterface.eventPageCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			EventInterface.getDefault_2().QueryEvent(queryObject, "mine");
		}
	}
	
	// override
	public void rightAction() {
		if (PlayerInterface.getDefault_2().loginPlayer == null)
			HulaUtil.showLoginDialog(this);
		else {
			// Passes the player to NewEventActivity through IntentData.
			IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
			Intent intent = new Intent(this, NewEventActivity.class);
			startActivity(intent);
		}
	}
	
	// implments EventList.OnLoadMore
	@Override
	public void loadMoreEvents(int pageIndex) {
		JSONObject queryObject = new JSONObject();
		try {
			//4：查询自己创建的活动
			queryObject.put("QueryKind", "4");
			queryObject.put("FromId", PlayerInterface.getDefault_2().loginPlayer.playerId);
			// The page number comes from EventList, which advances it after each page it receives.
			queryObject.put("PageIndex", pageIndex);
			queryObject.put("PageSize", EventInterface.eventPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventInterface.getDefault_2().QueryEvent(queryObject, "mine");
	}
	
	
	private class SortByStartTime implements Comparator<EventInfo> {
		public int compare(EventInfo obj1, EventInfo obj2) {
			// Orders by ascending start time, so every startTime must be non-null.
			return obj1.startTime.compareTo(obj2.startTime);
		}
	}
}
