/*
 * Holds one work-history entry and fills it from a JSON object read key by key with
 * JsonParse.jsonStringValue. Both dates are parsed with one shared pattern, and only when their
 * strings are non-empty. A string that fails to parse prints a stack trace and leaves that date
 * null, so callers must expect null dates.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作主结构
 */
@SuppressLint("SimpleDateFormat")
public class WorkInfo extends BaseInfo {

	public String placeId; 	//工作Id
	public String	companyName;	//公司名称
	public String postion;  //职位
	public String	desc;	//描述
	public Date startDate;  //开始时间
	public Date endDate;   //离职时间
	public String playerId;   //who work in it.
	public String openType;	//隐私信息
	
	public WorkInfo() {
		super();
	}
	
	public WorkInfo(JSONObject jsonObject) throws JSONException{
		this.placeId = JsonParse.jsonStringValue(jsonObject, "WorkPlaceId");
		this.playerId = JsonParse.jsonStringValue(jsonObject, "PlyId");
		this.companyName = JsonParse.jsonStringValue(jsonObject, "CompanyName");
		this.desc = JsonParse.jsonStringValue(jsonObject, "Description");	
		this.postion = JsonParse.jsonStringValue(jsonObject, "Position");		
		this.openType = JsonParse.jsonStringValue(jsonObject, "PrivacyCode");
		String startDateStr = JsonParse.jsonStringValue(jsonObject, "StartDate");
		// The single H lets the hour have one or two digits and still parse. The same formatter
		// serves both dates.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
		// An empty start string skips parsing entirely, so startDate keeps its default null.
		if (startDateStr.length() > 0) {
			try {
				startDate = dateFormat.parse(startDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The end date follows the same rules, so a missing or malformed value leaves endDate null
		// independently of startDate.
		String endDateStr = JsonParse.jsonStringValue(jsonObject, "EndDate");
		if (endDateStr.length() > 0) {
			try {
				endDate = dateFormat.parse(endDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
