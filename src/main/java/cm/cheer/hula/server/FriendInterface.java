/*
 * Wraps the friend-related calls to the server: friend requests, friend lists, friend groups and
 * per-friend settings. Each public request method builds a path, mostly keyed by the logged-in
 * player's id read from PlayerInterface at call time, and hands it to the inherited requestData
 * with the service name "ply". Replies come back through JsonHttpResponseHandler callbacks. They
 * are parsed into ResultInfo, QueryResult or GroupInfo objects and posted on the default EventBus,
 * tagged with an action or mainType string so subscribers can tell them apart. The one piece of
 * shared state is the cached friend list: only a successful MyFriendList fills it, and clear,
 * getMyFriends, removeFriend and isMyFriend work on that cache alone.
 */
package cm.cheer.hula.server;

import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * None of the request methods return a value; a caller learns the outcome only by subscribing on
 * EventBus. A failed request is only logged, so no event is posted for it.
 */
public class FriendInterface extends BaseInterface{
    /**
     * volatile is what makes the double-checked locking in getDefault_2 work: another thread
     * cannot see a non-null reference to an object that is not yet fully built.
     */
    static volatile FriendInterface defaultInstance = null;
    /**
     * Service name passed to every requestData call in this class.
     */
    private final static String newFriendService = "ply";


    /**
     * Null until MyFriendList succeeds, and again after clear(). It is an empty list when the
     * server returned an empty array, so null means "not loaded" rather than "no friends".
     */
    private ArrayList<PlayerInfo> myFriendAry = null;

