/*
 * Sends event and comment requests to the server and reports each outcome on the EventBus, through
 * a single lazily created shared instance. Each public method builds a path, and sometimes a JSON
 * body, then calls BaseInterface.requestData with the "evt" or "comment" service and an anonymous
 * JsonHttpResponseHandler. On success the handler wraps the reply as a ResultInfo tagged with an
 * action string, or as a QueryResult, EventInfo or comment list, and posts it; subscribers tell
 * replies apart by that action or type. Failures are only logged, so nothing is posted and a
 * waiting subscriber hears nothing. Several paths embed the logged-in player's id, which requires
 * PlayerInterface's loginPlayer to be set before the call.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.util.Log;

import cm.cheer.hula.utils.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInterface extends BaseInterface {
	
	/**
	 * Service names passed to requestData. Comment listing and AddComment use "comment"; every
	 * other call here uses "evt".
	 */
	private static final String newEventService = "evt";
	private static final String newCommentService = "comment";
	
	public static int eventPageCount = 10;
    
	/**
	 * volatile makes a fully built instance visible to other threads once getDefault_2 publishes
	 * it.
	 */
	static volatile EventInterface defaultInstance;
	/**
	 * Returns the same instance as getDefault_2, typed as BaseInterface.
	 */
	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	/**
	 * Uses double-checked locking: the unsynchronised check skips the lock once the instance
	 * exists, and the check inside the lock stops two threads racing past the first check from
	 * each creating one.
	 */
	public static EventInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (EventInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventInterface();
				}
			}
		}
		return defaultInstance;
	}
	
	/**
	 * On success, posts a ResultInfo with action "AddEvent" and no content.
	 */
	public void AddEvent(EventInfo event){
		Event(event, false);
	}
	
	/**
	 * On success, posts a ResultInfo with action "UpdateEvent" whose content is the event's id;
	 * event.eventId must be set, since it forms the path.
	 */
	public void UpdateEvent(EventInfo event){
		Event(event, true);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void Event(final EventInfo event, final boolean isUpdate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject contentjson = new JSONObject();
		// A JSONException stops filling the body at that key, but the request below is still sent
		// with the keys already put.
		try {
			contentjson.put("Privacy", event.privacy);
			contentjson.put("EvtName", event.name);
			contentjson.put("OrganizerKind", event.ownerType);
			contentjson.put("OrganizerID", event.ownerId);
			contentjson.put("OrganizerName", event.ownerName);
			contentjson.put("Des", event.desc);
			contentjson.put("IsTeamReg", event.allowTeamInvite);
			contentjson.put("IsMemberInv", event.allowPlayerInvite);
			contentjson.put("EvtKind", event.kind);
			// sdf.format throws on a null startTime; both EventInfo constructors set it, so only a
			// caller clearing it hits this.
			contentjson.put("StartTime", sdf.format(event.startTime));
			contentjson.put("CheckTimeFlag", event.checkTime);
			// Optional keys are left out rather than sent empty; string fields need a length above
			// zero, so the single-space cover EventInfo stores does get sent.
			if(event.endTime != null)
				contentjson.put("EndTime", sdf.format(event.endTime));
			if(event.sportName != null && event.sportName.length() > 0)
				contentjson.put("EvtSport", event.sportName);
			if(event.coverUrl != null && event.coverUrl.length() > 0)
				contentjson.put("Img", event.coverUrl);
			if(event.logoUrl != null && event.logoUrl.length() > 0)
				contentjson.put("Logo", event.logoUrl);
			
			if(event.place != null){
				JSONObject placeJson = new JSONObject();
				// Coordinates are always sent once a place exists, even when zero; EvtID goes in
				// the place object only when the event already has an id, as on update.
				placeJson.put("Lng", event.place.longitude);
				placeJson.put("Lat", event.place.latitue);
				if(event.eventId != null && event.eventId.length() > 0)
					placeJson.put("EvtID", event.eventId);
				if(event.place.placeName != null && event.place.placeName.length() > 0)
					placeJson.put("PlaceName", event.place.placeName);
				if(event.place.address != null && event.place.address.length() > 0)
					placeJson.put("Address", event.place.address);
				if(event.place.houseId != null && event.place.houseId.length() > 0)
					placeJson.put("PropertyID", event.place.houseId);
				
				contentjson.put("Place", placeJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Yields "update/<eventId>" or "add", sent as a POST to the "evt" service.
		super.requestData(isUpdate ? "update/" + event.eventId : "add", contentjson, newEventService, "Post",
			new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.i("Server_Hula", "Event:" + response.toString());

					try {
						ResultInfo result = new ResultInfo(response);
						result.action = isUpdate?"UpdateEvent":"AddEvent";
						if(isUpdate)
							result.content = event.eventId;
						EventBus.getDefault().post(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers,
						String s, Throwable throwable) {
					Log.e("Server_Hula", "Event:" + throwable.toString());
				}

			});
	}

	public void DeleteEvent(final String eventId){
		// Yields "del/<eventId>" with no body; the posted result carries the eventId as content so
		// the subscriber knows which event was removed.
		super.requestData("del/" + eventId, null, newEventService, "Post", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("Server_Hula", "DeleteEvent:" + response.toString());

				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteEvent";
					result.content = eventId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				Log.e("Server_Hula", "DeleteEvent:" + throwable.toString());
			}

		});

	}
	
	//参加签到
	public void SignEvent(final String eventId){
		// Yields "check/<eventId>/<playerId>"; for example, event "e1" and player "p9" give
		// "check/e1/p9". The posted result has action "SignEvent" and content eventId.
		super.requestData("check/" + eventId + "/" + PlayerInterface.getDefault_2().loginPlayer.playerId, null, newEventService, "Post", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("Server_Hula", "SignEvent:" + response.toString());

				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "SignEvent";
					result.content = eventId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				Log.e("Server_Hula", "SignEvent:" + throwable.toString());
			}

		});

	}
	
	public void QueryEvent(JSONObject contentjson, final String type){
		// The caller supplies the whole filter body. Only the JSONArray form of onSuccess is
		// overridden, so a reply shaped as a JSON object posts nothing from this handler.
		super.requestData("list", contentjson, newEventService, "Post", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				LogUtils.i("QueryEvent:" + response.toString());

				try {
					// The type string is passed through into the QueryResult so a subscriber can
					// tell apart different lists that all carry the "queryEvent" action.
					QueryResult result = new QueryResult(response, "queryEvent", "queryEvent", type);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				LogUtils.e("QueryEvent:" + throwable.toString());
			}

		});

	}	
	
	public void DetailEvent(String eventId) {
		// The event id alone is the path, sent as a GET with no body.
		super.requestData(eventId, null,
				newEventService, "Get", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"DetailEvent:" + response.toString());

						try {
							// Posts the EventInfo itself rather than a ResultInfo. Building it may
							// compute a distance from PlayerInterface's user location.
							EventInfo eventInfo = new EventInfo(response);
							EventBus.getDefault().post(eventInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"DetailEvent:" + throwable.toString());
					}

				});
	}
	
	//申请参加赛事
	//type=0暂不参加，1确定参加
	public void ApplyToEvent(final String eventId, int type){
		// Yields "apply/ply/<eventId>/<playerId>/<type>", with type 0 or 1 as the comment above
		// describes; the posted result has no content, so it does not say which event it was.
		super.requestData("apply/ply/" + eventId + "/" + PlayerInterface.getDefault_2().loginPlayer.playerId + "/" + type, null,
				newEventService, "Post", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"ApplyToEvent:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "ApplyToEvent";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"ApplyToEvent:" + throwable.toString());
					}

				});
	}
	
	//邀请队员参加比赛
	public void InvitePlayers(ArrayList<PlayerInfo> playerAry, String eventId){
		// Only player ids are sent, as a JSON string array such as ["p1","p2"]; an empty list
		// sends "[]".
		ArrayList<String> replyAry = new ArrayList<String>();
		for(PlayerInfo player : playerAry){
			replyAry.add(player.playerId);
		}
		JSONArray jsonAry = new JSONArray(replyAry);
		super.requestData("inv/ply/" +  eventId + "/" + PlayerInterface.getDefault_2().loginPlayer.playerId, jsonAry,
				newEventService, "Post", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"InvitePlayers:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "InvitePlayers";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"InvitePlayers:" + throwable.toString());
					}

				});
	}
	
	//邀请响应
	//Type=0拒绝，1接受
	public void AcceptInvite(String inviteId, String eventId, int type){
		// The path carries only the event id and the reply type, for example "reply/ply/e1/1"; the
		// logged-in player's id is not added.
		super.requestData("reply/ply/" +  eventId + "/" + type, null,
				newEventService, "Post", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"AcceptInvite:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "AcceptInvite";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"AcceptInvite:" + throwable.toString());
					}

				});
	}
	
	/**
	 * Sends the chosen team ids as the body of "apply/team/<eventId>/<playerId>/<notify>"; notify
	 * is placed in the path unchanged.
	 */
	public void TeamApply(String eventId, ArrayList<TeamInfo> teamAry, int notify){
		ArrayList<String> replyAry = new ArrayList<String>();
		for(TeamInfo team : teamAry){
			replyAry.add(team.teamId);
		}
		JSONArray jsonAry = new JSONArray(replyAry);
		super.requestData("apply/team/" +  eventId + "/" +  PlayerInterface.getDefault_2().loginPlayer.playerId + "/" + notify, jsonAry,
				newEventService, "Post", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"TeamApply:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "TeamApply";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"TeamApply:" + throwable.toString());
					}

				});
	}
	
	/**
	 * Same body shape as TeamApply, but the path "inv/team/<eventId>/<playerId>" has no notify
	 * part. The posted action is "InviteTeam".
	 */
	public void InviteTeam(ArrayList<TeamInfo> teamAry, String eventId){
		ArrayList<String> replyAry = new ArrayList<String>();
		for(TeamInfo team : teamAry){
			replyAry.add(team.teamId);
		}
		JSONArray jsonAry = new JSONArray(replyAry);
		super.requestData("inv/team/" + eventId + "/" +  PlayerInterface.getDefault_2().loginPlayer.playerId, jsonAry,
				newEventService, "Post", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"InviteTeam:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "InviteTeam";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"InviteTeam:" + throwable.toString());
					}

				});
	}
	
	public void EventCommentList(String pid, int pageSize, int pageIndex){
		// A pageIndex above 0 picks "down/", otherwise "up/"; for example, pid "p1", pageSize 10
		// and pageIndex 0 give "list/up/p1/10/0" on the "comment" service as a GET.
		super.requestData("list/" + (pageIndex > 0 ? "down/":"up/") + pid + "/" + pageSize + "/" + pageIndex, null, newCommentService, "Get",
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				LogUtils.i("EventCommentList=" + response.toString());
				// Posts a bare ArrayList of CommentInfo with no action tag. An element that fails
				// to parse is skipped, and an empty reply still posts an empty list.
				ArrayList<CommentInfo> commentAry = new ArrayList<CommentInfo>();
				
				//解析数组类
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject object = response.getJSONObject(i);
						commentAry.add(new CommentInfo(object));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				EventBus.getDefault().post(commentAry);
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				Log.e("Server_Hula", "EventCommentList:" + throwable.toString());
			}

		});		
	}

	public void AddComment(final String eventId, String content, int scoreLevel, boolean anonymous, boolean postTo, String parentId, ArrayList<PhotoInfo> photos){
		// A null photos list and an empty one both end with no "PicList" key, because the key is
		// only added when at least one photo was serialised.
		JSONArray jsonAry = new JSONArray();
		if(photos != null){
			for(PhotoInfo info : photos){
				JSONObject object = new JSONObject();
				try {
					object.put("PicPath", info.picUrl);
					object.put("PicWidth",Integer.toString(info.width));
					object.put("PicHeight",Integer.toString(info.height));
					jsonAry.put(object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("CommentObjectID", eventId);
			contentjson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			// The score, the flags and the picture sizes are sent as strings, for example
			// scoreLevel 4 as "4" and anonymous as "true", not as JSON numbers or booleans.
			contentjson.put("ScoreLn", Integer.toString(scoreLevel));
			contentjson.put("Txt", content);
			if(parentId != null)//评论的队员的ID
				contentjson.put("ParentID", parentId);
			contentjson.put("IsAnonymous", Boolean.toString(anonymous));
			contentjson.put("IsPost", Boolean.toString(postTo));
			if(jsonAry.length() > 0)
				contentjson.put("PicList", jsonAry);			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The path is the fixed "Evt/add"; the commented-on event travels in the body as
		// "CommentObjectID". The posted result carries the eventId as content.
		super.requestData("Evt/add", contentjson, newCommentService, "Post",
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("Server_Hula",
								"AddComment:" + response.toString());

						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "AddComment";
							result.content = eventId;
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {
						Log.e("Server_Hula",
								"AddComment:" + throwable.toString());
					}

				});		
	}
	
	public void EventMember(String eventId){
		// Posts the raw member JSONArray unparsed in a QueryResult with both action and mainType
		// set to "EventMember"; parsing is left to the subscriber.
		super.requestData("member/list/" + eventId, null, newEventService, "Post",
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.i("Server_Hula",
						"EventMember:" + response.toString());
				
				//成员list
				QueryResult result = new QueryResult();
				result.action = "EventMember";
				result.mainType = "EventMember";
				result.resultAry = response;
				EventBus.getDefault().post(result);
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				Log.e("Server_Hula", "EventMember:" + throwable.toString());
			}

		});		
	}
	
	public void LeaveEvent(final String eventId, String playerId){
		// Yields "member/del/<eventId>/<playerId>" for any given player id, not only the logged-in
		// one. The posted result has action "LeaveEvent" and content eventId.
		super.requestData("member/del/" + eventId + "/" + playerId, null, newEventService, "Post", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("Server_Hula", "DeleteEvent:" + response.toString());

				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "LeaveEvent";
					result.content = eventId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers,
					String s, Throwable throwable) {
				Log.e("Server_Hula", "LeaveEvent:" + throwable.toString());
			}

		});

	}		

}
