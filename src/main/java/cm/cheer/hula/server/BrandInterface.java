/*
 * BrandInterface is a lazily created singleton that sends brand requests to the "page/lg" service
 * through the inherited requestData. Replies come back asynchronously on the loopj handler and are
 * delivered through the default EventBus: a BrandInfo for one brand, and a QueryResult tagged
 * "BrandList" for a list. Failures and parse errors are only logged or printed, so subscribers
 * receive nothing for them.
 */
package cm.cheer.hula.server;

import cm.cheer.hula.utils.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BrandInterface 品牌通信接口
 */
public class BrandInterface extends BaseInterface {
	/**
	 * volatile so the double-checked locking in getDefault_2 never hands out a partly built
	 * instance.
	 */
	static volatile BrandInterface defaultInstance;

	public static BaseInterface getDefault() {
		// Same singleton as getDefault_2, typed as the base class.
		return getDefault_2();
	}

	public static BrandInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (BrandInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new BrandInterface();
				}
			}
		}
		return defaultInstance;
	}

	private static final String newBrandService = "page/lg";

	/**
	 * Fetches one brand by id and posts the parsed BrandInfo.
	 */
	public void DetailBrandInfo(String lgId) {
		super.requestData(lgId, null, newBrandService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtils.i("DetailBrandInfo:" + response.toString());
				try {
					// A JSONException here is only printed, so no BrandInfo event is posted for a
					// malformed reply.
					EventBus.getDefault().post(new BrandInfo(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				LogUtils.e("DetailBrandInfo:" + throwable.toString());
			}
		});
	}

	/**
	 * Requests the brand list filtered by txt and posts the raw array as a QueryResult "BrandList".
	 */
	public void BrandList(String txt) {
		JSONObject datajson = new JSONObject();
		try {
			datajson.put("Txt", txt);
			// The list query always asks for PageIndex 1 with PageSize and QueryKind 0.
			datajson.put("PageSize", 0);
			datajson.put("PageIndex", 1);
			datajson.put("QueryKind", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		super.requestData("list", datajson, newBrandService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Only the array forms of the callbacks are overridden, so only an array reply
				// reaches subscribers, unparsed.
				EventBus.getDefault().post(new QueryResult("BrandList", response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				LogUtils.e("BrandList:" + throwable.toString());
			}
		});
	}
}
