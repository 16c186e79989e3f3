/*
 * Singleton client for venue data on the "site" service, plus one call to "ddService". Each public
 * method starts an asynchronous request through BaseInterface.requestData. The success callback
 * parses the reply, posts the result on the default EventBus and sometimes caches it in a public
 * field. Callers get results only by subscribing to the posted type: some methods post a raw
 * array, others a QueryResult tagged with the method name. Failures are only logged, so no event
 * arrives when a request fails.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.net.ParseException;
import android.util.Log;

import cm.cheer.hula.common.HulaUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 根据主界面的需求提供场地相关的功能
public class HouseInterface extends BaseInterface {	

	// 应用的唯一对象，用于管理具体的数据，保证数据的同步性
	static volatile HouseInterface  defaultInstance;
	
	// 用于区别主服务和新服务的区别
	private static final String newHouseService = "site";	
	
	// 缓存当前及最近查询的场地信息
	public ArrayList<HouseInfo> allHouseAry; // 所有加载的房间的列表
	
	// 用于保存当前内容的个数
	public static int housePageCount = 10;
	
	/**
	 * Returns the same singleton as getDefault_2, typed as BaseInterface.
	 */
	public static BaseInterface getDefault() {
		return HouseInterface.getDefault_2();
	}
	
	/**
	 * Double-checked locking on a volatile field: the first caller creates the instance under the
	 * class lock, and later callers return it without locking.
	 */
	public static HouseInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new HouseInterface();
				}
			}
		}
		
		return defaultInstance;
	}	
	
	// 用于缓存的运动集合(大类)
	public SportInfo[] allSportAry = null;
	/**
	 * Filled by GetHouseSports, while allSportAry is filled by GetAllSports. Both are null until
	 * their first successful reply.
	 */
	public SportInfo[] houseSportAry = null;
	// 用于缓存的运动数据
	public SportTagInfo[] allTagSportAry = null;
	
	// 服务初始化
	public HouseInterface() {			
		allHouseAry = new ArrayList<HouseInfo>();
	}
	
	// 获取当前大区的所有运动类型
	public void GetHouseSports(String city){
		// The city value is put into the path unencoded.
		String actionName = "sports/" + city;
		super.requestData(actionName, null, newHouseService, "Get", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetHouseSports:" + response.toString());
				houseSportAry = HouseInterface.parseSports(response); 

				// Wrapped in a QueryResult tagged "GetHouseSports", whereas GetAllSports posts the
				// bare SportInfo[]. Subscribers tell the two apart by event type.
				QueryResult queryResult = new QueryResult("GetHouseSports", houseSportAry);
				EventBus.getDefault().post(queryResult);
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, 
					Throwable throwable, JSONObject errorResponse) { 
				// Errors are only logged: no event is posted and houseSportAry keeps its previous
				// value.
				Log.e("Server_Hula", "GetHouseSports:" + throwable.toString());
			}
		});
	}
	
	// 获取当前所有支持的运动类型
	public void GetAllSports() {
		super.requestData("sports/all", null, newHouseService, "Get", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetAllSports:" + response.toString());
				allSportAry = HouseInterface.parseSports(response);  
				
				EventBus.getDefault().post(allSportAry);
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, 
					Throwable throwable, JSONObject errorResponse) { 
				Log.e("Server_Hula", "GetAllSports:" + throwable.toString());
			}
		});
	}
	
	// 获取当前所有支持的标签运动类型
	public void GetAllTagSports() {
		super.requestData("sports/tags", null, newHouseService, "Get", new JsonHttpResponseHandler() {  

			@Override  
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetAllTagSports:" + response.toString());
				
				// A tag that fails to parse leaves a null slot in the posted array.
				allTagSportAry = new SportTagInfo[response.length()];
				
				SportTagInfo sportItem;
				JSONObject itemJson;
				
				for (int i = 0;i < response.length();i ++) {  
					try {						
						itemJson = response.getJSONObject(i); 
						sportItem = new SportTagInfo(itemJson);						
						allTagSportAry[i] = sportItem;
					} catch (JSONException e) {
						e.printStackTrace();
						BaseInterface.printException("parse tag sports", e);
					}  
				} 
				
				EventBus.getDefault().post(allTagSportAry);
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, 
					Throwable throwable, JSONObject errorResponse) { 
				Log.e("Server_Hula", "GetAllTagSports:" + throwable.toString());
			}
		});
	}

	// 将json转化为sport数据，为了共享代码
	private static SportInfo[] parseSports(JSONArray response) {
		// Shared by GetHouseSports and GetAllSports. The result has one slot per JSON element, and
		// a slot is null where that element failed to parse.
		SportInfo[] itemAry = new SportInfo[response.length()];  
		SportInfo sportItem;
		JSONObject itemJson;
		
		for (int i = 0;i < response.length();i ++) {  
			try {						
				itemJson = response.getJSONObject(i); 
				sportItem = new SportInfo(itemJson);						
				
				itemAry[i] = sportItem;				
			} catch (JSONException e) {
				e.printStackTrace();
				BaseInterface.printException("parse sports", e);
			}  
		} 
		
		return itemAry;
	}
	
	// 用于从服务器中查询场地的信息，及场地的信息
	public void queryHouse(JSONObject param, final String queryMode) {
		// POSTs the caller's filter object. queryMode goes into the QueryResult so subscribers can
		// tell which query a reply answers. Only the mode "allhouse" replaces the allHouseAry
		// cache, and it does so after the event is posted.
		super.requestData("list/query", param, newHouseService, "Post", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "queryHouse:" + response.toString());
				
				try {
					// 广播查询的消息，如果是全部，则缓存到本地
					QueryResult queryResult = new QueryResult(response, "queryHouse", "queryHouse", queryMode);
					
					EventBus.getDefault().post(queryResult);
					
					if (queryMode.equals("allhouse")) {						
						// Unchecked cast: this relies on QueryResult having built HouseInfo items
						// for the "queryHouse" kind.
						allHouseAry = (ArrayList)queryResult.resultAry;
					}				
				} catch (JSONException e) {
					// If QueryResult throws, nothing is posted and the cache is unchanged.
					e.printStackTrace();
				}				
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, String errString,
					Throwable throwable) { 
				Log.e("Server_Hula", "queryHouse:" + throwable.toString());
			}
		});
		
           
	}	
	
	// 查询指定场地的详细信息
	public void houseDetail(String housId) {
		
		// The venue ID itself is the action path. The reply must be a JSON object, which becomes a
		// HouseInfo posted on its own, so subscribers receive it by type.
		super.requestData(housId, null, newHouseService, "Get", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "houseDetail:" + response.toString());
				
				try {
					HouseInfo queriedHouse =new HouseInfo(response);
					Log.i("house interface", queriedHouse.houseName);

					EventBus.getDefault().post(queriedHouse);
				} catch (ParseException e) {
					e.printStackTrace();
					BaseInterface.printException("parse detail house", e);
				} catch (JSONException e) {
					e.printStackTrace();
					BaseInterface.printException("parse detail house", e);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
					BaseInterface.printException("parse detail house", e);
				}
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) { 
				
				Log.e("Server_Hula", "houseDetail:" + throwable.toString());
			}
		});
	}
	
	// 查询场地的设备
	public void HouseEquiments() {
	
		// Uses "ddService" rather than newHouseService. Only each element's "CNAME" is kept, and
		// the result is posted as a String[] with a null slot wherever an element failed.
		super.requestData("List/FS", null, "ddService", "Get", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "HouseEquiments:" + response.toString());
				
				String[] itemAry = new String[response.length()];  
				
				for (int i = 0;i < response.length();i ++) {  
					try {				
						JSONObject itemJson = response.getJSONObject(i); 
						itemAry[i] = JsonParse.jsonStringValue(itemJson, "CNAME");
					} catch (JSONException e) {
						e.printStackTrace();
						BaseInterface.printException("parse house equipment", e);
					}  
				} 
				
				EventBus.getDefault().post(itemAry);
			}
			
			@Override  
			public void onFailure(int statusCode, Header[] headers, 
					Throwable throwable, JSONObject errorResponse) { 
				Log.e("Server_Hula", "HouseEquiments:" + throwable.toString());
			}
		});
        
	}
	
	// 查询指定的场地下的小场地的信息
	@SuppressLint("SimpleDateFormat")
	public void GetPlaces(final String houseId, Date startTime, int startLength) {
	
		// With no startTime the path is just "type/list/<houseId>". Otherwise the date and the
		// "HH:mm" start are each converted by HulaUtil.timeStringToInt and added as dateid and
		// resstarttime. reslen is added only when startLength is positive, so a length of 0 gives
		// "?dateid=…&resstarttime=…".
		String actionName = "type/list/" + houseId;
		
		SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd");
		
		if (startTime != null) {			
			int timeIndex = HulaUtil.timeStringToInt(sim.format(startTime));
			
			actionName = actionName + "?dateid=" + timeIndex; 
			
			if (startLength > 0) {
				actionName = actionName + "&reslen=" + startLength;
			}
			
			sim=new SimpleDateFormat("HH:mm");
			int startHour = HulaUtil.timeStringToInt(sim.format(startTime));				
			actionName = actionName + "&resstarttime=" + startHour;
		}
		
//		dateid	int	Optional	场地预定日期	
//		reslen	int	Optional	场地预定长度	
//		resstarttime	int	Optional	场地的开始时间
		
		super.requestData(actionName, null, newHouseService, "Get", new JsonHttpResponseHandler() {  

			@Override  
 			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetPlaces:" + response.toString());
				
				// A list rather than an array, so elements that fail to parse are skipped instead
				// of leaving null gaps.
				ArrayList<PlaceInfo> itemAry = new ArrayList<PlaceInfo>();  
				PlaceInfo houseItem;
				JSONObject itemJson;
				
				for (int i = 0;i < response.length();i ++) {  
					try {			
						itemJson = response.getJSONObject(i); 
						houseItem = new PlaceInfo(itemJson);						
						itemAry.add(houseItem);						
					} catch (JSONException e) {
						e.printStackTrace();
						BaseInterface.printException("parse house places", e);
					}  
				} 
								
				QueryResult queryResult = new QueryResult("GetPlaces", itemAry);
				// Every reply is tagged "GetPlaces", so the venue ID is attached to let
				// subscribers match replies to requests when several venues are queried at once.
				queryResult.identify = houseId;
				EventBus.getDefault().post(queryResult);
			}

			@Override  
			public void onFailure(int statusCode, Header[] headers, 
					Throwable throwable, JSONObject errorResponse) { 
				Log.e("Server_Hula", "GetPlaces:" + throwable.toString());
			}
		});
       
	}
}
