/*
 * Turns one post record from the server into a post object, or starts a new local post with
 * default settings. The JSON constructor reads the header fields, then parses PostContent, which
 * may arrive as a JSON string or object, into a content class chosen by PostKind. PostOtherContent
 * then adds call status or attaches a team, event or event post to that content. Next the
 * constructor fills the liker, reposter, comment and companion lists, the place and the sport, and
 * for one fixed player id it pulls the first link out of the text. Reposts and comments are parsed
 * by recursive calls to this same constructor.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.location.Location;

import cm.cheer.hula.common.HulaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DongtaiInfo extends BaseInfo {

    /**
     * PostKind codes. The constructor picks the content class by comparing type against these, and
     * any code not matched below, such as WordPost or ImgPost, falls to DongtaiContent.
     */
    public static final String dongtaiWord = "WordPost"; //文字
    public static final String dongtaiPicture = "ImgPost"; //图片
    public static final String dongtaiForward = "Repost";//转发
    public static final String dongtaiComment = "CommentPost";//评论
    public static final String dongtaiActivity = "EvtPost";//活动
    public static final String dongtaiEventInfo = "EvtInfoPost";
    public static final String dongtaiBrand = "BrandPost";//品牌
    public static final String dongtaiTeam = "TeamPost";//球队
    public static final String dongtaiCall = "PlcallPost";//约球发布
    public static final String dongtaiInvite = "PlycallPost";//约球应答
    public static final String dongtaiSign = "CheckPost";//签到
    public static final String dongtaiSubmitScore = "ScorePutPost";//提交比分
    public static final String dongtaiConfirmScore = "ScoreCfmPost";//确认比分
    public static final String dongtaiTalk = "TalkPost";
    public static final String dongtaiHouse = "PropertyPost";
    public static final String dongtaiHouseForward = "PropertyRepost";

    /**
     * Codes for the PostPlyStatus value that is copied into status; the constructor itself does
     * not compare against them.
     */
    public static final String dongtaiStatusWait = "Wait";
    public static final String dongtaiStatusExpire = "Expire";
    public static final String dongtaiStatusAccept = "PlyAccept";
    public static final String dongtaiStatusPlayerAccept = "ToPlyAccept";


    public int indexId;//服务器ID
    public String dongTaiId;//动态ID
    public String favId;//动态收藏ID
    public String parentId;//动态父ID

    public String address;
    public String openType;//公开设置
    //动态提交人
    public PlayerInfo player;
    public Date submitTime;//提交时间
    public String client;//客户端类型
    public String type;//动态类型
    /**
     * The runtime type depends on type: SignInfo, CallHouseInfo, InviteInfo, CountScore,
     * CommentInfo or DongtaiContent. It is null when PostContent is absent or is neither a string
     * nor an object.
     */
    public Object content;//具体内容
    public String jsonContent;
    public Location location;

    //约球相关信息
    public int acceptCount;//已赴约人数
    public int myacceptCount;//我的朋友
    public CallHouse acceptHouse;//已接受的场地
    public String status;
    public String jsonOtherContent;


    //点赞信息
    public ArrayList<PlayerInfo> zanAry;
    public String zanJsonStr;

    //转发
    public DongtaiInfo forwardInfo;
    public ArrayList<PlayerInfo> forwardAry;
    public String forwardId;
    public String forwardJsonStr;

    //评论
    public ArrayList<DongtaiInfo> commentAry;
    public String commentJsonStr;

    //同行
    public ArrayList<PlayerInfo> togetherAry;
    public String togetherJsonStr;

    //球场
    public HouseInfo playHouse;
    public String houseJsonStr;

    //运动
    public SportInfo playSport;
    public String sportJsonStr;

    //资讯地址
    public String infoAddress;

    /**
     * Defaults for a post being composed: an empty DongtaiContent, the loginPlayer of
     * PlayerInterface.getDefault_2(), Open privacy, the android client and the word-post type.
     */
    public DongtaiInfo() {
        content = new DongtaiContent();
        this.player = PlayerInterface.getDefault_2().loginPlayer;
        openType = "Open";
        client = "android";
        this.type = dongtaiWord;
    }

    public DongtaiInfo(JSONObject jsonObject) throws JSONException {
        indexId = JsonParse.jsonIntValue(jsonObject, "Id");
        dongTaiId = JsonParse.jsonStringValue(jsonObject, "PostID");
        favId = JsonParse.jsonStringValue(jsonObject, "PostFavId");
        parentId = JsonParse.jsonStringValue(jsonObject, "ParentPostID");
        address= JsonParse.jsonStringValue(jsonObject,"Address");
        openType = JsonParse.jsonStringValue(jsonObject, "PrivacyCode");
        // The poster is assembled from three flat keys of the post itself rather than from a
        // nested player object.
        player = new PlayerInfo();
        player.playerId = JsonParse.jsonStringValue(jsonObject, "PlyID");
        player.headUrl = JsonParse.jsonStringValue(jsonObject, "PlyPic");
        player.nickName = JsonParse.jsonStringValue(jsonObject, "ViewName");
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
        // parses in the device's default time zone, and a malformed CreateDate only logs and
        // leaves submitTime null.
        SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datestr = JsonParse.jsonStringValue(jsonObject, "CreateDate");
        if (datestr.length() > 0) {
            try {
                submitTime = dateformat2.parse(datestr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        client = JsonParse.jsonStringValue(jsonObject, "ClientSource");
        type = JsonParse.jsonStringValue(jsonObject, "PostKind");

        JSONObject jdo = null;
        // PostContent is accepted as a JSON object or as a string holding one. A string that is
        // not valid JSON makes new JSONObject throw and aborts the whole constructor.
        if (jsonObject.has("PostContent") && ((jsonObject.get("PostContent") instanceof String) || (jsonObject.get("PostContent") instanceof JSONObject)) ) {
            if (jsonObject.get("PostContent") instanceof String) {
                jdo = new JSONObject(jsonObject.getString("PostContent"));
            } else {
                jdo = jsonObject.getJSONObject("PostContent");
            }
            jsonContent = jdo.toString();
            // A score submission wraps its real content. Its parentId is replaced by the inner
            // OrgPostId, and when a nested PostContent object exists the parser descends into it,
            // so content and jsonContent describe the inner payload.
            if(type.equals(DongtaiInfo.dongtaiSubmitScore)){
                parentId = JsonParse.jsonStringValue(jdo, "OrgPostId");

                if (jdo.has("PostContent") && (jdo.get("PostContent") instanceof JSONObject)) {
                    jdo = jdo.getJSONObject("PostContent");
                    jsonContent = jdo.toString();
                }
            }

            if (type.equals(dongtaiSign)) {
                content = new SignInfo(jdo);
            } else if (type.equals(dongtaiCall)) {
                content = new CallHouseInfo(jdo);
            } else if (type.equals(dongtaiInvite)) {
                content = new InviteInfo(jdo);
            } else if(type.equals(dongtaiSubmitScore) || type.equals(dongtaiConfirmScore)) {
                content = new CountScore(jdo);
            } else if(type.equals(dongtaiComment)){
                content = new CommentInfo(jdo);
            } else{
                // Every other kind, reposts included, gets a DongtaiContent. A repost also parses
                // its original post from OrgPost, given as a string or an object, by recursion
                // into this constructor.
                content = new DongtaiContent(jdo);
                if (type.equals(dongtaiForward)) {
                    JSONObject dd = null;
                    if(jdo.has("OrgPost") && ((jdo.get("OrgPost") instanceof String) || jdo.get("OrgPost") instanceof JSONObject)) {
                        if (jdo.get("OrgPost") instanceof String) {
                            dd = new JSONObject(jdo.getString("OrgPost"));
                        } else if (jdo.get("OrgPost") instanceof JSONObject) {
                            dd = jdo.getJSONObject("OrgPost");
                        }
                        forwardInfo = new DongtaiInfo(dd);
                    }
                }
            }
        }

        jdo = null;

        // PostOtherContent follows the same string-or-object rule. It must run after content is
        // built, because the Team, Evt and EvtInfo branches cast content to DongtaiContent and
        // write into it; those kinds reach the DongtaiContent branch above when PostContent was
        // present.
        if (jsonObject.has("PostOtherContent") && ((jsonObject.get("PostOtherContent") instanceof String) || (jsonObject.get("PostOtherContent") instanceof JSONObject)) ) {
            if (jsonObject.get("PostOtherContent") instanceof String) {
                jdo = new JSONObject(jsonObject.getString("PostOtherContent"));
            } else {
                jdo = jsonObject.getJSONObject("PostOtherContent");
            }
            jsonOtherContent = jdo.toString();
            status = JsonParse.jsonStringValue(jdo, "PostPlyStatus");
            // Accept counts apply to both calls and invites, but only a call gets an acceptHouse.
            if (type.equals(dongtaiCall) || type.equals(dongtaiInvite)) {
                acceptCount = JsonParse.jsonIntValue(jdo, "AcceptCount");
                myacceptCount = JsonParse.jsonIntValue(jdo, "MyAcceptCount");

                if (type.equals(dongtaiCall))
                    acceptHouse = new CallHouse(jdo);
            } else if(type.equals(dongtaiTeam)){
                ((DongtaiContent) content).team = new TeamInfo(jdo);

            } else if(type.equals(dongtaiActivity)){
                ((DongtaiContent) content).event = new EventInfo(jdo);
            }else if(dongtaiEventInfo.equals(type)){
                ((DongtaiContent) content).eventpostinfo = new EventPostInfo(jdo);

            }

        }

        // The four list keys below, FavPlys, RepostPlys, SubPost and DoWith, share one rule: a
        // missing or non-array key leaves the list null, and an element that fails to parse is
        // logged and skipped.
        JSONArray graphList = null;
        //初始化zanAry
        if (jsonObject.has("FavPlys")&&(jsonObject.get("FavPlys") instanceof JSONArray )) {
            graphList = jsonObject.getJSONArray("FavPlys");
            zanAry = new ArrayList<>();
            for (int j = 0; j < graphList.length(); j++) {
                PlayerInfo imgInfo = null;
                try {
                    JSONObject json = graphList.getJSONObject(j);
                    imgInfo = new PlayerInfo(json);
                    zanAry.add(imgInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        graphList = null;
        if (jsonObject.has("RepostPlys")&&(jsonObject.get("RepostPlys") instanceof JSONArray )) {
            graphList = jsonObject.getJSONArray("RepostPlys");
            forwardAry = new ArrayList<>();
            for (int j = 0; j < graphList.length(); j++) {
                PlayerInfo imgInfo = null;
                try {
                    JSONObject json = graphList.getJSONObject(j);
                    imgInfo = new PlayerInfo(json);

                    forwardAry.add(imgInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        graphList = null;
        //初始化commentAry
        if (jsonObject.has("SubPost")&&(jsonObject.get("SubPost") instanceof JSONArray )) {
            // Each comment is itself a full post parsed recursively, so nested SubPost arrays are
            // followed as deep as the data goes.
            graphList = jsonObject.getJSONArray("SubPost");
            commentAry = new ArrayList<>();
            for (int j = 0; j < graphList.length(); j++) {
                DongtaiInfo imgInfo = null;
                try {
                    JSONObject json = graphList.getJSONObject(j);
                    imgInfo = new DongtaiInfo(json);
                    commentAry.add(imgInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        graphList = null;
        //初始化togetherAry
        if (jsonObject.has("DoWith")&&(jsonObject.get("DoWith") instanceof JSONArray )) {
            graphList = jsonObject.getJSONArray("DoWith");
            togetherAry = new ArrayList<>();
            for (int j = 0; j < graphList.length(); j++) {
                PlayerInfo imgInfo = null;
                try {
                    JSONObject json = graphList.getJSONObject(j);
                    imgInfo = new PlayerInfo(json);
                    togetherAry.add(imgInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // 初始化playhouse
        if (jsonObject.has("DoWhere")&&(jsonObject.get("DoWhere") instanceof JSONObject )) {
            // Only the name and id of the place are taken, while houseJsonStr keeps the full
            // DoWhere object.
            JSONObject json = jsonObject.getJSONObject("DoWhere");
            houseJsonStr = json.toString();
            playHouse = new HouseInfo();
            playHouse.houseName = JsonParse.jsonStringValue(json, "AddressName");
            playHouse.houseId = JsonParse.jsonStringValue(json, "AddressID");

        }

        //初始化playsport
        if (JsonParse.jsonStringValue(jsonObject, "DoWhat").length() > 0) {
            // A non-empty DoWhat string becomes a sport that holds just that name.
            playSport = new SportInfo();
            playSport.sportName = JsonParse.jsonStringValue(jsonObject, "DoWhat");
        }

        // Link extraction runs only for posts by one fixed player id, and only when the content is
        // a DongtaiContent with non-empty text.
        if(player.playerId.equals("96f7dc06-72fb-4c32-a1fb-87fa1d1193b0") && content instanceof DongtaiContent && ((DongtaiContent) content).textContent.length() > 0)
        {
            String wordContent = ((DongtaiContent) content).textContent;
            //正则匹配
            String[] ss = HulaUtil.regMatchAll2Array("https?:[^\\s]*", wordContent);
            // The pattern matches http: or https: up to the next whitespace, so punctuation
            // attached to a link is part of the match.
            if( ss.length > 0)
            {
                // infoAddress is still null when this loop is first reached in the constructor. So
                // the first non-null match is replaced throughout wordContent by 链接, stored in
                // infoAddress, and the loop ends there; later matches stay in the text. For
                // example, text "see X now" with X as the only match becomes "see 链接 now", and
                // infoAddress holds X.
                for( String o: ss ){
                    if(o == null) {
                        // A null entry ends the loop before any replacement is made.
                        break;
                    } else {
                        ((DongtaiContent) content).textContent = wordContent.replace(o, "链接");
                        if(infoAddress == null || infoAddress.length() == 0)
                        {
                            infoAddress = o;
                            break;
                        }
                    }
                }
            }
        }
    }
}
