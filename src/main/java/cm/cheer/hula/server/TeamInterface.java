/*
 * Sends team-related requests to the server and turns each reply into an event on the default
 * EventBus. Each request method builds a JSON body and an action string from its arguments, then
 * hands both to the inherited requestData with the service name "team", an HTTP method string and
 * an anonymous JsonHttpResponseHandler. Replies are posted as a ResultInfo tagged with an action
 * string, a QueryResult, a bare TeamInfo or a PlayerInfo array; failures are only logged. Results
 * arrive asynchronously, so a subscriber must be registered by the time the reply comes back. One
 * shared instance is reached through getDefault_2.
 */
package cm.cheer.hula.server;

import android.net.ParseException;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队接口(TeamInterface)
 */
public class TeamInterface extends BaseInterface {
    /**
     * Service name passed as the third argument of every requestData call in this class, paired
     * with an action string each method builds, such as "member/list/" plus a team id.
     */
    private static final String newTeamService = "team";
    /**
     * Public, static and writable, so a change by any caller affects every user of the class; it
     * starts at 10 from the static block below.
     */
    public static int teamPageCount;
    static {
        teamPageCount = 10;
    }
    /**
     * Starts null, so any code that reads it must handle the case where it was never filled.
     */
    public TeamInfo[] myManageTeamAry = null;//我可以管理的团队列表

    /**
     * volatile makes the fully built instance visible to other threads once assigned, which the
     * double-checked lock in getDefault_2 relies on.
     */
    static volatile TeamInterface defaultInstance;
    /**
     * Typed as BaseInterface for callers that only need the base type; it returns the same shared
     * instance as getDefault_2.
     */
    public static BaseInterface getDefault() {
        return getDefault_2();
    }
    /**
     * Lazily creates the single instance with double-checked locking: the outer null test skips
     * the lock once the instance exists, and the inner test stops two threads that both saw null
     * from each creating one.
     */
    public static TeamInterface getDefault_2() {
        if (defaultInstance == null) {
            synchronized (HouseInterface.class) {
                if (defaultInstance == null) {
                    defaultInstance = new TeamInterface();
                }
            }
        }
        return defaultInstance;
    }

