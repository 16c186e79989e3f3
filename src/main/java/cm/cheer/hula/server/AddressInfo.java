/*
 * Address entry (code, level, name, description, order id) filled from server JSON keys through
 * the JsonParse helpers; it is Serializable.
 */
package cm.cheer.hula.server;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo extends BaseInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 3531371711989881207L;
	public String code,name,desc,orderId;
	public int level;
	
	public AddressInfo() {
		
	}
	
	public AddressInfo(JSONObject json) throws JSONException {
		code = JsonParse.jsonStringValue(json, "AddressCode");
		level = JsonParse.jsonIntValue(json, "AddressLevel");
		name = JsonParse.jsonStringValue(json, "AddressName");
		desc = JsonParse.jsonStringValue(json, "Des");
		orderId = JsonParse.jsonStringValue(json, "OrderID");
	}
	
}
