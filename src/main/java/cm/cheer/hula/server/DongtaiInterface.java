/*
 * Builds requests for the "post" service and passes each one to BaseInterface.requestData; every
 * reply comes back asynchronously through EventBus instead of a return value. PostDongtai and
 * DeleteDongtai choose a path segment from the runtime type of DongtaiInfo.content and from its
 * type string, and PostDongtai also assembles a nested JSON body; the other methods mostly join
 * ids and paging numbers into a path. Successful replies become ResultInfo, QueryResult,
 * DongtaiInfo or arrays, tagged with action or identify strings that subscribers use to tell them
 * apart. Calls share one lazily created singleton and read the login player id from
 * PlayerInterface, and the two home-feed methods also write to and read from a DBManager cache.
 */
package cm.cheer.hula.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ParseException;
import android.util.Log;

import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.utils.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three SimpleDateFormat instances below use the device's default locale, and this annotation
 * keeps lint from flagging that.
 */
@SuppressLint("SimpleDateFormat")
public class DongtaiInterface extends BaseInterface {
	/**
	 * Every requestData call in this class passes this value as the service name, so all paths
	 * built below are relative to it.
	 */
	private static final String newDongtaiService = "post";
	/**
	 * Declared volatile so the double-checked creation in getDefault_2 cannot publish a partly
	 * constructed instance to another thread.
	 */
	static volatile DongtaiInterface defaultInstance;
	public static final int dongtaiPageCount = 5;
	/**
	 * The newest-page methods put this tag in QueryResult.identify, so a subscriber can tell a
	 * newest page from an earlier page.
	 */
	public static final String queryNewest = "newestDongtai";
	/**
	 * The earlier-page method puts this tag in QueryResult.identify, the counterpart of
	 * queryNewest.
	 */
	public static final String queryEariler = "earlerDongtai";

	/**
	 * Returns the same singleton as getDefault_2, only typed as the base class.
	 */
	public static BaseInterface getDefault() {
		return getDefault_2();
	}