    // region 添加球队(AddTeam) TeamInfo
    public void AddTeam(TeamInfo team){
        // Builds the create request from the team's fields, the logged-in player as creator and
        // the user's current city. PlayerInterface's loginPlayer and userLocation must already be
        // set, since their fields are read directly and a null one would throw before any request
        // is sent.
        JSONObject contentjson = new JSONObject();
        try {
            contentjson.put("TeamName", team.teamName);
            contentjson.put("CreateBy", PlayerInterface.getDefault_2().loginPlayer.playerId);
            contentjson.put("SportCode", team.sportCode);
            contentjson.put("SportName", team.sportName);
            contentjson.put("TeamPrivacy", team.teamPravcy);
            contentjson.put("City", PlayerInterface.getDefault_2().userLocation.city);
            contentjson.put("CityCode", PlayerInterface.getDefault_2().userLocation.cityCode);
            // Logo is sent only when non-null and non-empty, so an empty string leaves the key out
            // instead of sending "".
            if(team.teamLogo != null && team.teamLogo.length() > 0){
                contentjson.put("Logo", team.teamLogo);
            }

            // team.memberAry must be non-null; each entry becomes one object with MemberID plus
            // whichever of FirstName and LastName are non-null.
            JSONArray memberJsonAry = new JSONArray();
            for(PlayerInfo player : team.memberAry)
            {
                JSONObject memberJson = new JSONObject();
                // A JSONException here drops only this member; the loop goes on with the rest and
                // the team is still created.
                try {
                    memberJson.put("MemberID",player.playerId);
                    if(player.firstName != null){
                        memberJson.put("FirstName",player.firstName);
                    }
                    if(player.lastName != null) {
                        memberJson.put("LastName",player.lastName);
                    }
                    // 创建者本人为球队管理员
                    if(player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId)){
                        // Members other than the creator send no TeamRole key at all, and
                        // player.playerId must be non-null because equals is called on it in the
                        // test above.
                        memberJson.put("TeamRole","1");
                    }

                    memberJsonAry.put(memberJson);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Attached last; if an earlier put threw, the outer catch skips this line and the body
            // goes out without a member list.
            contentjson.put("TeamMemberList",memberJsonAry);
        } catch (JSONException e) {e.printStackTrace();}

        // The request is sent even when building the body failed partway, because the catch above
        // only prints the trace.
        super.requestData("add", contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler()
                {
                    // Wraps the reply in ResultInfo tagged "AddTeam". Subscribers to ResultInfo
                    // receive the results of every action in this class and must check the action
                    // field to pick this one.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddTeam:" + response.toString());
                        try {
                            // If ResultInfo cannot be built from the reply, the JSONException is
                            // only printed and no event is posted, so listeners see neither
                            // success nor failure.
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddTeam";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    // Failure only logs; nothing is posted, so a screen waiting for the AddTeam
                    // result hears nothing back.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddTeam:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 球队列表(QueryTeam)
    public void QueryTeam(JSONObject params,final String type)
    {
        // params is passed through unchanged as the body, so the caller decides filters and
        // paging. Only the JSONArray onSuccess is overridden, so a reply that parses as a single
        // JSON object goes to the handler's default method and no event is posted.
        super.requestData("list", params, newTeamService, "Post", new JsonHttpResponseHandler()
       {
           @Override
           public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
               Log.i("Server_Hula", "QueryTeam:" + response.toString());
               try {
                   // type is final so this anonymous handler can capture it; it is handed to
                   // QueryResult with the two fixed names, so each result carries the type the
                   // caller asked with.
                   QueryResult result = new QueryResult(response,"queryTeam","QueryTeam",type);
                   EventBus.getDefault().post(result);
               } catch (JSONException e) {e.printStackTrace();}
           }
           @Override
           public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
               Log.e("Server_Hula", "QueryTeam:" + throwable.toString());
           }
       });
    }
    // endregion

    // region 球队详细信息(DetailTeamInfo)
    public void DetailTeamInfo(final String teamId)
    {
        // The team id itself is the action, with no body and method "Get". Unlike most methods
        // here, the reply is posted as a bare TeamInfo, so subscribers listen for TeamInfo rather
        // than ResultInfo.
        super.requestData(teamId, null, newTeamService, "Get", new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.i("Server_Hula", "DetailTeamInfo:" + response.toString());
                try {
                    // A reply that TeamInfo cannot parse is only printed, and no event follows.
                    TeamInfo team = new TeamInfo(response);
                    EventBus.getDefault().post(team);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "DetailTeamInfo:" + throwable.toString());
            }
        });
    }
    // endregion

    // region 更新球队(UpdateTeam)
    public void UpdateTeam(final String teamId,Map<String,String> updateMap)
    {
        // Each map entry becomes one FieldName/FieldContent object, e.g. {"TeamName":"Lions"}
        // gives [{"FieldName":"TeamName","FieldContent":"Lions"}]. Order follows the map's
        // iteration order, an empty map sends an empty array, and updateMap must not be null.
        JSONArray fieldJsonAry = new JSONArray();
        for (Map.Entry<String,String> entry : updateMap.entrySet())
        {
            JSONObject fieldJson = new JSONObject();
            try {
                fieldJson.put("FieldName", entry.getKey());
                fieldJson.put("FieldContent", entry.getValue());
                fieldJsonAry.put(fieldJson);
            } catch (JSONException e) {e.printStackTrace();}
        }

        // teamId goes only into the action path; the body is the bare array, not an object
        // wrapping it.
        super.requestData("update/field/" + teamId, fieldJsonAry, newTeamService, "Post",
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.i("Server_Hula", "UpdateTeam:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "UpdateTeam";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "UpdateTeam:" + throwable.toString());
            }
        });
    }
    // endregion

