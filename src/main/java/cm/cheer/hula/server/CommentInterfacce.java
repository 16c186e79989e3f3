/*
 * Sends house and photo comment operations to the "comment" service through the inherited
 * requestData and never returns results directly. Each call builds a relative path, an optional
 * JSON body and an HTTP method string, then returns at once. The response handler later wraps the
 * reply in a ResultInfo tagged with an action name, or in a QueryResult for lists, and posts it on
 * the default EventBus. Failures are only logged, so subscribers get no event for them. The body's
 * player id comes from PlayerInterface's logged-in player, so most writes need a login first.
 */
package cm.cheer.hula.server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentInterfacce extends BaseInterface {
	
	/**
	 * Service name passed as the third argument to every requestData call in this class.
	 */
	private static final String newCommentService = "comment";
	
	/**
	 * Declared volatile so the unlocked read in getDefault_2 sees a fully built instance once
	 * another thread has published it.
	 */
	static volatile CommentInterfacce defaultInstance;
	
	/**
	 * Returns the same lazily created instance as getDefault_2, typed as BaseInterface;
	 * getDefault_2 gives the concrete type so callers reach the comment methods without a cast.
	 */
	public static BaseInterface getDefault() {
	    return getDefault_2();
	}
	
	public static CommentInterfacce getDefault_2() {
	    // Reads the volatile field once into a local, so the common path after creation takes no
	    // lock.
	    CommentInterfacce localInstance = defaultInstance;
	    if (localInstance == null) {
	        // The monitor is HouseInterface.class, the same one CustomInterface's getter uses, so
	        // first-time creation of either singleton waits for the other.
	        synchronized (HouseInterface.class) {
	            // Re-read under the lock so a thread that waited here does not create a second
	            // instance after another thread already did.
	            localInstance = defaultInstance;
	            if (localInstance == null) {
	                defaultInstance = localInstance = new CommentInterfacce();
	            }
	        }
	    }
	    return localInstance;
	}
	
	/**
	 * 房子点评
	 * @param houseId
	 * @param content
	 * @param level
	 * @param isAnynomous
	 * @param sendPost
	 * @param parentId
	 * @param picAry
	 */
	public void AddComment(final String houseId, String content, int level, boolean isAnynomous, boolean sendPost,String parentId,ArrayList<PhotoInfo> picAry) {
		//照片列表
		JSONArray picJsonAry = new JSONArray();
		// A null photo list is allowed and simply produces no PicList key.
		if(picAry != null){
			for (PhotoInfo picInfo : picAry) {
				JSONObject picJson = new JSONObject();
				try {
					picJson.put("PicPath", picInfo.picUrl);
					// Width and height go out as decimal strings, e.g. a width of 640 becomes
					// "640".
					picJson.put("PicWidth", Integer.toString(picInfo.width));
					picJson.put("PicHeight", Integer.toString(picInfo.height));
					picJsonAry.put(picJson);
				} catch (JSONException e1) {
					// Because picJsonAry.put is the last step in the try, a photo whose fields
					// fail to be set is left out of the array rather than added half-filled.
					e1.printStackTrace();
				}
			}
		}

		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("CommentObjectID", houseId);
			// loginPlayer is dereferenced directly, so this needs a logged-in player or it throws
			// before any request is made.
			contentjson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			// The score is sent as a string, e.g. level 4 becomes "4".
			contentjson.put("ScoreLn", Integer.toString(level));
			contentjson.put("Txt", content);
			// ParentID is left out entirely when parentId is null.
			if(parentId != null)contentjson.put("ParentID", parentId);
			// Both flags are sent as the strings "true" or "false", not JSON booleans.
			contentjson.put("IsAnonymous", Boolean.toString(isAnynomous));
			contentjson.put("IsPost", Boolean.toString(sendPost));
			// PicList is only added when at least one photo entry was built, so a null or empty
			// list sends no key.
			if(picJsonAry.length() > 0)contentjson.put("PicList", picJsonAry);
		} catch (JSONException e1) {
			// A failed put is only printed; the request below is still sent with whatever keys
			// were already set.
			e1.printStackTrace();
		}
		// Arguments are the relative path, body, service name, method string and the handler whose
		// callbacks run after this method has returned.
		super.requestData("property/add", contentjson, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "AddComment:" + response.toString());
				try {
					// If ResultInfo cannot parse the reply, the exception is printed and no event
					// is posted.
					ResultInfo addHouseInterfaceReturn = new ResultInfo(response);
					addHouseInterfaceReturn.action = "AddComment";
					// content carries the house id so a subscriber can tell which house the result
					// belongs to; houseId is final so the handler can capture it.
					addHouseInterfaceReturn.content = houseId;
					EventBus.getDefault().post(addHouseInterfaceReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "AddComment:" + throwable.toString());
			}
		});
	}
	/**
	 * 更新房子点评
	 * @param commentInfo
	 */
	public void UpdateComment(CommentInfo commentInfo) {

		// The update body carries only object id, player, score, text and anonymity; parent, post
		// flag and photos are not sent.
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("CommentObjectID", commentInfo.houseId);
			contentjson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			contentjson.put("ScoreLn", Integer.toString(commentInfo.level));
			contentjson.put("Txt", commentInfo.content);
			contentjson.put("IsAnonymous", Boolean.toString(commentInfo.isAnonymous));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The comment id becomes the last path segment, e.g. id "42" gives "property/update/42".
		super.requestData("property/update/"+commentInfo.commentId, contentjson, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "UpdateComment:" + response.toString());
				try {
					ResultInfo addHouseInterfaceReturn = new ResultInfo(response);
					addHouseInterfaceReturn.action = "UpdateComment";
					// Unlike AddComment, content is not set, so subscribers identify this result
					// only by its action.
					EventBus.getDefault().post(addHouseInterfaceReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "UpdateComment:" + throwable.toString());
			}
		});
	}
	/**
	 * 删除房子点评
	 * @param commentId
	 */
	public void DeleteComment(String commentId) {

		// No body is sent; the comment id travels only in the path.
		super.requestData("property/del/"+commentId, null, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "DeleteComment:" + response.toString());
				try {
					ResultInfo addHouseInterfaceReturn = new ResultInfo(response);
					addHouseInterfaceReturn.action = "DeleteComment";
					EventBus.getDefault().post(addHouseInterfaceReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "DeleteComment:" + throwable.toString());
			}
		});
	}
	/**
	 * 房子点评列表
	 * @param houseId
	 * @param pageSize
	 * @param fromId
	 */
	public void HouseCommentList(final String houseId,int pageSize,int fromId) {
		// fromId picks the direction: houseId "h1", pageSize 20 and fromId 0 give
		// "list/up/h1/20/0", while fromId 57 gives "list/down/h1/20/57".
		super.requestData("list/"+(fromId>0?"down/":"up/")+houseId+"/"+pageSize+"/"+fromId, null, newCommentService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
				Log.i("Server_Hula", "HouseCommentList:" + response.toString());
				try {
					// The list result is tagged "queryComment" with sub-kind "HouseCommentList"
					// and carries the house id for subscribers to match.
					QueryResult queryPhotoInterfaceReturn = new QueryResult(response,"queryComment","HouseCommentList",houseId);
					EventBus.getDefault().post(queryPhotoInterfaceReturn);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "CommentList:" + throwable.toString());
			}
		});
	}
	/**
	 * 判断房子是否能点评
	 * @param houseId
	 * @param playerId
	 */
	public void CanComment(final String playerId,final String houseId) {
		// Only the house id goes into the path; the request is a GET with no body.
		super.requestData("can/"+houseId, null,newCommentService,"Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "CanComment:" + response.toString());
				try {
					ResultInfo comResultInfo = new ResultInfo(response);
					comResultInfo.action = "CanComment";
					// The house id is attached so the yes/no result can be matched to the house
					// that was asked about.
					comResultInfo.content = houseId;
					EventBus.getDefault().post(comResultInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "CanComment:" + throwable.toString());
			}
		});
	}
	
	/**
	 * 房子照片点评
	 * @param photoId
	 * @param content
	 */
	public void AddPhotoComment(String photoId, String content) {


		// A photo comment body has only the object id, player and text, with no score, anonymity
		// or photo list.
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("CommentObjectID", photoId);
			contentjson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			contentjson.put("Txt", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		super.requestData("photo/add", contentjson, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "AddPhotoComment:" + response.toString());
				try {
					ResultInfo modifyPictureReturn = new ResultInfo(response);
					modifyPictureReturn.action = "AddPhotoComment";
					EventBus.getDefault().post(modifyPictureReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "AddPhotoComment:" + throwable.toString());
			}
		});
	}
	/**
	 * 更新房子照片点评
	 * @param commentInfo
	 */
	public void UpdatePhotoComment(CommentInfo commentInfo) {

		// Same three keys as AddPhotoComment; the comment id is carried in the path instead of the
		// body.
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("CommentObjectID", commentInfo.houseId);
			contentjson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			contentjson.put("Txt", commentInfo.content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		super.requestData("Photo/Update/"+commentInfo.commentId, contentjson, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "UpdatePhotoComment:" + response.toString());
				try {
					ResultInfo modifyPictureReturn = new ResultInfo(response);
					modifyPictureReturn.action = "UpdatePhotoComment";
					EventBus.getDefault().post(modifyPictureReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "UpdatePhotoComment:" + throwable.toString());
			}
		});
	}
    /**
     * 删除房子照片点评
     * @param commentId
     */
	public void DeletePhotoComment(String commentId) {
		// No body; the photo comment id is the only parameter and goes in the path.
		super.requestData("photo/del/"+commentId, null, newCommentService,"Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("Server_Hula", "DeletePhotoComment:" + response.toString());
				try {
					ResultInfo addHouseInterfaceReturn = new ResultInfo(response);
					addHouseInterfaceReturn.action = "DeletePhotoComment";
					EventBus.getDefault().post(addHouseInterfaceReturn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "DeletePhotoComment:" + throwable.toString());
			}
		});
	}
	/**
	 * 房子照片点评列表
	 * @param photoId
	 * @param minId
	 * @param pageCount
	 */
	public void PhotoCommentList(String photoId,String minId,int pageCount) {
		// Always the "list/up/" form, sent as a POST: photo "p9", minId "120" and pageCount 10
		// give "list/up/p9/10/120".
		super.requestData("list/up/"+photoId+"/"+pageCount+"/"+minId, null, newCommentService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
				Log.i("Server_Hula", "PhotoCommentList:" + response.toString());
				try {
					// Tagged "PhotoCommentList" so subscribers can tell it apart from the
					// earlier-page query, which returns the same QueryResult kind.
					QueryResult queryPhotoInterfaceReturn = new QueryResult(response,"queryComment","PhotoCommentList",photoId);
					EventBus.getDefault().post(queryPhotoInterfaceReturn);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "PhotoCommentList:" + throwable.toString());
			}
		});
	}
	/**
	 * 房子照片点评之前列表
	 * @param photoId
	 * @param minId
	 * @param pageCount
	 */
	public void PhotoEarlierCommentList(String photoId,String minId,int pageCount) {
		// Same path shape as PhotoCommentList but with "list/down/", and its result is tagged
		// "PhotoEarlierCommentList".
		super.requestData("list/down/"+photoId+"/"+pageCount+"/"+minId, null, newCommentService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
				Log.i("Server_Hula", "PhotoEarlierCommentList:" + response.toString());
				try {
					QueryResult queryPhotoInterfaceReturn = new QueryResult(response,"queryComment","PhotoEarlierCommentList",photoId);
					EventBus.getDefault().post(queryPhotoInterfaceReturn);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "PhotoEarlierCommentList:" + throwable.toString());
			}
		});
	}
}
