/*
 * Holds the body of a post: its text, its pictures, its replies and at most one linked object
 * (property, team, event, event post or topic). The no-argument constructor prepares empty picture
 * lists for a post composed locally. The JSON constructor fills fields from a server payload and
 * leaves unmatched parts null, including localPicAry.
 */
package cm.cheer.hula.server;

import android.net.ParseException;

import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongtaiContent extends BaseInfo {

    public String textContent;
    public EventInfo event;
    public EventPostInfo eventpostinfo;
    public TeamInfo team;
    public HouseInfo house;
    public ArrayList<PhotoInfo> pictureAry;
    public ArrayList<ImageItem> localPicAry;
    public ArrayList<ReplyInfo> replyAry;
    public BrandInfo brand;
    public TalkInfo talk;

    public DongtaiContent() {
        this.localPicAry = new ArrayList<>();
        this.pictureAry = new ArrayList<>();
    }

    public DongtaiContent(JSONObject jsonObject) throws JSONException {
        LogUtils.i("data=          "+jsonObject.toString());

        textContent = JsonParse.jsonStringValue(jsonObject, "WordContent");

        JSONArray graphList = null;
        // PicList wins over PostContentList when both are arrays, and a key holding anything other
        // than an array is ignored.
        if(jsonObject.has("PicList")&&(jsonObject.get("PicList") instanceof JSONArray )){
            graphList = jsonObject.getJSONArray("PicList");
            LogUtils.i("走了PicList");
            LogUtils.i("picJsonAry=          "+ graphList.toString());
        }else if(jsonObject.has("PostContentList") && (jsonObject.get("PostContentList") instanceof JSONArray)){
            graphList = jsonObject.getJSONArray("PostContentList");
            LogUtils.i("走了PostContentList");
            LogUtils.i("picJsonAry=          "+ graphList.toString());
        }
        // In this constructor, an empty or absent list leaves pictureAry null, so readers must
        // null-check it.
        if (graphList != null&&graphList.length()>0) {
            pictureAry = new ArrayList<>();
            for (int j = 0; j < graphList.length(); j++) {
                PhotoInfo imgInfo = null;
                // A malformed element is logged and skipped, so one bad picture does not drop the
                // rest.
                try {
                    JSONObject json = graphList.getJSONObject(j);
                    imgInfo = new PhotoInfo(json);
                    pictureAry.add(imgInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.i("pictureAry =          "+ pictureAry.toString());

        }
        // Only the first non-empty id, in the order PropertyID, TeamID, EvtId, ObjId, topicId,
        // builds a linked object, and it is built from this same JSON object. DongtaiInfo may
        // later set team, event or eventpostinfo from PostOtherContent.
        String propertyId=JsonParse.jsonStringValue(jsonObject, "PropertyID");
        if(propertyId.length() > 0) {
            // Both the android.net and the java.text ParseException are caught, so a bad property
            // leaves house null without failing the post.
            try {
                house = new HouseInfo(jsonObject);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }else if(JsonParse.jsonStringValue(jsonObject, "TeamID").length() > 0) {
            team = new TeamInfo(jsonObject);
        }else if(JsonParse.jsonStringValue(jsonObject, "EvtId").length() > 0) {
            event = new EventInfo(jsonObject);
            LogUtils.i("创建了一个EventInfo");
        }else if(JsonParse.jsonStringValue(jsonObject, "ObjId").length()>0){
            eventpostinfo = new EventPostInfo(jsonObject);
            LogUtils.i("创建了一个EventPostInfo");
        }else if(JsonParse.jsonStringValue(jsonObject, "topicId").length() > 0) {
            talk = new TalkInfo(jsonObject);
            LogUtils.i("创建了一个TalkInfo");
        }


        graphList = null;
        //初始化replyAry
        if(jsonObject.has("PostRelObjects")&&(jsonObject.get("PostRelObjects") instanceof JSONArray )){
            replyAry = new ArrayList<>();
            graphList = jsonObject.getJSONArray("PostRelObjects");
        }else{
            return;
        }

        for (int j = 0; j < graphList.length(); j++) {
            ReplyInfo imgInfo = null;
            try {
                JSONObject json = graphList.getJSONObject(j);
                imgInfo = new ReplyInfo(json);
                replyAry.add(imgInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
