/*
 * Describes one school entry of a player: school name, level, major, privacy setting, and the
 * start and graduation years, all read from a response object. The JSON constructor fills only the
 * year integers, so startDate and graduationDate stay null unless a caller sets them.
 */
package cm.cheer.hula.server;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SchoolInfo 学校
 * 
 */
public class SchoolInfo extends BaseInfo{

	public String schoolId;
	public String playerId;
	public String schoolName;
	public String schoolLevel;
	public String majorName;
	public Date startDate;
	public Date graduationDate;
	public int startYear;
	public int graduationYear;
	public String openType;
	
	public SchoolInfo() {
		super();
	}

	public SchoolInfo(JSONObject json) throws JSONException {
		super();

		this.schoolId = jsonStringValue(json, "SchoolId");
		this.playerId = jsonStringValue(json, "PlyId");
		// schoolLevel comes from the "SchoolType" key, and openType below comes from
		// "PrivacyCode".
		this.schoolLevel = jsonStringValue(json, "SchoolType");
		this.schoolName = jsonStringValue(json, "Name");
		this.majorName = jsonStringValue(json, "Major");
		this.openType = jsonStringValue(json, "PrivacyCode");
		this.startYear = jsonIntValue(json, "StartYear");
		this.graduationYear = jsonIntValue(json, "GraduationYear");
	}
}
