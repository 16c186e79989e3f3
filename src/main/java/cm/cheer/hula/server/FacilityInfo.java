/*
 * Turns a JSON facility record into fields and derives from its Chinese name an icon-style name
 * that starts with "em_".
 */
package cm.cheer.hula.server;

import cm.cheer.hula.common.HulaUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FacilityInfo  extends BaseInfo{
	public String facilityId;
	public String name;
	public String chName;
	public String houseId;
	public String remark;
	

	public FacilityInfo(JSONObject json) throws JSONException {
		facilityId = JsonParse.jsonStringValue(json, "FacilityID");
		chName = JsonParse.jsonStringValue(json, "Name");
		// Icon name is derived from the pinyin of the facility's Chinese name
		if(chName.equals("Wi-Fi")) {
			// Only the exact string "Wi-Fi" skips pinyin conversion and gives "em_wifi". Any other
			// name gives "em_" followed by whatever getPinYin returns.
			name = "em_wifi";
		} else {
			name = "em_" + HulaUtil.getPinYin(chName);	
		}
		houseId = JsonParse.jsonStringValue(json, "PropertyID");
		remark = JsonParse.jsonStringValue(json, "Remark");
	}

}
