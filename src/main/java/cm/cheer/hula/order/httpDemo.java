/*
 * Lazily created singleton that logs a player in with one GET request through
 * BaseInterface.requestData. PlayerLogin URL-encodes the credentials into the query string. On
 * success the response is parsed into a PlayerInfo kept in loginPlayer, and the raw JSON object is
 * posted on the EventBus default bus for subscribers.
 */
package cm.cheer.hula.order;

import android.util.Log;

import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.PlayerInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class httpDemo extends BaseInterface {
	static volatile httpDemo defaultInstance;
	private static final String loginService = "user"; // 用户登录服务
	public PlayerInfo loginPlayer = null; // 当前登录宝贝
	
	public static BaseInterface getDefault() {
		return getDefault_2();
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the lock on HouseInterface's class object ensures only one instance is
	 * created.
	 */
	public static httpDemo getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new httpDemo();
				}
			}
		}
		return defaultInstance;
	}
	
	@SuppressWarnings("deprecation")
	public void PlayerLogin(final String account, String password) {
		String urlStr = "login?username=" + encodeParam(account) + "&pwd="
				+ encodeParam(password);
		super.requestData(urlStr, null, loginService, "Get",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// If parsing fails, loginPlayer is cleared, and the response is still
						// posted.
						try {
							loginPlayer= new PlayerInfo(response);
						} catch (JSONException e) {
							loginPlayer = null;
							e.printStackTrace();
						}
						Log.i("Server_Hula", "PlayerLogin:" + response.toString());
						EventBus.getDefault().post(response);
					}
					
					// Failure only logs, so no event is posted and loginPlayer keeps its previous
					// value.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String errorStr, Throwable throwable) {
						Log.e("Server_Hula",
								"PlayerLogin:" + throwable.toString());
					}
				});
	}

	/**
	 * Null stays null; otherwise the value is UTF-8 percent-encoded, so for example a space
	 * becomes a plus sign.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
