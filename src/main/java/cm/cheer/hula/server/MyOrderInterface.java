/*
 * Loads a page of the newest posts for the logged-in player. When asked, GetNewes first posts
 * cached rows from the local database. It then requests the same page from the server, stores the
 * reply in the database and posts it on EventBus. Both results carry the same action and identify,
 * so one call can deliver two events to the same subscriber.
 */
package cm.cheer.hula.server;

import android.content.Context;
import android.util.Log;

import cm.cheer.hula.database.DBManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class MyOrderInterface extends BaseInterface {
	private static final String newOrderService = "post";
	/**
	 * Lazily created singleton; volatile makes the double-checked creation in getDefault_2 publish
	 * a fully built instance.
	 */
	static volatile MyOrderInterface defaultInstance;
	public static final int MyOrderPageCount = 5;
	
	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	public static MyOrderInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new MyOrderInterface();
				}
			}
		}
		return defaultInstance;
	}
	
	public void GetNewes(final Context context, final int fromId, int pageCount, boolean fromDb) {
		if (fromDb) {
			DBManager manager = new DBManager(context);
			ArrayList<DongtaiInfo> dongtaiAry = manager.getPost(fromId, pageCount);
			// An empty cache posts nothing, but the server request below still runs.
			if (dongtaiAry.size() > 0) {
				QueryResult newsInfo = new QueryResult("queryDongtai", dongtaiAry);
				newsInfo.action = "GetNewestDongtai";
				newsInfo.identify = "newestDongtai";
				EventBus.getDefault().post(newsInfo);
			}
		}
		String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, player "p1", pageCount 5 and fromId 0 give "list/up/p1/5/0" on the post
		// service.
		String subUrl = "list/up/"+ playerId +"/" + pageCount + "/" + fromId;
		super.requestData(subUrl, null, newOrderService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetNewestDongtai:" + response.toString());
				DBManager manager = new DBManager(context);
				// The rows are cached before the QueryResult is built, so they are stored even if
				// building the event throws.
				manager.insertPost(response);
				try {
					QueryResult queryResult = new QueryResult(response, "queryDongtai", "GetNewestDongtai", "newestDongtai");
					EventBus.getDefault().post(queryResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
				// Failure is only logged; no event follows, so a subscriber may only ever see the
				// cached result.
				Log.e("Server_Hula", "GetNewestDongtai:" + t.toString());
			}
		} );
	}
}
