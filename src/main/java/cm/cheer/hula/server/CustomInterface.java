/*
 * Requests to the "sys" and "page" services go through the inherited requestData: start cover,
 * discover pages, keyword search, recommended items, update check and reporting. Each call returns
 * at once, and later the handler turns the JSON reply into a typed object and posts it on the
 * default EventBus. Subscribers tell results apart by class: StartCoverInfo, QueryResult,
 * SearchListInfo, VersionInfo, or a ResultInfo tagged "Report". Failures are logged or left to the
 * library's default handling and post no event.
 */
package cm.cheer.hula.server;

import android.net.Uri;
import android.util.Log;

import cm.cheer.hula.utils.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomInterface extends BaseInterface {
	/**
	 * Service for cover, version and report endpoints.
	 */
	private static final String customService = "sys";
	/**
	 * Service for discover, search and recommended-more endpoints.
	 */
	private static final String discoverService = "page";

	static volatile CustomInterface defaultInstance;
	
	public static BaseInterface getDefault() {
	    return getDefault_2();
	}
	
	public static CustomInterface getDefault_2() {
	    CustomInterface localInstance = defaultInstance;
	    if (localInstance == null) {
	        // Locks on HouseInterface.class, the same monitor CommentInterfacce's getter uses.
	        synchronized (HouseInterface.class) {
	            localInstance = defaultInstance;
	            if (localInstance == null) {
	                defaultInstance = localInstance = new CustomInterface();
	            }
	        }
	    }
	    return localInstance;
	}
	
	/**
	 * 获取封面
	 */
	public void GetStartCover() {

		super.requestData("title", null,customService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "GetStartCover:" + response.toString());
				try {
					StartCoverInfo startCoverInfo = new StartCoverInfo(response);
					EventBus.getDefault().post(startCoverInfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Two failure overloads are overridden because the library routes an error body that
			// parses as JSON and one that does not to different methods; both only log.
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
				Log.e("Server_Hula", "GetStartCover:" + throwable.toString());
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "GetStartCover:" + errorStr);
			}
		});
	}
	
	/**
	 * 获取发现页内容，解析 PageModelItems 列表
	 */
	public void GetDiscoverContent(int PageIndex) {

		// The page index is the path segment, e.g. index 2 gives "home/2".
		super.requestData("home/"+PageIndex, null, discoverService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// Built with the no-argument constructor and filled by hand, unlike the comment
				// lists that pass the array to the constructor.
				QueryResult result = new QueryResult();
				ArrayList<DiscoverListInfo> discoverAry = new ArrayList<DiscoverListInfo>();
				try {
					// A missing PageModelItems key or any item that fails to parse throws, so the
					// whole page is dropped and nothing is posted.
					JSONArray jsonArray = response.getJSONArray("PageModelItems");
					for (int i = 0; i < jsonArray.length(); i++) {
						discoverAry.add(new DiscoverListInfo(jsonArray.getJSONObject(i)));
					}
					result.mainType = "GetDiscoverContent";
					result.resultAry = discoverAry;
					// The page index comes from the reply, not from the argument, so subscribers
					// see the server's page number.
					result.PageIndex = response.getInt("PageIndex");
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
				// Only the JSON error overload is overridden; a failure with a plain string body
				// falls to the library's default.
				LogUtils.e("BaseInterface.serverLogTag GetDiscoverContent:" + throwable.toString());
			}
		});
	}
	
	/**
	 * 根据关键词搜索的更多
	 * @param key
	 */
	public void SearchMore(String key) {

		// Uri.encode keeps the key in one path segment by percent-encoding spaces, slashes and
		// similar characters, e.g. "a b" becomes "a%20b".
		super.requestData("home/search/"+Uri.encode(key), null,discoverService, "Get", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i(response.toString());
				SearchListInfo searchResultInfo;
				try {
					// Posted as the same SearchListInfo type that LgMore posts, so a subscriber
					// cannot tell the two results apart by class alone.
					searchResultInfo = new SearchListInfo(response);
					EventBus.getDefault().post(searchResultInfo);
					LogUtils.i("SearchMore成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * home/more/lg GET 推荐的更多
	 */
	public void LgMore() {

		super.requestData("home/more/lg", null,discoverService, "Get", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				SearchListInfo searchResultInfo;
				try {
					searchResultInfo = new SearchListInfo(response);
					EventBus.getDefault().post(searchResultInfo);
					LogUtils.i("LgMore成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	/**
	 * 向服务器请求是否有版本更新
	 */
	public void GetUpdateVersionInfo() {

		// A GET on "appver" with no body; the reply is turned into a VersionInfo event.
		super.requestData("appver", null, customService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "GetUpdateVersionInfo:" + response.toString());
				try {
					VersionInfo versionInfo = new VersionInfo(response);
					EventBus.getDefault().post(versionInfo);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
				Log.e("Server_Hula", "GetUpdateVersionInfo:" + throwable.toString());
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "GetUpdateVersionInfo:" + errorStr);
			}
		});
	}

	/**
	 * 举报
	 */
	public void Report( final Object obj,String reason) {
		// The class of obj picks the ObjCode and id field, e.g. a PlayerInfo gives "Ply" with its
		// playerId.
		String objType = null;
		String objId   = null;
		if(obj instanceof DongtaiInfo){
			objType = "Post";
			objId = ((DongtaiInfo) obj).dongTaiId;
		}else if(obj instanceof PlayerInfo){
			objType = "Ply";
			objId = ((PlayerInfo) obj).playerId;
		}else if(obj instanceof HouseInfo){
			objType = "Property";
			objId = ((HouseInfo) obj).houseId;
		}else if(obj instanceof TeamInfo){
			objType = "Team";
			objId = ((TeamInfo) obj).teamId;
		}else if(obj instanceof EventInfo){
			objType = "Evt";
			objId = ((EventInfo) obj).eventId;
		}else if(obj instanceof PhotoInfo){
			objType = "Pic";
			objId = ((PhotoInfo) obj).photoId;
		}
		// Any other object type sends no request and posts no event.
		if(objType == null){
			return;
		}
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("ObjCode", objType);
			contentjson.put("ObjId", objId);
			// The reporter's id comes from getLoginPlayerId rather than a direct field read.
			contentjson.put("PlyId", PlayerInterface.getDefault_2().getLoginPlayerId());
			contentjson.put("Txt", reason);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		super.requestData("base/report/add", contentjson, customService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "Report:" + response.toString());
				try {
					ResultInfo reportResult = new ResultInfo(response);
					reportResult.action = "Report";
					// The reported object is passed back in sendObject, so a subscriber knows
					// which item the result is for; obj is final so the handler can capture it.
					reportResult.sendObject = obj;
					EventBus.getDefault().post(reportResult);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				// Only the error text is logged; no event is posted for a failed report.
				Log.e("Server_Hula", "Report:" + errorStr);
			}
		});
	}
	
}
