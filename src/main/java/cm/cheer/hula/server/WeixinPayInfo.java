/*
 * Holds a WeChat prepay result: the prepay id, signature, app id, nonce string and return code,
 * each read as a string from the matching snake_case key of the response object.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeixinPayInfo 微信预支付信息
 * 
 */
public class WeixinPayInfo extends BaseInfo{
	
	public String prePayId;
	public String appid;
	public String sign;
	public String nonceStr;
	public String returnCode;

	public WeixinPayInfo(JSONObject json) throws JSONException  {
		super();
		
		prePayId = jsonStringValue(json, "prepay_id");
		sign = jsonStringValue(json, "sign");
		appid = jsonStringValue(json, "appid");
		nonceStr= jsonStringValue(json, "nonce_str");
		returnCode = jsonStringValue(json, "return_code");
	}
	
}
