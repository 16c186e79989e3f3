/*
 * Builds one discover entry from a server JSON object. Scalar fields are read through JsonParse,
 * while the cover picture, the logo and the Pics array use org.json getters, so a missing or
 * mistyped PicInfo, LogoInfo or Pics key throws JSONException out of the constructor. The String
 * constructor sets only the kind.
 */
package cm.cheer.hula.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverItemInfo extends BaseInfo  {
    public String objKind;
    public String objId;
    public String objName;
    public int flag;
    public String attr1;
    public String attr2;
    public String attr3;
    public PicInfo picInfo;
    public LogoInfo logoInfo;
    /**
     * The list is created at declaration, so it is empty rather than null for entries made with
     * the kind-only constructor, and the JSON constructor appends to it.
     */
    public ArrayList<PicInfo> Pics=new ArrayList<>();

    public DiscoverItemInfo(String objKind){
        this.objKind=objKind;

    }
    public DiscoverItemInfo(JSONObject jsonObject) throws JSONException {
        this.objKind=JsonParse.jsonStringValue(jsonObject,"ObjKind");
        this.objId=JsonParse.jsonStringValue(jsonObject,"ObjId");
        this.objName=JsonParse.jsonStringValue(jsonObject,"ObjName");
        this.flag=JsonParse.jsonIntValue(jsonObject,"Flag");
        this.attr1=JsonParse.jsonStringValue(jsonObject,"Attr1");
        this.attr2=JsonParse.jsonStringValue(jsonObject,"Attr2");
        this.attr3=JsonParse.jsonStringValue(jsonObject,"Attr3");
        this.picInfo=new PicInfo(jsonObject.getJSONObject("PicInfo"));
        this.logoInfo=new LogoInfo(jsonObject.getJSONObject("LogoInfo"));

        //初始化Pics
        JSONArray graphList = jsonObject.getJSONArray("Pics");
            for (int j = 0; j < graphList.length(); j++) {
                PicInfo imgInfo = new PicInfo(graphList.getJSONObject(j));
                Pics.add(imgInfo);
            }

    }

}
