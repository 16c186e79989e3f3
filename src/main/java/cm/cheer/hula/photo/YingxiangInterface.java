/*
 * Lazily created singleton that fetches one page of a user's photo list through
 * BaseInterface.requestData. GetYingXiang puts the user id, page size and page index into the URL
 * path. On success it wraps the JSON array in a QueryResult tagged "queryPhoto" and
 * "YingXiangList" with the user id, then posts it on the EventBus default bus.
 */
package cm.cheer.hula.photo;

import android.content.Context;
import android.util.Log;

import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.QueryResult;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class YingxiangInterface extends BaseInterface {

	static volatile YingxiangInterface defaultInstance;
	public static final int pageSize=0;
	public static final int pageIndex=1;
	private static final String newDongtaiService = "post";// 访问服务

	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	public static YingxiangInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new YingxiangInterface();
					Log.i("erpang", "new了一个YingxiangInterface");
				}
			}
		}
		return defaultInstance;
	}
	/**
	 * The parameters shadow the static pageSize and pageIndex constants, so the URL uses the
	 * passed values: user u1, size 20 and index 1 give file/photo/list/sys/u1/20/1.
	 */
	public void GetYingXiang(Context mContext, final String userId,
												int pageSize, int pageIndex) {
		String urlStr = "file/photo/list/sys/" + userId + "/" + pageSize + "/"
				+ pageIndex;
		super.requestData(urlStr, null, null, "Get",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONArray response) {
						Log.i("Server_Hula", "YingXiangList:" + response.toString());
						// A QueryResult parse error is only printed, so no event is posted.
						try {
							QueryResult queryResult = new QueryResult(response,
									"queryPhoto", "YingXiangList", userId);
							EventBus.getDefault().post(queryResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String errorStr, Throwable throwable) {
						Log.e("Server_Hula",
								"YingXiangList:" + throwable.toString());
					}
				});
	}
}
