/*
 * Sends topic requests through BaseInterface.requestData and delivers the results on the EventBus
 * instead of returning them. DetailTalk posts a TalkInfo, and TalkList posts a QueryResult tagged
 * "TalkList", so subscribers must be registered before the call to receive them. A single shared
 * instance is reached through getDefault or getDefault_2.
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
 * TalkInterface 话题通信接口
 * 
 **/

public class TalkInterface extends BaseInterface {
	static volatile TalkInterface defaultInstance;

	/**
	 * Returns the same instance as getDefault_2, typed as BaseInterface.
	 */
	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	/**
	 * Double-checked locking: the volatile field is tested once without the lock and again inside
	 * it, so concurrent first calls create only one instance.
	 */
	public static TalkInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new TalkInterface();
				}
			}
		}

		return defaultInstance;
	}
	
	// 动/话题接口
	private static final String newTalkService = "page/topic";
	
	public void  DetailTalk(String topicId){
		super.requestData(topicId, null, newTalkService, "Get", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[]headers,JSONObject response){
				LogUtils.i("DetailTalk:" + response.toString());
				// If the response cannot be parsed, the error is only logged and nothing is
				// posted, so subscribers receive no event.
				try {
					TalkInfo topic = new TalkInfo(response);
					
					EventBus.getDefault().post(topic);
				}
				catch(JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode,Header[]headers,String errorStr,Throwable throwable){
				LogUtils.e("DetailEvent:" + throwable.toString());
			}
		});
	}
	
	public void TalkList(String txt){
		JSONObject datajson = new JSONObject();
		try{
			datajson.put("Txt", txt);
			// The request body asks for page 1 with page size 0 and carries the search text in
			// "Txt".
			datajson.put("PageSize", 0);
			datajson.put("PageIndex",1);
			datajson.put("QueryKind",0);
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		super.requestData("list", datajson, newTalkService, "Post", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response){
				super.onSuccess(statusCode, headers, response);
				QueryResult result = new QueryResult("TalkList",response);
				EventBus.getDefault().post(result);
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONArray errorResponse){
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LogUtils.i("话题列表(错误)："+errorResponse.toString());
			}
		});
	}
}
