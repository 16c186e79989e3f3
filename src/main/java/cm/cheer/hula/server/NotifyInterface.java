/*
 * Wraps the "ntf" notification service. Each public method builds a sub-URL from its arguments and
 * passes it to BaseInterface.requestData, with "Get" for reads and "Post" for changes. All calls
 * except SaveToken include the logged-in player id. On success each one posts a QueryResult or
 * ResultInfo on EventBus whose action is the method's name. Failures are only logged, so callers
 * notice them only because no event arrives.
 */
package cm.cheer.hula.server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyInterface extends BaseInterface {
	private static final String ntfService = "ntf";
	/**
	 * Singleton instance created lazily by getDefault_2.
	 */
	static volatile NotifyInterface defaultInstance;
	
	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	/**
	 * Double-checked locking: the second null check inside the lock stops two threads from each
	 * creating an instance.
	 */
	public static NotifyInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (NotifyInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new NotifyInterface();
				}
			}
		}
		return defaultInstance;
	}
	
    /* 获取通知列表
     * 【参数】
     *      * type: Post, IM, Other
     * 【结果】
     *   NtfList 作为通知列表，Cnt 和 Id 放在 extraData 中
     */
    public void GetNotifyListOfType(final String type) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, player "p1" and type "IM" give "list/p1/IM".
		String subUrl = "list/"+ playerId + "/" + type;
		super.requestData(subUrl, null, ntfService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "GetNotifyListOfType:" + response.toString());
				try {
					// A reply without NtfList throws here, and the outer catch skips the event
					// entirely.
					JSONArray notifyAry = response.getJSONArray("NtfList");
					// identify is set to the type, so subscribers can tell which type's list
					// arrived.
					QueryResult resultInfo = new QueryResult(notifyAry, "queryNotify", "GetNotifyListOfType", type);
					// 将未读信息关联在结果中
					JSONObject contentjson = new JSONObject();	//for extra data
					try {
						// Cnt and Id go through JsonParse, so missing values become 0. The inner
						// catch only covers these puts, so a failure there still posts the list.
						contentjson.put("Cnt", JsonParse.jsonIntValue(response, "Cnt"));
						contentjson.put("Id", JsonParse.jsonIntValue(response, "Id"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					resultInfo.extraData = contentjson;
					EventBus.getDefault().post(resultInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "GetNotifyListOfType:" + t.toString());
			}
		} );
    }
    
    /*获取未读数目
     * 【参数】
     *  type: Post, IM, Other
     */
    public void GetNotifyCountOfType(final String type) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		String subUrl = "count/"+ playerId + "/" + type;
		super.requestData(subUrl, null, ntfService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "GetNotifyCountOfType:" + response.toString());
				try {
					// If building ResultInfo from the reply throws JSONException, no event is
					// posted.
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "GetNotifyCountOfType";
					// Carries the type so subscribers can tell which type's count this is.
					resultInfo.identify = type;
					EventBus.getDefault().post(resultInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "GetNotifyCountOfType:" + t.toString());
			}
		} );
    }
    
    //置消息为已读，即从未读列表设为已读列表
    public void ReadNotify(final String ntfId) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, player "p1" and id "42" give "read/p1/42"; the id is passed as a string.
		String subUrl = "read/"+ playerId + "/" + ntfId;
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "ReadNotify:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "ReadNotify";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "ReadNotify:" + t.toString());
			}
		} );
    }
    //将该类型ID之前的通知置为已读
    public void ReadAllNotifyBelowId(final String ntfType, int ntfId) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, type "Post" and id 100 give "read/p1/Post/100". The extra segment sets this
		// path apart from ReadNotify's.
		String subUrl = "read/"+ playerId + "/"+ ntfType + "/" + ntfId;
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "ReadAllNotifyBelowId:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "ReadAllNotifyBelowId";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "ReadAllNotifyBelowId:" + t.toString());
			}
		} );
    }
    //读取新动态
    public void ReadNewPostNotify(int ntfId) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// The fixed "post/new" segment replaces a type argument; id 100 gives
		// "read/p1/post/new/100".
		String subUrl = "read/"+ playerId + "/post/new/" + ntfId; 
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "ReadNewPostNotify:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "ReadNewPostNotify";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "ReadNewPostNotify:" + t.toString());
			}
		} );
    }
    //删除一条消息
    public void DeleteNotify(final String ntfId) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, id "42" gives "del/p1/42", on the same path shape as ReadNotify but under
		// "del".
		String subUrl = "del/"+ playerId + "/" + ntfId;
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "DeleteNotify:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "DeleteNotify";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "DeleteNotify:" + t.toString());
			}
		} );
    }
    //删除ID之前的通知消息
    public void DeleteAllNotifyBelowId(final String ntfType, int ntfId) {
    	String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// For example, type "Post" and id 100 give "del/p1/Post/100".
		String subUrl = "del/"+ playerId + "/" + ntfType + "/" + ntfId;
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "DeleteAllNotifyBelowId:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "DeleteAllNotifyBelowId";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "DeleteAllNotifyBelowId:" + t.toString());
			}
		} );
    }
    
    /**
     * Sends a device push token to the notification service and posts the reply as a ResultInfo
     * with action "SaveToken".
     */
    public void SaveToken(final String deviceToken) {
    	// The token goes into the path as it is, and no player id is added.
    	String subUrl = "token/save/" + deviceToken;
		super.requestData(subUrl, null, ntfService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "SaveToken:" + response.toString());
				try {
					ResultInfo resultInfo = new ResultInfo(response);
					resultInfo.action = "SaveToken";
					EventBus.getDefault().post(resultInfo);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable t) {
				Log.e("Server_Hula", "SaveToken:" + t.toString());
			}
		} );
    }
}