	/**
	 * Lazily creates the single instance, locking only on first use; after that every call returns
	 * the cached object without synchronizing.
	 */
	public static DongtaiInterface getDefault_2() {
		if (defaultInstance == null) {
			synchronized (HouseInterface.class) {
				if (defaultInstance == null) {
					defaultInstance = new DongtaiInterface();
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * Builds the path from a type segment and a suffix, then builds a body that wraps the
	 * type-specific fields in PostContentModel next to shared fields such as PlyID and DoWith.
	 * Within each content branch a later match overrides an earlier one: a DongtaiContent with
	 * pictures, a forward and type TeamPost ends with action "team/", though PicList and OrgPostID
	 * are still in the body. On success it posts a ResultInfo whose action is PostDongtai or
	 * PostComment and whose sendObject is the given info.
	 */
	public void PostDongtai(final DongtaiInfo info, boolean isUpdate) {
		// A plain text post keeps this segment; any branch below that matches replaces it.
		String action = "word/";
		JSONObject datajson = new JSONObject();
		try {
			// Only one of these instanceof branches runs. If content matches none, datajson stays
			// empty and the path keeps "word/".
			if (info.content instanceof DongtaiContent) {
				DongtaiContent content = (DongtaiContent) info.content;

				if (content.textContent != null) {
					datajson.put("WordContent", content.textContent);
				}

				// pictureAry is read without a null check, so a DongtaiContent must carry a list,
				// possibly empty; a non-empty list switches the segment to "pic/".
				if (content.pictureAry.size() > 0) {
					action = "pic/";
					JSONArray picJsonAry = new JSONArray();
					for (PhotoInfo photo : content.pictureAry) {
						JSONObject picJson = new JSONObject();
						try {
							// Width and height go out as decimal strings, such as 640 becoming
							// "640". If building one entry fails, only that entry is left out of
							// the array.
							picJson.put("PicPath", photo.picUrl);
							picJson.put("PicWidth", Integer.toString(photo.width));
							picJson.put("PicHeight", Integer.toString(photo.height));

							picJsonAry.put(picJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					datajson.put("PicList", picJsonAry);
				}

				// A repost wins over the picture segment because it is checked later. The forward
				// id must be non-null once forwardInfo is set, since length() is called on it.
				if (info.forwardInfo != null && info.forwardInfo.dongTaiId.length() > 0) {
					action = "repost/";
					datajson.put("OrgPostID", info.forwardInfo.dongTaiId);
				}

				// These are separate ifs, but a type string equals at most one of the literals, so
				// at most one segment is chosen. Each branch dereferences its own content field
				// (house, team, event, talk or brand), which must then be non-null.
				if (info.type != null) {
					if (info.type.equals("PropertyPost")) {
						action = "property/";
						// PropertyPost also puts PlyID inside the content model, in addition to
						// the top-level PlyID added to the envelope below.
						datajson.put("PropertyID", content.house.houseId);
						if (content.house.logoUrl != null) {
							datajson.put("Logo", content.house.logoUrl);
						}
						datajson.put("PropertyName", content.house.houseName);
						datajson.put("PlyID", info.player.playerId);
					}
					if (info.type.equals("PropertyRepost")) {
						action = "propertyre/";
						datajson.put("PropertyID", content.house.houseId);
					}
					if (info.type.equals("TeamPost")) {
						action = "team/";
						datajson.put("TeamID", content.team.teamId);
					}
					if (info.type.equals("EvtPost")) {
						action = "evt/";
						datajson.put("EvtID", content.event.eventId);
					}
					if (info.type.equals("TalkPost")) {
						action = "topicreply/";
						datajson.put("TopicId", content.talk.talkId);
					}

					if (info.type.equals("BrandPost")) {
						action = "lg/";
						datajson.put("LgId", content.brand.LgId);
					}
				}

				// Reply targets are added as PostRelObjects only when the list exists and is not
				// empty; otherwise the key is left out.
				if (content.replyAry != null) {
					if (content.replyAry.size() > 0) {
						JSONArray replyJsonAry = new JSONArray();
						for (ReplyInfo replyInfo : content.replyAry) {
							JSONObject replyJson = new JSONObject();
							try {
								replyJson.put("ObjectId", replyInfo.objectId);
								replyJson.put("ObjectName", replyInfo.objectName);
								replyJson.put("ObjectType", replyInfo.objectType);
								replyJson.put("RelType", replyInfo.replyType);
								replyJsonAry.put(replyJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							datajson.put("PostRelObjects", replyJsonAry);
						}
					}
				}

			} else if (info.content instanceof SignInfo) {
				// A check-in sends its text only when present. Coordinates go as strings from
				// Double.toString, so 31.5 becomes "31.5".
				action = "check/";
				SignInfo content = (SignInfo) info.content;
				if (content.content != null) {
					datajson.put("Txt", content.content);
				}

				datajson.put("PropertyID", content.houseId);
				datajson.put("PropertyName", content.houseName);
				datajson.put("Logo", content.houseLogo);
				datajson.put("Address", content.address);
				datajson.put("Lng", Double.toString(content.longtitude));
				datajson.put("Lat", Double.toString(content.latitude));
			} else if (info.content instanceof InviteInfo) {
				action = "plycall/";
				InviteInfo content = (InviteInfo) info.content;

				datajson.put("FavName", content.sportName);

				// The pattern keeps minutes and drops seconds, so any two times within the same
				// minute send the same ActDateTime.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				datajson.put("ActDateTime", dateFormat.format(content.time));
				datajson.put("ActAddress", content.address);
				datajson.put("ActAddressName", content.houseName);
				datajson.put("ActAddressID", content.houseId);

				datajson.put("CostInf", content.costDesc);
				if (content.gender != null) {
					datajson.put("Gender", content.gender);
				}
				if (content.extraDesc != null) {
					datajson.put("Remark", content.extraDesc);
				}

				datajson.put("ActLng", Double.toString(content.longtitude));
				datajson.put("ActLat", Double.toString(content.latitude));
			} else if (info.content instanceof CallHouseInfo) {
				// A venue call sends the sport, start time, duration and the player's own
				// location, taken from the location object's getters.
				action = "plcall/";
				CallHouseInfo content = (CallHouseInfo) info.content;
				datajson.put("FavName", content.sportName);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				datajson.put("ActDateTime", dateFormat.format(content.startTime));

				// duration is a boxed number and must be non-null; a value of 1.5 is sent as
				// "1.5".
				datajson.put("ActTimeLength", Double.toString(content.duration.doubleValue()));
				datajson.put("PlyAddress", content.address);

				datajson.put("PlyLng", Double.toString(content.location.getLongitude()));
				datajson.put("PlyLat", Double.toString(content.location.getLatitude()));
			} else if (info.content instanceof CountScore) {
				// The score segment holds its own slash and different casing, and the suffix
				// chosen near the end of the method completes it.
				action = "Post/Score/";

				// info.type is dereferenced without a null check in this branch, so score posts
				// must set a type. ScorePutPost sends only the original post id, and the envelope
				// step then leaves out ParentPostID for it.
				if (info.type.equals("ScorePutPost")) {
					datajson.put("OrgPostId", info.parentId);
				} else {
					CountScore score = (CountScore) info.content;
					datajson.put("SportName", score.sportName);
					datajson.put("LPlyID", score.leftPlayerId);
					datajson.put("LPlyPic", score.leftPlayerHead);
					datajson.put("LPlyViewName", score.leftPlayerName);
					datajson.put("LScore", Integer.toString(score.leftScore));

					datajson.put("RPlyID", score.rightPlayerId);
					datajson.put("RPlyPic", score.rightPlayerHead);
					datajson.put("RPlyViewName", score.rightPlayerName);
					datajson.put("RScore", Integer.toString(score.rightScore));

					datajson.put("SPlyId", score.countPlayerId);

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					datajson.put("ScoreTime", dateFormat.format(score.scoreTime));

					// houseId must be non-null; an empty string leaves out all three venue fields.
					if (score.houseId.length() > 0) {
						datajson.put("PropertId", score.houseId);
						datajson.put("PropertyName", score.houseName);
						datajson.put("ScoreAddress", score.houseAddress);
					}

					// roundAry is an array, not a list, so length is used; each round's numbers go
					// out as strings.
					if (score.roundAry.length > 0) {
						JSONArray roundJsonAry = new JSONArray();
						for (RoundScore round : score.roundAry) {
							JSONObject roundJson = new JSONObject();
							try {
								roundJson.put("InningNum", Integer.toString(round.orderNum));
								roundJson.put("LScoure", Integer.toString(round.leftScore));
								roundJson.put("RScore", Integer.toString(round.rightScore));
								roundJson.put("TimeLength", Integer.toString(round.timeLength));
								roundJsonAry.put(roundJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						datajson.put("ContentDetails", roundJsonAry);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The envelope holds the content model and the fields shared by every post type.
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("PostContentModel", datajson);

			// ParentPostID is sent for comments and replies, but not for ScorePutPost, which
			// already sent the same id as OrgPostId inside the model.
			if (info.parentId != null && info.parentId.length() > 0) {
				if (!(info.type != null && info.type.equals("ScorePutPost"))) {
					contentjson.put("ParentPostID", info.parentId);
				}
			}

			// player and its playerId must be non-null here; an empty id leaves PlyID out.
			if (info.player.playerId.length() > 0) {
				contentjson.put("PlyID", info.player.playerId);
			}
			if (info.address != null && info.address.length() > 0) {
				contentjson.put("Address", info.address);
			}

			if (info.client != null && info.client.length() > 0) {
				contentjson.put("ClientSource", info.client);
			}

			if (info.openType != null && info.openType.length() > 0) {
				contentjson.put("PrivacyCode", info.openType);
			}

			// Companions go into DoWith with their id, picture and the display name that
			// propName() returns.
			if (info.togetherAry != null && info.togetherAry.size() > 0) {
				JSONArray playerJsonAry = new JSONArray();
				for (PlayerInfo player : info.togetherAry) {
					JSONObject playerJson = new JSONObject();
					try {
						playerJson.put("PlyID", player.playerId);
						playerJson.put("PlyPic", player.headUrl);
						playerJson.put("ViewName", player.propName());
						playerJsonAry.put(playerJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				contentjson.put("DoWith", playerJsonAry);
			}

			// The venue goes out as an object holding only its id and name.
			if (info.playHouse != null) {
				JSONObject houseJson = new JSONObject();
				try {
					houseJson.put("AddressID", info.playHouse.houseId);
					houseJson.put("AddressName", info.playHouse.houseName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				contentjson.put("DoWhere", houseJson);
			}

			if (info.playSport != null) {
				contentjson.put("DoWhat", info.playSport.sportName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The suffix completes the path. Updating post "abc" as a picture post gives
		// "pic/update/abc"; a new ScoreCfmPost gives "Post/Score/Add/1", a new ScorePutPost gives
		// "Post/Score/Put/Add", and a new text post gives "word/add".
		if (isUpdate) {
			action += "update/" + info.dongTaiId;
		} else {
			if (info.type != null && info.type.equals("ScoreCfmPost")) {
				action += "Add/1";
			} else {
				if (info.type != null && info.type.equals("ScorePutPost")) {
					action += "Put/Add";
				} else {
					action += "add";
				}
			}
		}

		LogUtils.i("contentjson=" + contentjson.toString());

		// The body is the envelope built above, sent with method "Post".
		super.requestData(action, contentjson, newDongtaiService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "PostDongtai:" + response.toString());
				try {
					ResultInfo result = new ResultInfo(response);
					// an all-zero parent id means the post has no parent
					if (info.parentId == null || info.parentId.length() == 0 || info.parentId.equals("00000000-0000-0000-0000-000000000000")) {
						result.action = "PostDongtai";

						// For a repost, parentId carries the forwarded post's id so subscribers
						// can update that post.
						if (info.forwardInfo != null) {
							result.parentId = info.forwardInfo.dongTaiId;
						}
					} else {
						result.action = "PostComment";

						// A comment result carries the parent id both in content and in parentId.
						result.content = info.parentId;
						result.parentId = info.parentId;
					}

					// Attaches the local DongtaiInfo so a subscriber can match the reply to the
					// post it sent.
					result.sendObject = info;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "PostDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * Builds "<kind>/del/<id>" with a smaller set of kinds than PostDongtai and sends no body.
	 * Team post "42" gives "team/del/42". A DongtaiContent whose type is set but is not one of the
	 * three listed falls back to "word/del".
	 */
	public void DeleteDongtai(final DongtaiInfo info) {
		String action = "word/del";
		if (info.content instanceof DongtaiContent) {
			DongtaiContent content = (DongtaiContent) info.content;

			if (info.type != null) {
				if (info.type.equals("PropertyPost")) {
					action = "property/del";
				} else if (info.type.equals("PropertyRepost")) {
					action = "propertyre/del";
				} else if (info.type.equals("TeamPost")) {
					action = "team/del";
				}
			} else {
				// Pictures and forwards are consulted only when type is null; a typed post never
				// chooses "pic/del" or "repost/del".
				if (content.pictureAry != null && content.pictureAry.size() > 0) {
					action = "pic/del";
				} else {
					if (info.forwardInfo != null) {
						if (info.forwardInfo.dongTaiId.length() > 0) {
							action = "repost/del";
						}
					}
				}
			}
		} else if (info.content instanceof SignInfo) {
			action = "check/del";
		} else if (info.content instanceof InviteInfo) {
			action = "plycall/del";
		} else if (info.content instanceof CallHouseInfo) {
			action = "plcall/del";
		}

		// Every kind, including the default, ends with the post id after a slash.
		action += "/" + info.dongTaiId;

		super.requestData(action, null, newDongtaiService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "DeleteDongtai:" + response.toString());
				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteDongtai";
					// parentId carries the deleted post's id so subscribers can remove it from
					// their lists.
					result.parentId = info.dongTaiId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "DeleteDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * The post id alone is the path under the service. Success posts a parsed DongtaiInfo rather
	 * than a ResultInfo; a parse failure goes to printException and nothing is posted.
	 */
	public void DetailDongtai(String dongtaiId) {
		super.requestData(dongtaiId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "DetailDongtai:" + response.toString());
				try {
					DongtaiInfo dongtai = new DongtaiInfo(response);
					EventBus.getDefault().post(dongtai);
				} catch (JSONException e) {
					e.printStackTrace();
					printException("parse detail dongtai", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "DetailDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * The path order is post id, player id, venue id and then status; the status string is passed
	 * through unchanged.
	 */
	public void AcceptCallHouse(String dongtaiId, String status, String houseId, String playerId) {
		super.requestData("plcall/status/update/" + dongtaiId + "/" + playerId + "/" + houseId + "/" + status, null, newDongtaiService, "Post",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.i("Server_Hula", "AcceptCallHouse:" + response.toString());
						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "AcceptCallHouse";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
						Log.e("Server_Hula", "AcceptCallHouse:" + throwable.toString());
					}
				});
	}

	public void AcceptInvite(String dongtaiId, String status) {
		// The responding player is always the logged-in player, taken from PlayerInterface when
		// the path is built.
		super.requestData("plycall/status/update/" + dongtaiId + "/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + status, null,
				newDongtaiService, "Post", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.i("Server_Hula", "AcceptInvite:" + response.toString());
						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "AcceptInvite";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
						Log.e("Server_Hula", "AcceptInvite:" + throwable.toString());
					}
				});
	}

	/**
	 * Posts a PlayerInfo array as long as the reply, and posts it even when the reply is empty; an
	 * element that fails to parse stays null in its slot.
	 */
	public void GetAcceptPlayers(final String dongtaiId) {
		super.requestData("plycall/ply/" + dongtaiId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetAcceptPlayers:" + response.toString());
				PlayerInfo[] playerAry = new PlayerInfo[response.length()];
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject object = response.getJSONObject(i);
						playerAry[i] = new PlayerInfo(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				EventBus.getDefault().post(playerAry);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "GetAcceptPlayers:" + throwable.toString());
			}
		});
	}

	/**
	 * Sends the fixed status PlyAccept for the chosen player on the invite, using the same update
	 * path as AcceptInvite.
	 */
	public void AcceptAgreePlayer(String dongtaiId, String playerId) {
		super.requestData("plycall/status/update/" + dongtaiId + "/" + playerId + "/PlyAccept", null, newDongtaiService, "Post",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.i("Server_Hula", "AcceptAgreePlayer:" + response.toString());
						try {
							ResultInfo result = new ResultInfo(response);
							result.action = "AcceptAgreePlayer";
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
						Log.e("Server_Hula", "AcceptAgreePlayer:" + throwable.toString());
					}
				});
	}

	/**
	 * Each house also gets playerId from the reply's ToPlyID. As with players, a row that fails to
	 * parse leaves a null slot, and the array is posted anyway.
	 */
	public void GetAcceptHouses(final String dongtaiId, Double longtitude, Double latitude) {
		super.requestData("plcall/site/" + dongtaiId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "GetAcceptHouses:" + response.toString());
				HouseInfo[] houseAry = new HouseInfo[response.length()];
				for (int i = 0; i < response.length(); i++) {
					try {
						JSONObject object = response.getJSONObject(i);
						HouseInfo house = new HouseInfo(object);
						house.playerId = JsonParse.jsonStringValue(object, "ToPlyID");
						houseAry[i] = house;
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				EventBus.getDefault().post(houseAry);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "GetAcceptHouses:" + throwable.toString());
			}
		});
	}

	/**
	 * The body is the status model wrapped under "model", with the logged-in player confirming as
	 * ToPlyID; the post id also appears in the path.
	 */
	public void ConfirmScore(final String dongtaiId) {
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("PostID", dongtaiId);
			contentjson.put("ToPlyID", PlayerInterface.getDefault_2().getLoginPlayerId());
			contentjson.put("Status", "ToPlyAccept");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try {
			json.put("model", contentjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.requestData("Post/Score/Status/Update/" + dongtaiId, json, newDongtaiService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "ConfirmScore:" + response.toString());
				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "ConfirmScore";
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "ConfirmScore:" + throwable.toString());
			}
		});
	}
	
	/**
	 * With readFromDB set, cached posts are posted first, and only when the cache returns any; the
	 * network request runs in every case. Subscribers to queryNewest may therefore get two
	 * results, the cache first and the server page later.
	 */
	public void GetNewestDongtai(final Context context, int fromId, int pageCount, boolean readFromDB) {
		if (readFromDB) {
			Log.i("erpang", "走了readFromDB");
			DBManager db = new DBManager(context);
			ArrayList<DongtaiInfo> dongtaiAry = db.getPost(fromId, pageCount);
			if (dongtaiAry.size() > 0) {
				QueryResult result = new QueryResult("queryDongtai", dongtaiAry);
				result.action = "GetNewestDongtai";
				result.identify = DongtaiInterface.queryNewest;
				EventBus.getDefault().post(result);
			}
		}

		String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
		// Feed paths follow "list/<direction>/<playerId>/<pageCount>/<fromId>"; pageCount 5 from
		// id 120 gives "list/up/<id>/5/120".
		super.requestData("list/up/" + playerId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.i("GetNewestDongtai:" + response.toString());
				// The reply is written to the local cache before the event is posted, so later
				// cache reads include this page.
				DBManager db = new DBManager(context);
				db.insertPost(response);
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "GetNewestDongtai", DongtaiInterface.queryNewest);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "GetNewestDongtai:" + throwable.toString());
				LogUtils.e("GetNewestDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * Offline, this reads only the cache and posts the result even when it is empty. Online, it
	 * skips the cache and fetches "list/down/...", then caches the reply as GetNewestDongtai does.
	 */
	public void GetEarlierDongtai(final Context context, int fromId, int pageCount) {
		if (!HulaUtil.networkIsConnect(context)) {
			DBManager db = new DBManager(context);
			ArrayList<DongtaiInfo> dongtaiAry = db.getPost(fromId, pageCount);
			QueryResult result = new QueryResult("queryDongtai", dongtaiAry);
			result.action = "GetEarlierDongtai";
			result.identify = DongtaiInterface.queryEariler;
			EventBus.getDefault().post(result);
		} else {
			String playerId = PlayerInterface.getDefault_2().getLoginPlayerId();
			super.requestData("list/down/" + playerId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
							LogUtils.i("GetEarlierDongtai:" + response.toString());
							DBManager db = new DBManager(context);
							db.insertPost(response);
							try {
								QueryResult result = new QueryResult(response, "queryDongtai", "GetEarlierDongtai",
										DongtaiInterface.queryEariler);
								EventBus.getDefault().post(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
							Log.e("Server_Hula", "GetEarlierDongtai:" + throwable.toString());
						}
					});
		}

	}

	/**
	 * A player's newest posts are not cached. identify carries the player id so that several open
	 * profile pages can each take their own results.
	 */
	public void PlayerDongtaiList(final String playerId, int fromId, int pageCount) {
		super.requestData("list/ply/up/" + playerId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "PlayerDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "PlayerDongtaiList", playerId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "PlayerDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * This is the "down" (earlier) counterpart of PlayerDongtaiList; it differs only in the path
	 * direction and the action name.
	 */
	public void PlayerEarilerDongtaiList(final String playerId, int fromId, int pageCount) {
		super.requestData("list/ply/down/" + playerId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "PlayerEarilerDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "PlayerEarilerDongtaiList", playerId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "PlayerEarilerDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * A venue's newest posts use the "site" scope, and identify carries the venue id.
	 */
	public void HouseDongtaiList(final String houseId, int fromId, int pageCount) {
		super.requestData("list/site/up/" + houseId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "HouseDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "HouseDongtaiList", houseId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "HouseDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * Earlier posts for a venue use the "site/down" path; identify again carries the venue id.
	 */
	public void HouseEarilerDongtai(final String houseId, int fromId, int pageCount) {
		super.requestData("list/site/down/" + houseId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "HouseEarilerDongtai:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "HouseEarilerDongtai", houseId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "HouseEarilerDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * A team's newest posts, tagged with the team id so a team page can filter its events.
	 */
	public void TeamDongtaiList(final String teamId, int fromId, int pageCount) {
		super.requestData("list/team/up/" + teamId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "TeamDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "TeamDongtaiList", teamId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "TeamDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * Earlier team posts, the "down" counterpart of TeamDongtaiList.
	 */
	public void TeamEarilerDongtai(final String teamId, int fromId, int pageCount) {
		super.requestData("list/team/down/" + teamId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "TeamEarilerDongtai:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "TeamEarilerDongtai", teamId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "TeamEarilerDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * An event's newest posts use the "evt" scope, and identify is the event id.
	 */
	public void EventDongtaiList(final String eventId, int fromId, int pageCount) {
		super.requestData("list/evt/up/" + eventId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "EventDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "EventDongtaiList", eventId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "EventDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * Earlier posts for an event use the "evt/down" path.
	 */
	public void EventEarilerDongtai(final String eventId, int fromId, int pageCount) {
		super.requestData("list/evt/down/" + eventId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.i("Server_Hula", "EventEarilerDongtai:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "EventEarilerDongtai", eventId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "EventEarilerDongtai:" + throwable.toString());
			}
		});
	}

	/**
	 * A topic's newest posts use the "topic" scope, and identify is the topic id.
	 */
	public void TalkDongtaiList(final String talkId, int fromId, int pageCount) {
		super.requestData("list/topic/up/" + talkId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.i("TalkDongtaiList:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "TalkDongtaiList", talkId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "TalkDongtaiList:" + throwable.toString());
			}
		});
	}

	/**
	 * Earlier topic posts; a failure here is logged only through LogUtils.
	 */
	public void TalkEarilerDongtai(final String talkId, int fromId, int pageCount) {
		super.requestData("list/topic/down/" + talkId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				LogUtils.i("TalkEarilerDongtai:" + response.toString());
				try {
					QueryResult result = new QueryResult(response, "queryDongtai", "TalkEarilerDongtai", talkId);
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				LogUtils.e("TalkEarilerDongtai:" + throwable.toString());
			}
		});
	}
	
	/**
	 * The "lg" scope with the given lgId, the same id PostDongtai sends as LgId for BrandPost.
	 */
	public void BrandDongtaiList(final String lgId, int fromId, int pageCount) {
        super.requestData("list/lg/up/" + lgId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtils.i("BrandDongtaiList:" + response.toString());
                try {
                    QueryResult result = new QueryResult(response, "queryDongtai", "BrandDongtaiList", lgId);
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                Log.e("Server_Hula", "BrandDongtaiList:" + throwable.toString());
            }
        });
    }

    /**
     * The earlier page for the "lg" scope, tagged with the same lgId.
     */
    public void BrandEarilerDongtai(final String lgId, int fromId,
            int pageCount) {
        super.requestData("list/lg/down/" + lgId + "/" + pageCount + "/" + fromId, null, newDongtaiService, "Get", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                LogUtils.i("BrandEarilerDongtai:" + response.toString());
                try {
                    QueryResult result = new QueryResult(response, "queryDongtai", "BrandEarilerDongtai", lgId);
                    EventBus.getDefault().post(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
                LogUtils.e("BrandEarilerDongtai:" + throwable.toString());
            }
        });
    }

	/**
	 * Takes pageCount before fromId, the reverse of every other list method here, though the path
	 * still puts pageCount first. The list belongs to the logged-in player.
	 */
	public void NewestCollectList(int pageCount, int fromId) {
		super.requestData("list/fav/up/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + pageCount + "/" + fromId, null, newDongtaiService,
				"Get", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						Log.i("Server_Hula", "NewestCollectList:" + response.toString());
						try {
							// The fixed identify "collectDongtai" tells the newest page of this
							// list apart from the earlier page tagged "collectEarlierDongtai".
							QueryResult result = new QueryResult(response, "queryDongtai", "NewestCollectList", "collectDongtai");
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
						Log.e("Server_Hula", "NewestCollectList:" + throwable.toString());
					}
				});
	}

	/**
	 * Earlier page of the logged-in player's list; fromId is the first parameter again, as in the
	 * other list methods.
	 */
	public void EarilerCollectList(int fromId, int pageCount) {
		super.requestData("list/fav/down/" + PlayerInterface.getDefault_2().getLoginPlayerId() + "/" + pageCount + "/" + fromId, null,
				newDongtaiService, "Get", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						Log.i("Server_Hula", "EarilerCollectList:" + response.toString());
						try {
							QueryResult result = new QueryResult(response, "queryDongtai", "EarilerCollectList",
									"collectEarlierDongtai");
							EventBus.getDefault().post(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
						Log.e("Server_Hula", "EarilerCollectList:" + throwable.toString());
					}
				});
	}

	/**
	 * Sends the post id as ParentPostID together with the given player id. On success the result's
	 * parentId is the post id, so subscribers can mark that post.
	 */
	public void AddFavorite(String playerId, final String parentId) {
		JSONObject contentjson = new JSONObject();
		try {
			contentjson.put("ParentPostID", parentId);
			contentjson.put("PlyID", playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.requestData("fav/add", contentjson, newDongtaiService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "AddFavorite:" + response.toString());
				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "AddFavorite";
					result.parentId = parentId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "AddFavorite:" + throwable.toString());
			}
		});
	}

	/**
	 * The path and the result's parentId both use dongtaiId, so subscribers match the reply by
	 * post id.
	 */
	public void DeleteFavorite(String favId, final String dongtaiId) {
		super.requestData("fav/del/" + dongtaiId, null, newDongtaiService, "Post", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("Server_Hula", "DeleteFavorite:" + response.toString());
				try {
					ResultInfo result = new ResultInfo(response);
					result.action = "DeleteFavorite";
					result.parentId = dongtaiId;
					EventBus.getDefault().post(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorStr, Throwable throwable) {
				Log.e("Server_Hula", "DeleteFavorite:" + throwable.toString());
			}
		});
	}
}
