/*
 * Interprets a generic server result object. It maps the RstCode value to a Chinese message, sets
 * success and relation flags from that code, and picks up optional upload, id and count fields.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ResultInfo extends BaseInfo {
	public String resultStr;

	public int picWidth;
	public int picHeight;
	public String uid;
	public int count;
	public String content;

	public boolean isSuccess;
	public boolean isFollowed;
	public boolean isFriend;

	public boolean canComment;
	public String parentId;
	public Object sendObject;

	public int indexId;
	public String origFileName;

	public String errStr;

	/**
	 * Only "A0000" maps to an empty string, which callers treat as success; any unlisted code,
	 * including an empty one, gets the generic "操作错误" message.
	 */
	public static String resultDescWithCode(String result) {
		String err;
		if (result.equals("A0000")) {
			// 操作成功
			err = "";
		} else if (result.equals("A0001")) {
			// 操作异常
			err = "操作异常";
		} else if (result.equals("A0002")) {
			// 操作限制
			err = "操作限制";
		} else if (result.equals("A0003")) {
			// 无记录
			err = "无记录";
		} else if (result.equals("A0004")) {
			// 请求过于频繁
			err = "请求过于频繁";
		} else if (result.equals("U0001")) {
			// 密码错误
			err = "密码错误";
		} else if (result.equals("U0002")) {
			// 无该用户
			err = "无该用户";
		} else if (result.equals("U0003")) {
			// 验证码错误
			err = "验证码错误";
		} else if (result.equals("U0004")) {
			// 用户已存在
			err = "用户已存在";
		} else if (result.equals("U0005")) {
			// 原密码与新密码不一致
			err = "原密码与新密码不一致";
		} else if (result.equals("S0001")) {
			// 用户非场馆管理用户
			err = "用户非场馆管理用户";
		} else if (result.equals("S0002")) {
			// 价格设置不符合唯一性规则
			err = "价格设置不符合唯一性规则";
		} else {
			// 操作错误
			err = "操作错误";
		}
		return err;
	}

	/**
	 * "ID" and "Id" are different keys, read into indexId and uid respectively.
	 */
	public ResultInfo(JSONObject data) throws JSONException {
		indexId = JsonParse.jsonIntValue(data, "ID");
		origFileName = JsonParse.jsonStringValue(data, "OriginalName");
		// Picture size and path are read only when OriginalName is present, so a plain result
		// leaves them at zero and null.
		if (origFileName.length() > 0) {
			picHeight = JsonParse.jsonIntValue(data, "PicHeight");
			picWidth = JsonParse.jsonIntValue(data, "PicWidth");
			resultStr = JsonParse.jsonStringValue(data, "PicPath");
		}
		// uid stays null when Id is empty rather than becoming an empty string.
		String tmpId = JsonParse.jsonStringValue(data, "Id");
		if (tmpId.length() > 0) {
			uid = tmpId;
		}
		count = JsonParse.jsonIntValue(data, "Cnt");

		String result = JsonParse.jsonStringValue(data, "RstCode");
		errStr = resultDescWithCode(result);
		// A missing RstCode yields the generic message, so isSuccess stays false.
		if (errStr.length() == 0) {
			isSuccess = true;
		}

		// These codes are not in the success table, so they also set errStr: RstCode "A0005" gives
		// errStr "操作错误", isSuccess false and isFriend true.
		if (result.equals("A0005")) {
			isFriend = true;
		} else if (result.equals("T0001")) {
			isFollowed = true;
		} else if (result.equals("C0001")) {
			canComment = true;
		}
	}
}
