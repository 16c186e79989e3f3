/*
 * Parses one member of a discover set into six string fields, with Flag kept as text, plus a
 * required cover picture and logo; if either object is missing, getJSONObject throws
 * JSONException.
 */
package cm.cheer.hula.server;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverObjInfo extends BaseInfo{

    /**
     * Kind codes for objKind. The constructor stores ObjKind as received and does not check it
     * against these.
     */
    public static final String discoverPost = "Post";
    public static final String discoverActy = "Evt";
    public static final String discoverTeam = "Team";
    public static final String discoverPlayer = "Ply";
    public static final String discoverAd = "Ad";
    public static final String discoverHouse = "Property";
    public static final String discoverOther = "Other";



    public String objKind;
    public String objId;
    public String objName;
    public String subName;
    public String objUrl;
    public String flag;
    public PicInfo picInfo;
    /**
     * This field has the same name as the LogoInfo type. In the new expression below, Java still
     * resolves LogoInfo as the type, because a class-instance creation names a type.
     */
    public LogoInfo LogoInfo;
    public DiscoverObjInfo(JSONObject jsonObject) throws JSONException {
        this.objKind=JsonParse.jsonStringValue(jsonObject,"ObjKind");
        this.objId=JsonParse.jsonStringValue(jsonObject,"ObjId");
        this.objName=JsonParse.jsonStringValue(jsonObject,"ObjName");
        this.subName=JsonParse.jsonStringValue(jsonObject,"SubName");
        this.objUrl=JsonParse.jsonStringValue(jsonObject,"ObjUrl");
        this.flag=JsonParse.jsonStringValue(jsonObject,"Flag");
        this.picInfo=new PicInfo(jsonObject.getJSONObject("PicInfo"));
        this.LogoInfo=new LogoInfo(jsonObject.getJSONObject("LogoInfo"));

    }
}
