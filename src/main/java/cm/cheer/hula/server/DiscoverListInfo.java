/*
 * Wraps one row of a discover list and uses ItemFlag to choose what to parse: 1 builds a set from
 * ObjSetInfo, 2 builds a single entry from ObjItemInfo, and any other value leaves both null, so
 * callers must check kind before reading either.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListInfo extends BaseInfo {

    public int kind;
    public String pattern;
    public DiscoverSetInfo setInfo;
    public DiscoverItemInfo itemInfo;
    public DiscoverListInfo(JSONObject jsonObject) throws JSONException {
        kind=JsonParse.jsonIntValue(jsonObject,"ItemFlag");
        pattern=JsonParse.jsonStringValue(jsonObject,"TemplateCode");
        if(kind==1){
            setInfo=new DiscoverSetInfo(jsonObject.getJSONObject("ObjSetInfo"));
        }else if (kind==2) {
            itemInfo=new DiscoverItemInfo(jsonObject.getJSONObject("ObjItemInfo"));
        }

    }
}
