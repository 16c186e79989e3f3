/*
 * Builds the outcome of a server operation from a response object: the status code from "RstCode",
 * a readable message chosen from that code, and the returned id from "Id". The code has to be read
 * first because the message is derived from it.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResultModel 操作结果对象
 * 
 */
public class ResultModel extends BaseInfo{

	public String code;
	public String desc;	
	public String contentId;
	
	public ResultModel(JSONObject json) throws JSONException {
		super();
		
		this.code = jsonStringValue(json, "RstCode");
		
		// "A0000" maps to an empty message, and any code not listed here gets the generic fallback
		// message. For example, "U0003" selects the verification-code message.
		if(code.equals("A0000"))
			this.desc = "";
		else if(code.equals("A0001"))
			this.desc = "操作异常";
		else if(code.equals("A0002"))
			this.desc = "操作限制";
		else if(code.equals("A0003"))
			this.desc = "无记录";
		else if (code.equals("A0004")) {
			this.desc = "请求过于频繁";
		}
		else if(code.equals("U0001"))
			this.desc = "密码错误";
		else if(code.equals("U0002"))
			this.desc = "无该用户";
		else if(code.equals("U0003"))
			this.desc = "验证码错误";
		else if(code.equals("U0004"))
			this.desc = "用户已存在";
		else if(code.equals("U0005"))
			this.desc = "原密码与新密码不一致";
		else if(code.equals("S0001"))
			this.desc = "用户非场馆管理用户";
		else if(code.equals("S0002"))
			this.desc = "价格设置不符合唯一性规则";
		else 
			this.desc = "操作错误";
		
		this.contentId = jsonStringValue(json, "Id");
	}
}
