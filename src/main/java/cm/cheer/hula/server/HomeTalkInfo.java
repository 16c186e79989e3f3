/*
 * Wraps one home-page topic from server JSON. Read and reply counts are kept as strings, while
 * Flag is read as an int. LogoInfo is built from the nested "LogoInfo" object, and getJSONObject
 * throws JSONException if it is absent, so the whole constructor fails.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页话题信息的封装
 *
 */
public class HomeTalkInfo extends BaseInfo {

    public String Id;
    public String Name;
    public String Des;
    public String ReadNum;
    public String ReplyNum;

    public PicInfo LogoInfo;

    public int Flag;
    public HomeTalkInfo(JSONObject jsObject) throws JSONException
    {
        Id = JsonParse.jsonStringValue(jsObject, "Id");
        Name = JsonParse.jsonStringValue(jsObject, "Name");
        Des = JsonParse.jsonStringValue(jsObject, "Des");
        ReadNum = JsonParse.jsonStringValue(jsObject, "ReadNum");
        ReplyNum = JsonParse.jsonStringValue(jsObject, "ReplyNum");
        Flag = JsonParse.jsonIntValue(jsObject, "Flag");

        LogoInfo = new PicInfo(jsObject.getJSONObject("LogoInfo"));
    }
}
