/*
 * Wraps one home-page event: ID, name and address copied as strings, and a PicInfo built from the
 * nested "PicInfo" object. getJSONObject throws if that object is missing, so construction fails.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页活动信息的封装
 *
 */
public class HomeEventInfo extends BaseInfo {

    public String EvtId;
    public String EvtName;
    public String Address;

    public PicInfo PicInfo;

    public HomeEventInfo(JSONObject jsObject) throws JSONException
    {
        EvtId = JsonParse.jsonStringValue(jsObject, "EvtId");
        EvtName = JsonParse.jsonStringValue(jsObject, "EvtName");
        Address = JsonParse.jsonStringValue(jsObject, "Address");
        PicInfo = new PicInfo(jsObject.getJSONObject("PicInfo"));
    }
}
