/*
 * Holds a photo's metadata; the JSON constructor fills only the image URL and size, and callers
 * set the other fields.
 */
package cm.cheer.hula.server;

import android.graphics.Bitmap;
import android.location.Location;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo extends BaseInfo {

    public PhotoInfo(JSONObject jsonObj) throws JSONException {
        picUrl = JsonParse.jsonStringValue(jsonObj, "PicPath");
        width = JsonParse.jsonIntValue(jsonObj, "PicWidth");
        height = JsonParse.jsonIntValue(jsonObj, "PicHeight");
        // A zero in either dimension replaces both, so a 0x500 entry becomes 612x816.
        if (width==0 || height==0) { //宽高缺失时使用默认大小
            width = 612;
            height = 816;
        }

        // A non-empty "Photo" value overrides the "PicPath" URL.
        if (JsonParse.jsonStringValue(jsonObj, "Photo").length() > 0)
            picUrl = JsonParse.jsonStringValue(jsonObj, "Photo"); //原始图片
    }

    public PhotoInfo() {}

    public String photoId;
    public String houseId;
    public String albumId;
    public String playerId;
    /**
     * These dates are java.sql.Date, not java.util.Date.
     */
    public Date captureDate;
    public Date createDate;
    public Date updateDate;
    public String captureAddress;
    public String picUrl;
    public int width;
    public int height;
    public String desc;
    public String people;
    public String openValue;
    public String client;

    public String[] zanAry;
    public String[] commentAry;

    public Location captureLocation;

    public Bitmap bitmap; //额外临时字段
}
