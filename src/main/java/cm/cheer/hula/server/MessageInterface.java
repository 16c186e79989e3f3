/*
 * Wraps the message endpoints of the "MessageService" backend behind a lazily created singleton.
 * Each public method builds a JSON body, hands it to the inherited requestData with a route and
 * HTTP method, and reports the outcome asynchronously through EventBus rather than a return value.
 * MyMessageList also caches the fetched messages in two public arrays that callers read after the
 * event arrives. Request failures are only logged, so subscribers receive nothing in that case.
 */
package cm.cheer.hula.server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInterface extends BaseInterface{

    private static final String messageService = "MessageService";
    /**
     * Volatile so a thread that skips the synchronized block still sees a fully constructed
     * instance.
     */
    static volatile MessageInterface defaultInstance;
    public static MessageInterface getDefault(){
        if (defaultInstance == null) {
            // Double-checked locking on the HouseInterface class object, so this lock is shared
            // with any code that synchronizes on that class.
            synchronized (HouseInterface.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MessageInterface();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Filled by MyMessageList; null until its first successful response and left unchanged when a
     * request fails.
     */
    public MessageInfo[] allMsgAry = null;
    /**
     * Same length as allMsgAry, but only the leading slots hold "PR" messages and the rest stay
     * null.
     */
    public MessageInfo[] requestMsgAry = null;

    //Add device token
    public void AddDeviceToken(String token){
        JSONObject json = new JSONObject();
        try{
            json.put("tokenid", token);
            // Needs a logged-in player; a null loginPlayer throws here. A JSONException is only
            // printed, and the request is still sent.
            json.put("plyid", PlayerInterface.getDefault_2().loginPlayer.playerId);
        }catch (JSONException e){
            e.printStackTrace();
        }

        super.requestData("Token/Save", json, messageService, "Post", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                Log.i("Server_Hula", "AddDeviceToken:"+response.toString());

                try{
                    ResultInfo result = new ResultInfo(response);
                    // The action tag lets ResultInfo subscribers tell which request this result
                    // answers.
                    result.action = "AddDeviceToken";
                    EventBus.getDefault().post(result);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                Log.e("Server_Hula", "AddDeviceToken:"+throwable.toString());
            }
        });
    }

    //Get current user's message list
    public void MyMessageList(){
        super.requestData("List/"+PlayerInterface.getDefault_2().loginPlayer.playerId, null, messageService, "Post", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.i("Server_Hula", "MyMessageList:" + response.toString());

                // Both arrays are sized to the whole response. For example, 5 messages with 2 of
                // type "PR" give requestMsgAry slots 0 and 1 filled and slots 2 to 4 null.
                allMsgAry = new MessageInfo[response.length()];
                requestMsgAry = new MessageInfo[response.length()];
                int requestIndex = 0;
                for(int i=0; i<response.length(); i++){
                    try{
                        JSONObject object = response.getJSONObject(i);
                        MessageInfo msg = new MessageInfo(object);
                        if(msg.actionType.equals("PR")){
                            requestMsgAry[requestIndex] = msg;
                            requestIndex++;
                        }
                        // Indexed by position, so an element that fails to parse leaves a null at
                        // its own index.
                        allMsgAry[i] = msg;
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }

                // Posted as a MessageInfo[] event, so subscribers take that array type rather than
                // a ResultInfo.
                EventBus.getDefault().post(allMsgAry);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Server_Hula", "MyMessageList:" + throwable.toString());
            }
        });
    }

    //Tag messages as read
    public void ReadMessage(MessageInfo[] msgAry){
        JSONArray msgJsonAry = new JSONArray();
        for(MessageInfo msg : msgAry){
            // Only unread messages are sent. For example, three messages with one already read
            // produce two IDs.
            if(msg.isRead == false){
                // The local flag is set before the request goes out and is not reverted if the
                // call fails.
                msg.isRead = true;

                JSONObject msgJson = new JSONObject();
                try{
                    msgJson.put("ID", msg.indexId);
                    msgJsonAry.put(msgJson);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        // Nothing unread means no request and no ReadMessage event.
        if(msgJsonAry.length()==0) return;

        JSONObject json = new JSONObject();
        try{
            // The body has the shape {"model":[{"ID":...},...]}, the same shape DeleteMessage
            // sends.
            json.put("model", msgJsonAry);
        }catch(JSONException e){
            e.printStackTrace();
        }
        super.requestData("IsRead", json, messageService, "Post", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                Log.i("Server_Hula", "ReadMessage:"+response.toString());

                try{
                    ResultInfo result = new ResultInfo(response);
                    result.action = "ReadMessage";
                    EventBus.getDefault().post(result);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                Log.e("Server_Hula", "ReadMessage:"+throwable.toString());
            }
        });
    }

    //Delete messages
    public void DeleteMessage(MessageInfo[] msgAry){
        JSONArray msgJsonAry = new JSONArray();
        // Unlike ReadMessage, every message passed in is included, with no filtering.
        for(MessageInfo msg : msgAry){
            JSONObject msgJson = new JSONObject();
            try{
                msgJson.put("ID", msg.indexId);
                msgJsonAry.put(msgJson);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        // An empty input array sends no request and posts no event.
        if(msgJsonAry.length()==0) return;

        JSONObject json = new JSONObject();
        try{
            json.put("model", msgJsonAry);
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The cached allMsgAry and requestMsgAry are not updated here; calling MyMessageList again
        // refreshes them.
        super.requestData("Del", json, messageService, "Post", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                Log.i("Server_Hula", "DeleteMessage:"+response.toString());

                try{
                    ResultInfo result = new ResultInfo(response);
                    result.action = "DeleteMessage";
                    EventBus.getDefault().post(result);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                Log.e("Server_Hula", "DeleteMessage:"+throwable.toString());
            }
        });
    }
}
