/*
 * Turns one JSON array from a query response into a typed list chosen by the query type string.
 * The parsing constructor records the type, action and id, then parses each array element with the
 * matching info class into an ArrayList stored in resultAry. Elements that fail to parse are
 * logged and skipped, so the list can be shorter than the response. The two lighter constructors
 * serve callers that already hold the data.
 */
package cm.cheer.hula.server;

import android.net.ParseException;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResult extends BaseInfo {
	public static final String queryHouse = "queryHouse";
	public static final String queryPlayer = "queryPlayer";
	public static final String queryPhoto = "queryPhoto";
	public static final String queryTeam = "queryTeam";
	public static final String queryDongtai = "queryDongtai";
	public static final String queryComment = "queryComment";
	public static final String queryNotify = "queryNotify";
	public static final String queryEvent = "queryEvent";
	public static final String queryAddress = "queryAddress";
	
	/**
	 * Expected to hold one of the query constants above; equals comparison is case-sensitive.
	 */
	public String mainType;
	public int PageIndex;
	/**
	 * Holds an ArrayList of the class matching mainType, or null when the type matches no branch.
	 */
	public Object resultAry;
	public Object	extraData;
	
	public QueryResult() {

	}
	
	public QueryResult(String type, Object dataAry) {
		mainType = type;
		resultAry = dataAry;
	}

	/**
	 * action and identify are fields inherited from BaseInfo. PageIndex and extraData are not set
	 * here.
	 */
	public QueryResult(JSONArray response, String queryType, String actionType, String id) throws JSONException {
		mainType = queryType;
		action = actionType;
		identify = id;

		if (mainType.equals(queryHouse)) {
			ArrayList<HouseInfo> houseAry = new ArrayList<HouseInfo>();
			for (int i = 0; i < response.length(); i++) {
				// HouseInfo parsing can also throw both the Android and the java.text
				// ParseException; each is caught so one bad house does not lose the rest.
				try {
					JSONObject house = response.getJSONObject(i);
					HouseInfo houseInfo = new HouseInfo(house);
					houseAry.add(houseInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					BaseInterface.printException("parse query house", e);
				} catch (ParseException e) {
					e.printStackTrace();
					BaseInterface.printException("parse query house", e);
				} catch (java.text.ParseException e) {
					e.printStackTrace();
					BaseInterface.printException("parse query house", e);
				}
			}
			resultAry = houseAry;
		} else if (mainType.equals(queryPlayer)) {
			ArrayList<PlayerInfo> playerAry = new ArrayList<PlayerInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject playerJson = response.getJSONObject(i);
					// A PlayerInfo that throws JSONException, for example on a malformed
					// PrivacyTableList entry, is left out of the list.
					PlayerInfo playerInfo = new PlayerInfo(playerJson);
					playerAry.add(playerInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resultAry = playerAry;
		} else if (mainType.equals(queryPhoto)) {
			ArrayList<PhotoInfo> photoAry = new ArrayList<PhotoInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject photoJson = response.getJSONObject(i);
					// Some responses wrap the photo inside a PostInf object; in that case the
					// inner object is parsed, otherwise the element itself.
					if (photoJson.has("PostInf") && (photoJson.get("PostInf") instanceof JSONObject)) {
						photoJson = photoJson.getJSONObject("PostInf");
					}
					PhotoInfo photoInfo = new PhotoInfo(photoJson);
					photoAry.add(photoInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					BaseInterface.printException("parse Photo", e);
				}
			}
			resultAry = photoAry;
		} else if (mainType.equals(queryTeam)) {
			ArrayList<TeamInfo> teamAry = new ArrayList<TeamInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject teamJson = response.getJSONObject(i);
					TeamInfo teamInfo = new TeamInfo(teamJson);
					teamAry.add(teamInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resultAry = teamAry;
			// Logs the whole parsed team list under the teamlog tag.
			Log.i("teamlog", "teamAry"+ teamAry.toString());

		} else if (mainType.equals(queryDongtai)) {
			ArrayList<DongtaiInfo> dongtaiAry = new ArrayList<DongtaiInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject dongtaiJson = response.getJSONObject(i);
					// Same PostInf unwrapping as the photo branch.
					if (dongtaiJson.has("PostInf") && (dongtaiJson.get("PostInf") instanceof JSONObject)) {
						dongtaiJson = dongtaiJson.getJSONObject("PostInf");
					}

					DongtaiInfo dongtaiInfo = new DongtaiInfo(dongtaiJson);
					dongtaiAry.add(dongtaiInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					BaseInterface.printException("parse dongtai", e);
				}
			}
			resultAry = dongtaiAry;
		} else if (mainType.equals(queryAddress)) {
			ArrayList<AddressInfo> addressAry = new ArrayList<AddressInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject addrJson = response.getJSONObject(i);
					AddressInfo addressInfo = new AddressInfo(addrJson);
					addressAry.add(addressInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					BaseInterface.printException("parse address", e);
				}
			}
			resultAry = addressAry;
		} else if (mainType.equals(queryComment)) {
			ArrayList<CommentInfo> commentAry = new ArrayList<CommentInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject commentJson = response.getJSONObject(i);
					CommentInfo commentInfo = new CommentInfo(commentJson);
					commentAry.add(commentInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resultAry = commentAry;
		} else if (mainType.equals(queryEvent)) {
			ArrayList<EventInfo> eventAry = new ArrayList<EventInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject eventJson = response.getJSONObject(i);
					EventInfo eventInfo = new EventInfo(eventJson);
					eventAry.add(eventInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resultAry = eventAry;
		} else if (mainType.equals(queryNotify)) {
			ArrayList<NotifyInfo> ntfAry = new ArrayList<NotifyInfo>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject ntfJson = response.getJSONObject(i);
					NotifyInfo ntfInfo = new NotifyInfo(ntfJson);
					ntfAry.add(ntfInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resultAry = ntfAry;
		}
	}
}
