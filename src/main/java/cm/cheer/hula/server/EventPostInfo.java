/*
 * Maps one JSON object into public fields, reading each with JsonParse under a key spelled the
 * same as its field. The fields describe a represented object, two reserved string values, a
 * reserved numeric attribute and the original object. All reading happens in the single
 * constructor, and no other way to create an instance is declared.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPostInfo extends BaseInfo {

	public String ObjId;	//代表对象的ID
	public String ObjName;	//代表对象的名称
	public String Logo;		//代表对象的Logo图片
	public String Img;		//代表对象的大图地址
	public String ObjCode;	//代表对象的编码
	
	public String Num0;		//保留1
	public String Num1;		//保留2
	public Double Attr0;	//保留属性1

	public String OrgObjId;		//代表原始对象的ID
	public String OrgObjName;	//代表原始对象的Name
	public String OrgObjLog;	//代表原始对象图Logo
	public String OrgObjCode;	//代表原始对象的编码
	public EventPostInfo(JSONObject json) throws JSONException {

		ObjId = JsonParse.jsonStringValue(json, "ObjId");
		ObjName = JsonParse.jsonStringValue(json, "ObjName");
		Logo = JsonParse.jsonStringValue(json, "Logo");
		Img = JsonParse.jsonStringValue(json, "Img");
		ObjCode = JsonParse.jsonStringValue(json, "ObjCode");
		
		Num0 = JsonParse.jsonStringValue(json, "Num0");
		Num1 = JsonParse.jsonStringValue(json, "Num1");
		// Attr0 is the only numeric field: it is read with the double accessor and held as a boxed
		// Double.
		Attr0 = JsonParse.jsonDoubleValue(json, "Attr0");
		
		OrgObjId = JsonParse.jsonStringValue(json, "OrgObjId");
		OrgObjName = JsonParse.jsonStringValue(json, "OrgObjName");
		OrgObjLog = JsonParse.jsonStringValue(json, "OrgObjLog");
		OrgObjCode = JsonParse.jsonStringValue(json, "OrgObjCode");
			
	}

	
}
