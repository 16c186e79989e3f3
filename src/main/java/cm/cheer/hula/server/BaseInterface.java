package cm.cheer.hula.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import cm.cheer.hula.common.LocalInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseInterface 服务器通信基类
 * Every *Interface sends its requests through requestData; the server address is the one chosen in
 * prefs "userdata" / "selectServer" (LocalInfo.selectServerUrl).
 */
public class BaseInterface {
	public static final String serverLogTag = "Server_Hula";
	/** 未设置服务器时使用的地址 */
	public static final String defaultServerUrl = "http://localhost:8080";

	/** The application context, set once at start-up, for the server setting. */
	public static Context appContext;

	static volatile BaseInterface defaultInstance;
	/**
	 * Each request gets its own HttpContext over the client's shared one: httpclient 4.5 (standing in
	 * for Android's bundled client) keeps a request's connection in the context, and requests running
	 * at once would read one another's released connection from a shared one and fail.
	 */
	static AsyncHttpClient httpClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext shared, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(shared), request, contentType, handler, context);
		}
	};

	/** 图片地址前缀 (no trailing "/") */
	public String imgUrl;

	public BaseInterface() {
		imgUrl = serverUrl();
	}

	public static BaseInterface getDefault() {
		if (defaultInstance == null) {
			synchronized (BaseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new BaseInterface();
				}
			}
		}
		return defaultInstance;
	}

	/** The chosen server address, or the default one. */
	public static String serverUrl() {
		if (appContext == null) {
			return defaultServerUrl;
		}
		SharedPreferences prefs = appContext.getSharedPreferences(LocalInfo.localPath, Context.MODE_PRIVATE);
		return prefs.getString(LocalInfo.selectServerUrl, defaultServerUrl);
	}

	/**
	 * url = server + "/" + service + "/" + action (no service segment when service is null).
	 * "Get" sends nothing; "Post" sends params (a JSONObject or JSONArray) as the JSON body.
	 */
	protected void requestData(String action, Object params, String service, String method, JsonHttpResponseHandler handler) {
		String url = serverUrl() + "/" + (service == null ? "" : service + "/") + action;
		Log.i(serverLogTag, method + " " + url.split("\\?")[0] + (params == null ? "" : " " + params.toString()));
		httpClient.removeHeader("PlyId");
		httpClient.addHeader("PlyId", PlayerInterface.getDefault_2().getLoginPlayerId());
		if (method.equals("Get")) {
			httpClient.get(url, handler);
		} else {
			StringEntity entity = new StringEntity(params == null ? "" : params.toString(), "UTF-8");
			httpClient.post(appContext, url, entity, "application/json", handler);
		}
	}

	/**
	 * Uploads the files one after another for their owner, then posts one QueryResult with
	 * mainType "uploadFile", identify = the given tag and resultAry = the ResultInfo of each file
	 * (resultStr = its URL), in the order given.
	 */
	public static void uploadFile(ArrayList<String> pathAry, BaseInfo owner, String identify) {
		uploadFile(pathAry, owner, identify, false);
	}

	public static void uploadFile(ArrayList<String> pathAry, BaseInfo owner, String identify, boolean single) {
		uploadNext(pathAry, ownerPath(owner), identify, new ArrayList<ResultInfo>());
	}

	private static String ownerPath(BaseInfo owner) {
		if (owner instanceof PlayerInfo) {
			return "player/" + ((PlayerInfo) owner).playerId;
		} else if (owner instanceof TeamInfo) {
			return "team/" + ((TeamInfo) owner).teamId;
		} else if (owner instanceof EventInfo) {
			return "event/" + ((EventInfo) owner).eventId;
		} else if (owner instanceof HouseInfo) {
			return "house/" + ((HouseInfo) owner).houseId;
		} else if (owner instanceof TalkInfo) {
			return "topic/" + ((TalkInfo) owner).talkId;
		}
		return "other/0";
	}

	private static void uploadNext(final ArrayList<String> pathAry, final String ownerPath, final String identify,
			final ArrayList<ResultInfo> resultAry) {
		if (resultAry.size() == pathAry.size()) {
			QueryResult result = new QueryResult("uploadFile", resultAry);
			result.identify = identify;
			EventBus.getDefault().post(result);
			return;
		}
		File file = new File(pathAry.get(resultAry.size()));
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int off = 0;
			while (off < data.length) {
				off += in.read(data, off, data.length - off);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opt);
			String url = serverUrl() + "/file/upload/" + ownerPath + "?name=" + URLEncoder.encode(file.getName(), "UTF-8")
					+ "&width=" + opt.outWidth + "&height=" + opt.outHeight;
			httpClient.post(appContext, url, new ByteArrayEntity(data), "application/octet-stream", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						ResultInfo info = new ResultInfo(response);
						info.action = identify;
						resultAry.add(info);
						uploadNext(pathAry, ownerPath, identify, resultAry);
					} catch (JSONException e) {
						printException("uploadFile", e);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(serverLogTag, "uploadFile:" + throwable);
				}
			});
		} catch (Exception e) {
			printException("uploadFile", e);
		}
	}

	public static void printException(String tag, Exception e) {
		Log.e(serverLogTag, tag + ": " + e.toString());
	}
}