    // region 添加球队成就(AddTeamArchieve) PlayArchievement
    public void AddTeamArchieve(PlayArchievement archievement){
        // Each field is added only when non-null and non-empty, so an achievement with just name
        // "Cup" sends {"AchievementName":"Cup"}. scoreInfo travels under the key "ScoreInf" and
        // type under "AchievementType".
        JSONObject contentjson = new JSONObject();
        try
        {
            if(archievement.name != null && archievement.name.length() > 0){
                contentjson.put("AchievementName", archievement.name);
            }
            if(archievement.scoreInfo != null && archievement.scoreInfo.length() > 0){
                contentjson.put("ScoreInf", archievement.scoreInfo);
            }
            if(archievement.rank != null && archievement.rank.length() > 0){
                contentjson.put("Rank", archievement.rank);
            }
            if(archievement.type != null && archievement.type.length() > 0){
                contentjson.put("AchievementType", archievement.type);
            }
        } catch (JSONException e) {e.printStackTrace();}

        // archievement.teamId forms the action path and is not repeated in the body.
        super.requestData("achievement/add/" + archievement.teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddTeamArchieve:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddTeamArchieve";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddTeamArchieve:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 更新球队成就(UpdateTeamArchieve) PlayArchievement
    public void UpdateTeamArchieve(PlayArchievement archievement){
        // Unlike the add method, these checks test only length, so name, scoreInfo and rank must
        // all be non-null: a null one throws NullPointerException, which the JSONException catch
        // does not stop, and no request is sent. AchievementType is not sent on update.
        JSONObject contentjson = new JSONObject();
        try
        {
            if(archievement.name.length() > 0){
                contentjson.put("AchievementName", archievement.name);
            }
            if(archievement.scoreInfo.length() > 0){
                contentjson.put("ScoreInf", archievement.scoreInfo);
            }
            if(archievement.rank.length() > 0){
                contentjson.put("Rank", archievement.rank);
            }
        } catch (JSONException e) {e.printStackTrace();}

        // Both the team id and the achievement's archieveId go into the path, e.g. team "t1" and
        // achievement "a7" give "achievement/update/t1/a7".
        super.requestData("achievement/update/" + archievement.teamId + "/" + archievement.archieveId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "UpdateTeamArchieve:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateTeamArchieve";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateTeamArchieve:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队成就(DeleteTeamArchievement)
    public void DeleteTeamArchievement(final String teamId,String archieveId)
    {
        // No body; the two ids in the path pick what is removed. teamId is final but the handler
        // never reads it, so the posted event carries no id.
        super.requestData("achievement/del/" + teamId + "/" + archieveId, null, newTeamService, "Post",
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "DeleteTeamArchievement:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamArchievement";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamArchievement:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 添加球队联系方式(AddTeamContact)
    public void AddTeamContact(PlayerContactInfo contact)
    {
        // Maps content to "Txt", name to "Name" and desc to "Des", each only when non-null and
        // non-empty; the team id is used only in the path.
        JSONObject contentjson = new JSONObject();
        try
        {
            if(contact.content != null && contact.content.length() > 0){
                contentjson.put("Txt", contact.content);
            }
            if(contact.name != null && contact.name.length() > 0){
                contentjson.put("Name", contact.name);
            }
            if(contact.desc != null && contact.desc.length() > 0){
                contentjson.put("Des", contact.desc);
            }
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("contact/add/" + contact.teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "AddTeamContact:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "AddTeamContact";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "AddTeamContact:" + throwable.toString());
            }
        });
    }
    // endregion

    // region 更新球队联系方式(UpdateTeamContact)
    public void UpdateTeamContact(PlayerContactInfo contact)
    {
        // Only length is tested here, so content, name and desc must all be non-null; a null field
        // throws NullPointerException before any request is made, and an empty one is simply left
        // out.
        JSONObject contentjson = new JSONObject();
        try{
            if(contact.content.length() > 0){
                contentjson.put("Txt", contact.content);
            }
            if(contact.name.length() > 0){
                contentjson.put("Name", contact.name);
            }
            if(contact.desc.length() > 0){
                contentjson.put("Des", contact.desc);
            }
        } catch (JSONException e) {e.printStackTrace();}

        // contactId selects the record within the team given by teamId, e.g.
        // "contact/update/t1/c2".
        super.requestData("contact/update/" + contact.teamId + "/" + contact.contactId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "UpdateTeamContact:" + response.toString());
                try
                {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "UpdateTeamContact";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "UpdateTeamContact:" + throwable.toString());
            }
        });
    }
    // endregion

    // region 删除球队联系方式(DeleteTeamContact)
    public void DeleteTeamContact(final String teamId,String contactId)
    {
        // Like the other deletes, both ids travel in the path and the body is null.
        super.requestData("contact/del/" + teamId + "/" + contactId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "DeleteTeamContact:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamContact";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamContact:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 添加球队广告(AddTeamAd)
    public void AddTeamAd(AdvertiseInfo adInfo)
    {
        // coverUrl is sent as "AdPicPath" and adLink as "AdUrl", each only when non-null and
        // non-empty.
        JSONObject contentjson = new JSONObject();
        try
        {
            if(adInfo.coverUrl != null && adInfo.coverUrl.length() > 0){
                contentjson.put("AdPicPath", adInfo.coverUrl);
            }
            if(adInfo.adLink != null && adInfo.adLink.length() > 0){
                contentjson.put("AdUrl", adInfo.adLink);
            }
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("ad/add/" + adInfo.teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddTeamAd:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddTeamAd";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddTeamAd:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 更新球队广告(UpdateTeamAd)
    public void UpdateTeamAd(AdvertiseInfo adInfo){
        // coverUrl and adLink must both be non-null, since only their length is checked; an empty
        // one is left out of the body.
        JSONObject contentjson = new JSONObject();
        try{
            if(adInfo.coverUrl.length() > 0){
                contentjson.put("AdPicPath", adInfo.coverUrl);
            }
            if(adInfo.adLink.length() > 0){
                contentjson.put("AdUrl", adInfo.adLink);
            }
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("ad/update/" + adInfo.teamId + "/" + adInfo.advertiseId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "UpdateTeamAd:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateTeamAd";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateTeamAd:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队广告(DeleteTeamAd)
    public void DeleteTeamAd(final String teamId,String adId)
    {
        super.requestData("ad/del/" + teamId + "/" + adId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "DeleteTeamAd:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamAd";
                            // Among the ResultInfo events in this class, only this one, DeleteTeam
                            // and OutOfTeam set identify; here it is the team id, so a subscriber
                            // can match the result to the team whose ad was removed.
                            result.identify = teamId;
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamAd:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 请求加入球队(RequestToTeam)
    public void RequestToTeam(String teamId,String remark)
    {
        // The applicant is always the logged-in player, read from PlayerInterface. A null remark
        // makes JSONObject.put remove the key, so the body then holds only MemberID.
        JSONObject contentjson = new JSONObject();
        try
        {
            contentjson.put("Remark", remark);
            contentjson.put("MemberID", PlayerInterface.getDefault_2().loginPlayer.playerId);
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("apply/add/"+teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "RequestToTeam:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "RequestToTeam";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        // This failure log, like AddTeamMember's, also records the HTTP status
                        // code, which the other methods leave out.
                        Log.e("Server_Hula", "RequestToTeam: " + statusCode + " "+  throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队请求
    public void DeleteTeamRequest(String requestId,final String teamId)
    {
        // Parameters arrive as (requestId, teamId) but the path puts the team first, e.g.
        // requestId "r3" and teamId "t1" give "apply/del/t1/r3".
        super.requestData("apply/del/" + teamId + "/" + requestId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "DeleteTeamRequest:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamRequest";
                            // The team id is stored in content, not identify as other methods use,
                            // so subscribers must read content for this action.
                            result.content = teamId;
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamRequest:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 修改请求状态
    public void UpdateTeamRequest(String teamId,String requestId,int action)
    {
        // action is appended as a decimal path segment, e.g. team "t1", request "r3" and action 2
        // give "apply/update/flag/t1/r3/2"; no body is sent and no range check is made on action.
        super.requestData("apply/update/flag/" + teamId + "/" + requestId + "/" + action, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "UpdateTeamRequest:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateTeamRequest";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateTeamRequest:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 团队申请列表
    public void TeamRequestList(final String teamId)
    {
        super.requestData("apply/list/"+teamId, null, newTeamService, "Get",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response)
                    {
                        Log.i("Server_Hula", "TeamRequestList:" + response.toString());
                        // Each array element is parsed into a PlayerInfo; an element that throws
                        // JSONException is skipped, so the list can be shorter than the reply.
                        ArrayList<PlayerInfo> playerAry = new ArrayList<>();
                        for(int i = 0;i<response.length();i++)
                        {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                PlayerInfo player = new PlayerInfo(object);
                                playerAry.add(player);

                            } catch (JSONException e) {e.printStackTrace();}
                        }
                        // The result is named "TeamRequestList" and carries the team id in
                        // identify, so a subscriber can ignore replies meant for other teams.
                        QueryResult result = new QueryResult("TeamRequestList",playerAry);
                        result.identify = teamId;
                        EventBus.getDefault().post(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "TeamRequestList:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 球队成员列表
    public void TeamMemberList(String teamId)
    {
        super.requestData("member/list/"+teamId, null, newTeamService, "Get",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("Server_Hula", "TeamMemberList:" + response.toString());
                        // Unlike the list-building methods, this fills a fixed-size array; an
                        // element that fails to parse leaves a null slot at its index, so readers
                        // must skip nulls.
                        PlayerInfo[] playerAry = new PlayerInfo[response.length()];
                        for(int i = 0;i<response.length();i++)
                        {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                PlayerInfo player = new PlayerInfo(object);
                                playerAry[i] = player;

                            } catch (JSONException e) {e.printStackTrace();}
                        }
                        // The bare PlayerInfo array is posted with no team id attached, so a
                        // subscriber to PlayerInfo[] cannot tell which team it answers when
                        // several requests are in flight.
                        EventBus.getDefault().post(playerAry);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "TeamMemberList:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 获取球队显示队员标签列表
    public void TeamRoleList(final String teamId)
    {
        super.requestData("roletag/list/"+teamId, null, newTeamService, "Get",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("Server_Hula", "TeamRoleList:" + response.toString());
                        // Builds one RoleInfo per element, skipping any that fail to parse.
                        ArrayList<RoleInfo> roleAry = new ArrayList<RoleInfo>();
                        for(int i = 0;i<response.length();i++)
                        {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                RoleInfo role = new RoleInfo(object);
                                roleAry.add(role);

                            } catch (JSONException e) {e.printStackTrace();}
                        }
                        //球队能显示的角色列表(TeamRoleList)
                        QueryResult result = new QueryResult("TeamRoleList",roleAry);
                        // identify carries the team id; MemberRoleList posts the same RoleInfo
                        // list type with a member id instead, and the two are told apart by their
                        // name strings.
                        result.identify = teamId;
                        EventBus.getDefault().post(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "TeamRoleList:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 添加球队显示队员标签
    public void AddTeamRole(String teamId, String roleName)
    {
        JSONObject contentjson = new JSONObject();
        try {
            // Only the tag name is in the body; the team is named by the path.
            contentjson.put("TagName", roleName);
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("roletag/add/"+teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddTeamRole:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddTeamRole";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddTeamRole:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队显示队员标签
    public void DeleteTeamRole(final String teamId, String roleId)
    {
        // No body is sent, and the event does not include the team or role id.
        super.requestData("roletag/del/" + teamId + "/" + roleId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "DeleteTeamRole:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamRole";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamRole:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 更新球队显示标签信息
    public void UpdateTeamDisplayRole(final String teamId, final String roleId, String roleName)
    {
        // Unlike other bodies here, the team id is sent in the body as well as the path, and
        // IsDefault is always the string "true" rather than a JSON boolean, whatever role is being
        // updated.
        JSONObject contentjson = new JSONObject();
        try {
            contentjson.put("TeamID", teamId);
            contentjson.put("TagName", roleName);
            contentjson.put("IsDefault", "true");
        } catch (JSONException e) {e.printStackTrace();}

        super.requestData("roletag/update/" + teamId + "/" + roleId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "UpdateTeamDisplayRole:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateTeamDisplayRole";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateTeamDisplayRole:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 添加球队成员
    public void AddTeamMember(ArrayList<PlayerInfo> playerAry, String teamId)
    {
        // The body is a JSON array with one object per player. firstName and lastName must be
        // non-null since their length is read directly; empty names are left out. No TeamRole is
        // sent, unlike the creator's entry in AddTeam.
        JSONArray playerJsonAry = new JSONArray();
        for(PlayerInfo player : playerAry)
        {
            JSONObject playerJson = new JSONObject();
            try {
                playerJson.put("MemberID", player.playerId);
                if(player.firstName.length() > 0)  playerJson.put("FirstName", player.firstName);
                if(player.lastName.length() > 0 ) playerJson.put("LastName", player.lastName);
                playerJsonAry.put(playerJson);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        // An empty playerAry still sends the request, with an empty array as body.
        super.requestData("member/add/"+teamId, playerJsonAry, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddTeamMember:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddTeamMember";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddTeamMember: " + statusCode + " "+  throwable.toString());
                    }
                });
    }
    // endregion

    // region 更新球队成员
    public void UpdateTeamMember(final PlayerInfo player, String teamId)
    {
        // teamRole is turned into a decimal string, e.g. 1 becomes "1", the same string form
        // AddTeam uses for the creator.
        JSONObject playerJson = new JSONObject();
        try
        {
            playerJson.put("MemberID", player.playerId);
            playerJson.put("TeamRole", Integer.toString(player.teamRole));
            if(player.firstName.length() > 0)  playerJson.put("FirstName", player.firstName);
            if(player.lastName.length() > 0 ) playerJson.put("LastName", player.lastName);

        } catch (JSONException e) { e.printStackTrace(); }
        // The path uses teamMemberId while the body's MemberID uses playerId, so both must be set
        // on player.
        super.requestData("member/update/"+teamId+"/"+player.teamMemberId, playerJson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "UpdateTeamMember:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateTeamMember";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateTeamMember:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队成员DeleteTeamMember
    public void DeleteTeamMember(String teamId,String memberId)
    {
        // Uses the same path as OutOfTeam; the two differ only in the action tag and in OutOfTeam
        // setting identify, so call the one whose event your subscriber checks for.
        super.requestData("member/del/" + teamId + "/" + memberId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "DeleteTeamMember:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeamMember";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeamMember:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 球队成员角色列表
    public void MemberRoleList(final String teamId,final String memberId)
    {
        super.requestData("memberrole/list/" + teamId + "/" + memberId, null, newTeamService, "Get",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("Server_Hula", "MemberRoleList:" + response.toString());
                        // Parses each element into RoleInfo; elements that throw JSONException are
                        // left out.
                        ArrayList<RoleInfo> roleAry = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                RoleInfo role = new RoleInfo(object);
                                roleAry.add(role);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        QueryResult result = new QueryResult("MemberRoleList", roleAry);
                        // identify holds the member id, not the team id, so a subscriber cannot
                        // match this result to a team from the event alone.
                        result.identify = memberId;
                        EventBus.getDefault().post(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "MemberRoleList:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 保存队员角色列表
    public void MemberSaveRoles(ArrayList<RoleInfo> roleAry, final String memberId, String teamId)
    {
        // Each role becomes a TeamRoleTagID/Content object and the whole array is sent at once, so
        // an empty roleAry sends an empty array for the member.
        JSONArray roleJsonAry = new JSONArray();
        for(RoleInfo role : roleAry)
        {
            JSONObject roleJson = new JSONObject();
            try {
                roleJson.put("TeamRoleTagID", role.roleId);
                roleJson.put("Content",role.content);
                roleJsonAry.put(roleJson);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        // memberId is final though the handler never reads it; the ResultInfo carries no id.
        super.requestData("memberrole/save/"+teamId + "/" +memberId, roleJsonAry,
                newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "MemberSaveRoles:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "MemberSaveRoles";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "MemberSaveRoles:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 添加球队活跃场地(AddActivePlace)
    public void AddActivePlace(HouseInfo house)
    {
        // isHomePlace is sent as the string "1" or "0" rather than a boolean.
        JSONObject contentjson = new JSONObject();
        try {
            contentjson.put("PlaceID", house.houseId);
            contentjson.put("Flag", house.isHomePlace ? "1" : "0");
        } catch (JSONException e) {e.printStackTrace();}
        // house.teamId chooses the team in the path, while houseId in the body names the place.
        super.requestData("activeplace/add/"+house.teamId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "AddActivePlace:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "AddActivePlace";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "AddActivePlace:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 更新球队活跃场地(UpdateActivePlace)
    public void UpdateActivePlace(HouseInfo house)
    {
        JSONObject contentjson = new JSONObject();
        try {
            contentjson.put("PlaceID", house.houseId);
            contentjson.put("Flag", house.isHomePlace ? "1" : "0");
        } catch (JSONException e) {e.printStackTrace();}
        // The path uses house.placeId while the body's PlaceID takes house.houseId, so both fields
        // must be set on the HouseInfo.
        super.requestData("activeplace/update/"+house.teamId+"/"+house.placeId, contentjson, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "UpdateActivePlace:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "UpdateActivePlace";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "UpdateActivePlace:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队活跃场地(DeleteActivePlace)
    public void DeleteActivePlace(String teamId,String placeId)
    {
        super.requestData("activeplace/del/"+teamId+"/"+placeId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.i("Server_Hula", "DeleteActivePlace:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteActivePlace";
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteActivePlace:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 球队活跃场地列表(ActivePlaceList)
    public void ActivePlaceList(final String teamId)
    {
        super.requestData("activeplace/list/"+teamId, null, newTeamService, "Get",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.i("Server_Hula", "ActivePlaceList:" + response.toString());
                        // Parsing is nested: the outer try catches getJSONObject's JSONException,
                        // the inner one catches both ParseException kinds HouseInfo's constructor
                        // can throw, the android.net one imported above and java.text's named in
                        // full. Any failing element is skipped, so the list can be shorter than
                        // the reply.
                        ArrayList<HouseInfo> houseAry = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                try {
                                    HouseInfo house = new HouseInfo(object);
                                    houseAry.add(house);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (java.text.ParseException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // identify carries the team id so subscribers can match the list to the
                        // team they asked about.
                        QueryResult result = new QueryResult("ActivePlaceList", houseAry);
                        result.identify = teamId;
                        EventBus.getDefault().post(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorStr, Throwable throwable) {
                        Log.e("Server_Hula", "ActivePlaceList:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 删除球队(DeleteTeam)
    public void DeleteTeam(final String teamId)
    {
        // The action is "del/" followed by the id, with no body.
        super.requestData("del/"+teamId, null,newTeamService, "Post",
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "DeleteTeam:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "DeleteTeam";
                            // identify holds the deleted team's id so listeners can tell which
                            // team was removed.
                            result.identify = teamId;
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("Server_Hula", "DeleteTeam:" + throwable.toString());
                    }
                });
    }
    // endregion

    // region 脱离球队
    public void OutOfTeam(final String teamId,final String memberId)
    {
        // Sends the same request as DeleteTeamMember; the event is tagged "OutOfTeam" with
        // memberId in identify, which lets a screen handle it apart from DeleteTeamMember results.
        super.requestData("member/del/" + teamId + "/" + memberId, null, newTeamService, "Post",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        Log.i("Server_Hula", "OutOfTeam:" + response.toString());
                        try {
                            ResultInfo result = new ResultInfo(response);
                            result.action = "OutOfTeam";
                            result.identify = memberId;
                            EventBus.getDefault().post(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e("Server_Hula", "OutOfTeam:" + throwable.toString());
                    }
                });
    }
    // endregion

}