    /**
     * Returns the same singleton as getDefault_2, only typed as the base class.
     */
    public static BaseInterface getDefault(){
        return getDefault_2();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static FriendInterface getDefault_2() {
        if (defaultInstance == null) {
            synchronized (HouseInterface.class) {
                if (defaultInstance == null) {
                    defaultInstance = new FriendInterface();
                }
            }
        }
        return defaultInstance;
    }
    /**
     * After this, getMyFriends returns null and isMyFriend answers false until the next successful
     * MyFriendList.
     */
    public void clear(){
        myFriendAry = null;
    }
    /**
     * Returns the cached list itself, not a copy, so a caller that changes it changes the cache.
     * May be null.
     */
    public ArrayList<PlayerInfo> getMyFriends(){
        return myFriendAry;
    }
    /**
     * Changes only the local cache; the server call is DeleteFriend. contains relies on
     * PlayerInfo.equals. If that finds no match, the fallback removes the first cached entry with
     * the same playerId. A null cache makes this a no-op.
     */
    public void removeFriend(PlayerInfo playerInfo){
        if(myFriendAry == null)
            return;
        if(!myFriendAry.contains(playerInfo)){
            for(PlayerInfo aPlayer:myFriendAry){
                // Every cached entry must have a non-null playerId, or this equals call throws
                // NullPointerException.
                if(aPlayer.playerId.equals(playerInfo.playerId)){
                    myFriendAry.remove(aPlayer);
                    // The break is required: carrying on the for-each after removing from the
                    // ArrayList would throw ConcurrentModificationException on the next step.
                    break;
                }
            }
        }
        else{
            myFriendAry.remove(playerInfo);
        }
    }
    /**
     * Linear scan of the cache by playerId. It answers false when the cache is not loaded, so
     * false can mean "unknown" as well as "not a friend". PlayerIsFriend asks the server instead.
     */
    public Boolean isMyFriend(PlayerInfo playerInfo){
        if(myFriendAry != null){
            for(PlayerInfo aPlayer:myFriendAry){
                if(aPlayer.playerId.equals(playerInfo.playerId)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Each optional string field is put only when it is non-null and non-empty, so the server sees
     * the key missing rather than an empty value.
     */
    public void FriendRequest(FriendRequestInfo requestInfo){
        JSONObject contentjson = new JSONObject();
        try {
            if(requestInfo.fromPlayerId != null && requestInfo.fromPlayerId.length()>0)
                contentjson.put("FromPlyID", requestInfo.fromPlayerId);
            if(requestInfo.toPlayerId != null && requestInfo.toPlayerId.length()>0)
                contentjson.put("ToPlyID",requestInfo.toPlayerId);
            if(requestInfo.byPlayerId != null && requestInfo.byPlayerId.length()>0)
                contentjson.put("ByPlyID",requestInfo.byPlayerId);
            if(requestInfo.extraMsg != null && requestInfo.extraMsg.length()>0)
                contentjson.put("Msg",requestInfo.extraMsg);
            if(requestInfo.openValue != null && requestInfo.openValue.length()>0)
                contentjson.put("PrivacyCode", requestInfo.openValue);
            if(requestInfo.groupId != null && requestInfo.groupId.length()>0)
                contentjson.put("GroupID", requestInfo.groupId);

            // IsForcePost is always sent, as the decimal text of the int; for example, a
            // postStatus of 1 is sent as "1". If a put throws, the request is still sent with the
            // fields put before it.
            contentjson.put("IsForcePost",Integer.toString(requestInfo.postStatus));
        } catch (JSONException e) {e.printStackTrace();}

        // The sender in the path is the logged-in player, while FromPlyID in the body comes from
        // requestInfo. Both are sent as they are.
        super.requestData("friend/req/add/"+ PlayerInterface.getDefault_2().getLoginPlayerId(), contentjson, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "FriendRequest:" + response.toString());
                try {
                    // If ResultInfo cannot be built from the reply, the exception is only printed
                    // and no event is posted.
                    ResultInfo result = new ResultInfo(response);
                    result.action = "FriendRequest";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                // Failure posts nothing. A screen waiting for a "FriendRequest" event gets no
                // reply in this case.
                Log.e("Server_Hula", "FriendRequest:" + throwable.toString());
            }
        });
    }
    //获取收到的好友请求
    public void MyAddFriendRequest(){
        // Reads loginPlayer.playerId directly, so loginPlayer must be non-null when this is
        // called; MyFriendList is the method that checks it first.
        super.requestData("friend/req/list/"+ PlayerInterface.getDefault_2().loginPlayer.playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "MyAddFriendRequest:" + response.toString());
                ArrayList<FriendRequestInfo> requestAry = new ArrayList<>();
                // An entry that fails to parse is skipped and the loop goes on. With three entries
                // and a malformed second one, a list of two is posted.
                for(int i=0;i<response.length();i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        FriendRequestInfo requestInfo = new FriendRequestInfo(object);
                        requestAry.add(requestInfo);
                    } catch (JSONException e) {e.printStackTrace();}
                }
                // Published under the tag "MyAddFriendRequest".
                QueryResult result = new QueryResult("MyAddFriendRequest", requestAry);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "MyAddFriendRequest:" + throwable.toString());
            }
        });
    }
    public void ReplyFriendRequest(final String requestId,final String status){
        // The reply status is appended as the rreqstatus query value exactly as given. The
        // requestId is kept on the result so subscribers can match the event to the request they
        // answered.
        super.requestData("friend/req/update/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + requestId + "?rreqstatus=" + status, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "ReplyFriendRequest:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "ReplyFriendRequest";
                    // content carries the request id because the server reply alone is not relied
                    // on to identify which request was updated.
                    result.content = requestId;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "ReplyFriendRequest:" + throwable.toString());
            }
        });
    }
    public void DeleteFriendRequest(final String requestId){
        // The path is the login id, then the request id. The success event carries the request id
        // in content, as ReplyFriendRequest does.
        super.requestData("friend/req/del/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + requestId, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "DeleteFriendRequest:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "DeleteFriendRequest";
                    result.content = requestId;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "DeleteFriendRequest:" + throwable.toString());
            }
        });
    }

    //获取自己的好友列表
    public void MyFriendList(){
        // When no player is logged in, nothing is sent and no event is posted.
        if(PlayerInterface.getDefault_2().loginPlayer != null) {
            super.requestData("friend/list/" + PlayerInterface.getDefault_2().loginPlayer.playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    Log.i("Server_Hula", "MyFriendList:" + response.toString());
                    ArrayList<PlayerInfo> friendAry = new ArrayList<PlayerInfo>();
                    // Entries that fail to parse are left out, so the cache can hold fewer players
                    // than the server returned.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            PlayerInfo playerInfo = new PlayerInfo(object);
                            friendAry.add(playerInfo);
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    // Replaces the cache wholesale; this is the only place it becomes non-null. It
                    // is assigned before posting, so a subscriber calling getMyFriends in its
                    // handler already sees the new list.
                    myFriendAry = friendAry;
                    QueryResult result = new QueryResult();
                    // resultAry is the cache object itself, so a subscriber that changes it also
                    // changes what getMyFriends returns.
                    result.resultAry = myFriendAry;
                    result.mainType = "MyFriendList";
                    EventBus.getDefault().post(result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                    Log.e("Server_Hula", "MyFriendList:" + throwable.toString());
                }
            });
        }
    }

    //获取任意用户的好友列表
    public void PlayerFriendList(final String playerId){
        // Works for any player id, does not use the login id and never touches the cache. Parsing
        // is left to the QueryResult constructor, so one parse error drops the whole event rather
        // than a single entry.
        super.requestData("friend/list/" + playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "PlayerFriendList:" + response.toString());
                try {
                    // The extra strings tag the result, and playerId is kept on it so subscribers
                    // can tell whose list arrived.
                    QueryResult result = new QueryResult(response,"queryPlayer","PlayerFriendList",playerId);
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "PlayerFriendList:" + throwable.toString());
            }
        });
    }

    //获取自己的好友分组
    public void GetFriendGroup(){
        // Reads loginPlayer.playerId directly, so a player must be logged in. GetGroupDetail uses
        // the same path prefix with a group id added and expects an object instead of an array.
        super.requestData("friend/group/list/" + PlayerInterface.getDefault_2().loginPlayer.playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "GetFriendGroup:" + response.toString());
                ArrayList<GroupInfo> groupAry = new ArrayList<GroupInfo>();
                // Groups that fail to parse are skipped one by one, as friends are in
                // MyFriendList.
                for(int i=0;i<response.length();i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        GroupInfo groupInfo = new GroupInfo(object);
                        groupAry.add(groupInfo);
                    } catch (JSONException e) {e.printStackTrace();}
                }
                QueryResult result = new QueryResult();
                result.mainType = "GetFriendGroup";
                result.resultAry = groupAry;
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "GetFriendGroup:" + throwable.toString());
            }
        });
    }
    /**
     * groupInfo.friendAry must be non-null, since the for-each over it would throw otherwise. Each
     * member becomes an object holding its id and the display name from propName().
     */
    public void AddFriendGroup(GroupInfo groupInfo){
        JSONArray memberAry = new JSONArray();
        for(PlayerInfo playerInfo:groupInfo.friendAry){
            JSONObject memberJson = new JSONObject();
            try {
                memberJson.put("ToPlyID",playerInfo.playerId);
                memberJson.put("ToPlyViewName",playerInfo.propName());
                memberAry.put(memberJson);
            } catch (JSONException e) {e.printStackTrace();}
        }
        JSONObject contentjson = new JSONObject();
        try {
            // GroupName, PlyID and PlyGroupDetails are put unconditionally. With org.json, putting
            // a null value removes the key instead of sending null.
            contentjson.put("GroupName",groupInfo.name);
            contentjson.put("PlyID",PlayerInterface.getDefault_2().loginPlayer.playerId);
            contentjson.put("PlyGroupDetails",memberAry);
            if(groupInfo.desc != null && groupInfo.desc.length()>0)
                contentjson.put("Des",groupInfo.desc);
            if(groupInfo.picUrl != null && groupInfo.picUrl.length()>0)
                contentjson.put("Pic",groupInfo.picUrl);
            // GroupID is sent on add only when it is already set and non-empty.
            if(groupInfo.groupId != null && groupInfo.groupId.length()>0)
                contentjson.put("GroupID",groupInfo.groupId);
        } catch (JSONException e) {e.printStackTrace();}

        // The success event carries only the action; no group id or name is attached.
        super.requestData("friend/group/add/" + PlayerInterface.getDefault_2().getLoginPlayerId(), contentjson, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "AddFriendGroup:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "AddFriendGroup";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "AddFriendGroup:" + throwable.toString());
            }
        });
    }
    /**
     * Builds the same body as AddFriendGroup. The difference is the endpoint, whose path ends with
     * groupInfo.groupId.
     */
    public void UpdateFriendGroup(GroupInfo groupInfo){
        JSONArray memberAry = new JSONArray();
        for(PlayerInfo playerInfo:groupInfo.friendAry){
            JSONObject memberJson = new JSONObject();
            try {
                memberJson.put("ToPlyID",playerInfo.playerId);
                memberJson.put("ToPlyViewName",playerInfo.propName());
                memberAry.put(memberJson);
            } catch (JSONException e) {e.printStackTrace();}
        }
        JSONObject contentjson = new JSONObject();
        try {
            contentjson.put("GroupName",groupInfo.name);
            contentjson.put("PlyID",PlayerInterface.getDefault_2().loginPlayer.playerId);
            contentjson.put("PlyGroupDetails",memberAry);
            if(groupInfo.desc != null && groupInfo.desc.length()>0)
                contentjson.put("Des",groupInfo.desc);
            if(groupInfo.picUrl != null && groupInfo.picUrl.length()>0)
                contentjson.put("Pic",groupInfo.picUrl);
            if(groupInfo.groupId != null && groupInfo.groupId.length()>0)
                contentjson.put("GroupID",groupInfo.groupId);
        } catch (JSONException e) {e.printStackTrace();}

        // If groupId is null, string concatenation puts the text "null" into the path.
        super.requestData("friend/group/update/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + groupInfo.groupId, contentjson, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "UpdateFriendGroup:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "UpdateFriendGroup";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "UpdateFriendGroup:" + throwable.toString());
            }
        });
    }
    /**
     * The posted result carries no group id, unlike DeleteFriendRequest, so subscribers cannot
     * tell from the event which group was removed.
     */
    public void DeleteFriendGroup(final String groupId){
        super.requestData("friend/group/del/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + groupId, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "DeleteFriendGroup:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "DeleteFriendGroup";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "DeleteFriendGroup:" + throwable.toString());
            }
        });
    }
    public void GetGroupDetail(final String groupId){
        // Posts a bare GroupInfo rather than a tagged result, so subscribers must listen for the
        // GroupInfo type itself. A parse failure posts nothing.
        super.requestData("friend/group/list/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + groupId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "GetGroupDetail:" + response.toString());
                try {
                    GroupInfo groupInfo = new GroupInfo(response);
                    EventBus.getDefault().post(groupInfo);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "GetGroupDetail:" + throwable.toString());
            }
        });
    }
    //获得分组内所有的好友
    public void FriendsInGroup(final String groupId){
        // Malformed entries are skipped. The list is tagged "FriendsInGroup" and never written
        // into the friend cache.
        super.requestData("friend/group/friend/list/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + groupId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "FriendsInGroup:" + response.toString());
                ArrayList<PlayerInfo> friendAry = new ArrayList<PlayerInfo>();
                for(int i=0;i<response.length();i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        PlayerInfo playerInfo = new PlayerInfo(object);
                        friendAry.add(playerInfo);
                    } catch (JSONException e) {e.printStackTrace();}
                }
                QueryResult result = new QueryResult("FriendsInGroup",friendAry);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "FriendsInGroup:" + throwable.toString());
            }
        });
    }
    public void PlayerInGroupList(final String playerId){//该用户所有所在的好友分组
        // Asks which of the logged-in player's groups contain playerId. The reply is parsed group
        // by group, with bad entries skipped.
        super.requestData("friend/group/list/friend/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "PlayerInGroupList:" + response.toString());
                ArrayList<GroupInfo> groupAry = new ArrayList<GroupInfo>();
                for(int i=0;i<response.length();i++) {
                    try {
                        JSONObject object = response.getJSONObject(i);
                        GroupInfo groupInfo = new GroupInfo(object);
                        groupAry.add(groupInfo);
                    } catch (JSONException e) {e.printStackTrace();}
                }
                QueryResult result = new QueryResult("PlayerInGroupList",groupAry);
                EventBus.getDefault().post(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "PlayerInGroupList:" + throwable.toString());
            }
        });
    }
    /**
     * The path order is login id, group id, then friend id; the display name goes in the viewname
     * query parameter.
     */
    public void AddPlayerToGroup(final PlayerInfo friendPlayerInfo, final String groupId){
        // propName is URL-encoded before it is appended to the query.
        super.requestData("friend/group/detail/add/"+ PlayerInterface.getDefault_2().getLoginPlayerId()
                + "/" + groupId + "/" + friendPlayerInfo.playerId + "?viewname=" + Uri.encode(friendPlayerInfo.propName()), null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "AddPlayerToGroup:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "AddPlayerToGroup";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "AddPlayerToGroup:" + throwable.toString());
            }
        });
    }
    public void DeletePlayerFromGroup(final String playerId,final String groupId){
        // The parameters come as (playerId, groupId), but the path puts groupId before playerId.
        super.requestData("friend/group/detail/del/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + groupId + "/" + playerId, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "DeletePlayerFromGroup:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "DeletePlayerFromGroup";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "DeletePlayerFromGroup:" + throwable.toString());
            }
        });
    }
    //好友修改昵称
    public void UpdateFriendName(final String playerId,final String viewName){
        // viewName is URL-encoded, so spaces and non-ASCII names survive the query string. The
        // result carries playerId in identify and the new name in content, so subscribers can
        // update a display without fetching again. The friend cache is not changed here.
        super.requestData("friend/update/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + playerId+ "?viewname=" + Uri.encode(viewName), null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "UpdateFriendName:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "UpdateFriendName";
                    result.identify = playerId;
                    result.content = viewName;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "UpdateFriendName:" + throwable.toString());
            }
        });
    }
    /**
     * Server-side removal only. The cache is left as it is; removeFriend is the local counterpart.
     * The removed id is posted in content.
     */
    public void DeleteFriend(final String playerId){
        super.requestData("friend/del/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + playerId, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "DeleteFriend:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "DeleteFriend";
                    result.content = playerId;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "DeleteFriend:" + throwable.toString());
            }
        });
    }
    public void UpdateFriendPravicy(final String playerId,final String openValue){
        // Uses the same friend/update path as UpdateFriendName but with the privacycode query key.
        // openValue is appended as given.
        super.requestData("friend/update/"+ PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + playerId + "?privacycode=" + openValue, null, newFriendService, "Post", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "UpdateFriendPravicy:" + response.toString());
                try {
                    // The event carries neither playerId nor openValue, only the action tag.
                    ResultInfo result = new ResultInfo(response);
                    result.action = "UpdateFriendPravicy";
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "UpdateFriendPravicy:" + throwable.toString());
            }
        });
    }
    public void PlayerIsFriend(final String playerId){
        // Asks the server rather than reading the cache, as isMyFriend does. Reading the answer is
        // left to ResultInfo, and playerId is attached in content.
        super.requestData("friend/exist/" + PlayerInterface.getDefault_2().getLoginPlayerId()+ "/" + playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "PlayerIsFriend:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "PlayerIsFriend";
                    result.content = playerId;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "PlayerIsFriend:" + throwable.toString());
            }
        });
    }
    public void FriendCountOfPlayer(final String playerId){
        // Works for any player and does not use the login id. The result carries playerId in
        // content, so counts for several players can be told apart when more than one is
        // requested.
        super.requestData("friend/count/" + playerId, null, newFriendService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("Server_Hula", "FriendCountOfPlayer:" + response.toString());
                try {
                    ResultInfo result = new ResultInfo(response);
                    result.action = "FriendCountOfPlayer";
                    result.content = playerId;
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "FriendCountOfPlayer:" + throwable.toString());
            }
        });
    }
}
