/*
 * Sends follow and favourite requests to the "act" service and reports each reply over EventBus
 * rather than as a return value. Each public method builds a request path from the target's type
 * and id and passes it to the inherited requestData. In the asynchronous success callback, the
 * JSON reply is wrapped in a ResultInfo tagged with the method's name and then posted. Subscribers
 * must be registered for ResultInfo and tell replies apart by action, and by content or
 * sendObject. The follow calls read the logged-in player's id from PlayerInterface, so a player
 * must be logged in first.
 */
package cm.cheer.hula.server;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActInterface extends BaseInterface {
	/**
	 * Service name passed to requestData with every path built below.
	 */
	private final static String actService = "act";
	/**
	 * volatile so that a thread reading a non-null value also sees the fully constructed instance
	 * created under the lock.
	 */
	static volatile ActInterface defaultInstance;
	
	public static BaseInterface getDefault() {
		return getDefault_2();
	}
	
	/**
	 * Lazily creates the single shared instance with double-checked locking: the outer null test
	 * avoids locking once the instance exists, and the inner test stops two threads that both
	 * passed the outer test from each creating one.
	 */
	public static ActInterface getDefault_2() {
	    if (defaultInstance == null) {
	    	synchronized (HouseInterface.class) {
		        if (defaultInstance == null) {
		        	defaultInstance = new ActInterface();
		        }
	      	}
	    }
	    return defaultInstance;
	}
	
	/**
	 * 关注运动员/球馆/球队/赛事/论坛/活动
	 * 弹出：ResultInfo
	 */
	public void FollowObject(final Object object) {
		// The path is built as follow/add/<kind>/<login player id>/<object id>; for example,
		// PlayerInfo "p1" followed by player "u9" gives "follow/add/ply/u9/p1".
		String action = "follow/add/";
		final String obId;
		
		// The instanceof chain picks the path segment and the id field for each supported model
		// type; the order does not matter because these are distinct classes.
		if (object instanceof PlayerInfo) {
			action += "ply/";
			obId = ((PlayerInfo)object).playerId;
		} else if (object instanceof TeamInfo) {
			action += "team/";
			obId = ((TeamInfo)object).teamId;
		} else if (object instanceof BrandInfo) {
			action += "lg/";
			obId = ((BrandInfo) object).LgId;		
		} else if (object instanceof HouseInfo) {
			action += "property/";
			obId = ((HouseInfo)object).houseId;
		} else if (object instanceof EventInfo) {
			action += "evt/";
			obId = ((EventInfo)object).eventId;
		} else if (object instanceof TalkInfo) {
			action += "topic/";
			obId = ((TalkInfo)object).talkId;
		} else {
			obId = null;
		}
		action = action + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + obId;
		// The request runs asynchronously, so this method returns before any reply arrives; the
		// handler's callbacks deliver the outcome later.
		super.requestData(action, null, actService, "Post", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "FollowObject:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					// Every method in this class posts the same ResultInfo type, so this action
					// tag is how a subscriber knows which request the reply answers.
					result.action = "FollowObject";
					// Carries the followed object's id, so a subscriber can match the reply to the
					// item it concerns.
					result.content = obId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    // Failures are only logged and no event is posted, so a subscriber waiting for this
		    // reply receives nothing.
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "FollowObject:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 取消关注运动员/球馆/球队/赛事/论坛/活动
	 * 弹出：ResultInfo
	 */
	public void DeleteFollowObject(final String objectId) {
		// Reads loginPlayer directly, so a logged-in player must already be set; the path is
		// follow/del/<player id>/<object id>, with no kind segment.
		super.requestData("follow/del/" + PlayerInterface.getDefault_2().loginPlayer.playerId + "/" + objectId, null, 
				actService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "DeleteFollowObject:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteFollowObject";
					result.content = objectId;
					EventBus.getDefault().post(result);
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "DeleteFollowObject:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 判断某运动员/球馆/球队/赛事/论坛/活动 是否被关注
	 * 弹出：ResultInfo
	 */
	public void ObjectIsFollowed(final String objectId) {
		// Uses a GET request because it only asks whether the follow exists; the answer comes back
		// inside the posted ResultInfo.
		super.requestData("follow/exist/" + PlayerInterface.getDefault_2().loginPlayer.playerId + "/" + objectId, null, 
				actService, "Get", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "ObjectIsFollowed:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "ObjectIsFollowed";
					result.content = objectId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "ObjectIsFollowed:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 收藏图片/动态
	 * 弹出：ResultInfo
	 */
	public void AddFavObject(final Object object) {
		// Only DongtaiInfo (kind "post") and PhotoInfo (kind "photo") are mapped; for example,
		// photo "42" gives "fav/add/photo/42", with no player id in the path.
		String objKind = null,objId = null;
		if (object instanceof DongtaiInfo) {
			objKind = "post";
			objId = ((DongtaiInfo)object).dongTaiId; 
		} else if (object instanceof PhotoInfo) {
			objKind = "photo";
			objId = ((PhotoInfo)object).photoId;
		}
		
		super.requestData("fav/add/" + objKind + "/" + objId, null, 
				actService, "Post", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "AddFavObject:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "AddFavObject";
					// The original object is attached so a subscriber can update that exact item
					// once the favourite is stored.
					result.sendObject = object;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "AddFavObject:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 取消收藏图片/动态
	 * 弹出：ResultInfo
	 */
	public void DeleteFavObject(final Object object) {
		String objKind = null,objId = null;
		if (object instanceof DongtaiInfo) {
			objKind = "post";
			objId = ((DongtaiInfo)object).dongTaiId; 
		} else if (object instanceof PhotoInfo) {
			objKind = "photo";
			objId = ((PhotoInfo)object).photoId;
		}
		
		// objId is assigned in several branches and so is not effectively final; this final copy
		// lets the anonymous handler capture it.
		final String parentId = objId;
		super.requestData("fav/del/" + objKind + "/" + objId, null, 
				actService, "Post", new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "DeleteFavObject:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteFavObject";
					// The id is sent in parentId as well as in the object itself, so subscribers
					// can match the reply by either.
					result.parentId = parentId;
					result.sendObject = object;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "DeleteFavObject:" + throwable.toString());
		    }
		});
	}
	
	/**
	 * 判断某图片/动态 是否被收藏
	 * 弹出：ResultInfo
	 */
	public void ObjectIsFav(final Object object) {
		String objKind = null,objId = null;
		if (object instanceof DongtaiInfo) {
			objKind = "post";
			objId = ((DongtaiInfo)object).dongTaiId; 
		} else if (object instanceof PhotoInfo) {
			objKind = "photo";
			objId = ((PhotoInfo)object).photoId;
		}
		
		// Builds the same kind/id path as the add and delete methods, under "fav/exist/", and
		// sends it as a GET.
		super.requestData("fav/exist/" + objKind + "/" + objId, null,
				actService, "Get", new JsonHttpResponseHandler() {
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	android.util.Log.i("Server_Hula", "ObjectIsFav:" + response.toString());
		    	try {
					ResultInfo result = new ResultInfo(response);
					result.action = "ObjectIsFav";
					result.sendObject = object;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
		    	android.util.Log.e("Server_Hula", "ObjectIsFav:" + throwable.toString());
		    }
		});
	}
	
}
