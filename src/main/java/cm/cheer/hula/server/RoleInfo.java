/*
 * Holds one member role of a team, filled from a response object whose keys differ from the field
 * names, such as "TagName" for the role name.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RoleInfo 成员角色对象
 * 
 */
public class RoleInfo extends BaseInfo{
	
	public String roleId;
	public String teamId;
	public String roleName;
	public boolean isSystem;
	public boolean isDefault;
	public String content;	

	public RoleInfo() {
		super();
	}

	public RoleInfo(JSONObject json) throws JSONException  {
		super();
		
		this.roleId = jsonStringValue(json, "TeamRoleTagID");
		this.teamId = jsonStringValue(json, "TeamID");
		this.roleName = jsonStringValue(json, "TagName");
		// isSystem is true only when "TagType" is 0; any other number, such as 1, gives false.
		this.isSystem = (jsonIntValue(json, "TagType")==0)?true:false;
		this.isDefault = jsonBooleanValue(json, "IsDefault");
		this.content = jsonStringValue(json, "Content");
	}	
	
}
