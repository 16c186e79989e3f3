/*
 * Fills one contact record's public fields from a server JSON object through JsonParse, turning
 * the integer IsDefault flag into a boolean.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo extends BaseInfo {
	public String type;
	public String contactId;
	public String houseId;
	public String name;
	public String remark;
	public String number;
	public boolean isDefault;
	
	public ContactInfo(JSONObject jsonObject) throws JSONException {
		this.type = JsonParse.jsonStringValue(jsonObject, "Code");
		this.contactId = JsonParse.jsonStringValue(jsonObject, "ContactID");
		this.houseId = JsonParse.jsonStringValue(jsonObject, "PropertyID");
		this.name = JsonParse.jsonStringValue(jsonObject, "Name");
		this.remark = JsonParse.jsonStringValue(jsonObject, "Remark");
		// The contact number is read from the "Txt" key.
		this.number = JsonParse.jsonStringValue(jsonObject, "Txt");
		int isDefault = JsonParse.jsonIntValue(jsonObject, "IsDefault");
		// Only 0 counts as false; any other value, such as 1 or -1, sets isDefault to true.
		if(isDefault == 0){
			this.isDefault = false;
		}else{
			this.isDefault = true;
		}
	}
}
