// Part of the backend replacement: venues and sports (service "site"), orders ("res/oe", "fin"), topics ("page/topic") and brands ("page/lg").
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the venue, sport, order, topic and brand routes from the in-memory ContentData, with
 * every handler wrapped by d.sync. Replies copy the stored JSON and add counts taken from follow,
 * check and repost actions, orders and posts. places finds free courts by stepping through each
 * price's hours in hhmm steps of 100 and calling booked, which counts overlapping orders that are
 * not cancelled, against CourtCnt. query filters by kind, sport, name, address code, opening hours
 * and distance on a sphere of radius 6378137 m, and sorts by distance when Lng and Lat are given.
 */
class Venues {
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2))) * 6378137.0;
	}

	static boolean hasSport(JSONObject v, String code) {
		JSONArray a = v.optJSONArray("PropertySports");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optString("Code").equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** A venue as HouseInfo reads it, with its counts; detail adds the albums. */
	static JSONObject out(ContentData d, JSONObject v, boolean detail) throws Exception {
		JSONObject o = ContentData.pub(v);
		o.remove("Places");
		String id = v.optString("PropertyID");
		Events.scores(d, o);
		o.put("FavCnt", d.actCount("follow", id));
		o.put("CheckCnt", ContentData.playersWhoActedIn(d, id, "check").size());
		o.put("RePostCnt", ContentData.playersWhoActedIn(d, id, "repost").size());
		// The seed names a venue's managers by phone (UserName); each registered one goes out as his player record.
		JSONArray managers = new JSONArray();
		for (JSONObject m : ContentData.list(v.optJSONArray("PropertyManagers"))) {
			JSONObject p = d.player(PeopleData.of(d.s).phones.get(m.optString("UserName")));
			if (p != null) {
				managers.put(ContentData.copy(p));
			}
		}
		o.put("PropertyManagers", managers);
		if (detail) {
			JSONArray album = new JSONArray();
			for (JSONObject p : Posts.photosOf(d, id)) {
				album.put(p);
			}
			o.put("PropertyAlbums", album);
		}
		return o;
	}

	static int hhmm(JSONObject price, String h, String m) {
		return price.optInt(h) * 100 + price.optInt(m);
	}

	/** Courts booked of a court type on a date (yyyyMMdd) in the hour starting at hhmm. */
	static int booked(ContentData d, String courtType, int date, int hhmm) {
		int n = 0;
		for (JSONObject o : d.orders) {
			if (!o.optString("CourtTypeIds").equals(courtType) || o.optInt("CancelledFlag") == 1) {
				continue;
			}
			String start = o.optString("RequestStartDate").replaceAll("[^0-9]", "");
			String end = o.optString("RequestEndDate").replaceAll("[^0-9]", "");
			if (start.length() < 12 || end.length() < 12 || Integer.parseInt(start.substring(0, 8)) != date) {
				continue;
			}
			int s = Integer.parseInt(start.substring(8, 12));
			int e = Integer.parseInt(end.substring(8, 12));
			if (s < hhmm + 100 && e > hhmm) {
				n += Math.max(1, o.optInt("OrderNums", 1));
			}
		}
		return n;
	}

	/** The courts of a venue (PlaceInfo keys); with a date, each price gets its free slots from the start time on. */
	static JSONArray places(ContentData d, JSONObject v, int date, int from) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject p : ContentData.list(v.optJSONArray("Places"))) {
			JSONObject o = ContentData.copy(p);
			JSONArray prices = new JSONArray();
			for (JSONObject price : ContentData.list(p.optJSONArray("CourtTypePriceLst"))) {
				JSONObject q = ContentData.copy(price);
				q.put("PropertyID", v.optString("PropertyID"));
				q.put("CourtTypeID", p.optString("CourtTypeID"));
				if (date > 0) {
					JSONArray slots = new JSONArray();
					int start = hhmm(price, "StartHH", "StartMM");
					int end = hhmm(price, "EndHH", "EndMM");
					int runStart = -1;
					for (int t = start; t <= end; t += 100) {
						boolean free = t + 100 <= end && t >= from && booked(d, p.optString("CourtTypeID"), date, t) < p.optInt("CourtCnt", 1);
						if (free && runStart < 0) {
							runStart = t;
						} else if (!free && runStart >= 0) {
							slots.put(new JSONObject().put("Flag", 0).put("StartTime", runStart).put("EndTime", t).put("Len", (t - runStart) / 100));
							runStart = -1;
						}
					}
					q.put("CourtResIdledList", slots);
				}
				prices.put(q);
			}
			o.put("CourtTypePriceLst", prices);
			out.put(o);
		}
		return out;
	}

	static JSONArray sports(ContentData d, String city) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject sport : d.sports.values()) {
			int n = 0;
			for (JSONObject v : d.venues.values()) {
				String code = v.optString("AddressCode");
				if (hasSport(v, sport.optString("Code")) && (city == null || code.startsWith(city.substring(0, Math.min(4, city.length()))))) {
					n++;
				}
			}
			if (city == null || n > 0) {
				out.put(ContentData.copy(sport).put("HasCount", n));
			}
		}
		return out;
	}

	/** HouseInterface.queryHouse: QueryKind "1" checked in, "2" followed, "3" nearby; else a filter. */
	static List<JSONObject> query(ContentData d, JSONObject q, String me) throws Exception {
		String kind = q.optString("QueryKind");
		String ply = q.optString("PlyId", me);
		double lng = q.optDouble("Lng", 0);
		double lat = q.optDouble("Lat", 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : d.venues.values()) {
			String id = v.optString("PropertyID");
			boolean followed = d.act(ply, "follow", id) != null;
			boolean checked = Events.checkedIn(d, ply, id);
			boolean hit;
			if (kind.equals("1")) {
				hit = checked;
			} else if (kind.equals("2")) {
				hit = followed;
			} else if (!q.has("Lng") && q.has("PlyId") && !q.has("SportCode") && !q.has("PropertyName") && !q.has("AddressCode")) {
				hit = followed || checked; // 我的场馆
			} else {
				hit = (!q.has("SportCode") || hasSport(v, q.optString("SportCode")))
						&& ContentData.contains(v.optString("PropertyName"), q.optString("PropertyName"))
						&& (q.optString("AddressCode").isEmpty() || v.optString("AddressCode").startsWith(q.optString("AddressCode")))
						&& ContentData.contains(v.optString("District"), q.optString("District"));
				if (hit && q.has("ResLen")) {
					int start = q.optInt("ResStartTime", v.optInt("OpenHour") * 100);
					int end = start + q.optInt("ResLen") * 100;
					hit = start >= v.optInt("OpenHour") * 100 + v.optInt("OpenMinute") && end <= v.optInt("CloseHour") * 100 + v.optInt("CloseMinute");
				}
				if (hit && q.has("DistanceRequest")) {
					hit = distance(lng, lat, v.optDouble("Lng"), v.optDouble("Lat")) <= q.optInt("DistanceRequest");
				}
			}
			if (hit) {
				out.add(out(d, v, false));
			}
		}
		if (q.has("Lng") && q.has("Lat")) {
			Collections.sort(out, (a, b) -> Double.compare(distance(lng, lat, a.optDouble("Lng"), a.optDouble("Lat")),
					distance(lng, lat, b.optDouble("Lng"), b.optDouble("Lat"))));
		}
		return out;
	}

	/** A topic as TalkInfo/HomeTalkInfo read it; ReplyNum counts its posts. */
	static JSONObject topic(ContentData d, JSONObject t) throws Exception {
		JSONObject o = ContentData.pub(t);
		o.put("ReplyNum", Posts.listOf(d, "topic", t.optString("Id")).size());
		return o;
	}

	static JSONObject brand(ContentData d, JSONObject b, boolean detail) throws Exception {
		JSONObject o = ContentData.pub(b);
		String id = b.optString("LgId");
		o.put("FollowCnt", d.actCount("follow", id) + b.optInt("FollowCnt"));
		JSONArray topics = new JSONArray();
		JSONArray evts = new JSONArray();
		if (detail) {
			for (JSONObject t : d.topics.values()) {
				if (t.optString("LgId").equals(id)) {
					topics.put(topic(d, t));
				}
			}
			for (JSONObject e : d.events) {
				if (e.optString("LgId").equals(id)) {
					JSONObject place = e.optJSONObject("Place");
					evts.put(new JSONObject().put("EvtId", e.optString("EvtID")).put("EvtName", e.optString("EvtName"))
							.put("Address", place == null ? "" : place.optString("Address"))
							.put("PicInfo", new JSONObject().put("PicPath", e.optString("Img")).put("PicWidth", 640).put("PicHeight", 480)));
				}
			}
		}
		o.put("Topics", topics);
		o.put("Evts", evts);
		return o;
	}

	static void register(BackendServer s, ContentData d) {
		s.get("site/sports/all", d.sync(r -> sports(d, null)));
		s.get("site/sports/tags", d.sync(r -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : ContentData.list(s.seed.optJSONArray("sportTags"))) {
				JSONObject o = ContentData.copy(t);
				JSONArray list = new JSONArray();
				JSONArray codes = t.optJSONArray("Sports");
				for (int i = 0; codes != null && i < codes.length(); i++) {
					JSONObject sport = d.sports.get(codes.optString(i));
					if (sport != null) {
						list.put(sport);
					}
				}
				o.put("Sports", list);
				out.put(o);
			}
			return out;
		}));
		s.get("site/sports/{city}", d.sync(r -> sports(d, r.var("city"))));
		s.post("site/list/query", d.sync(r -> {
			JSONObject q = r.json();
			List<JSONObject> all = query(d, q, r.me);
			return q.has("PageIndex") ? ContentData.pageOf(all, q) : ContentData.array(all);
		}));
		s.get("site/type/list/{id}", d.sync(r -> {
			JSONObject v = d.venues.get(r.var("id"));
			if (v == null) {
				return new JSONArray();
			}
			int date = r.q("dateid").isEmpty() ? 0 : Integer.parseInt(r.q("dateid"));
			int from = r.q("resstarttime").isEmpty() ? 0 : Integer.parseInt(r.q("resstarttime"));
			return places(d, v, date, from);
		}));
		s.get("site/{id}", d.sync(r -> {
			JSONObject v = d.venues.get(r.var("id"));
			return v == null ? BackendServer.rst("A0002") : out(d, v, true);
		}));

		// ---- orders ----
		s.post("res/oe/add/{house}", d.sync(r -> {
			if (r.me.isEmpty()) {
				return BackendServer.rst("A0004");
			}
			JSONObject o = r.json();
			o.put("HeaderId", BackendServer.newId());
			o.put("PropertyID", r.var("house"));
			o.put("CancelledFlag", 0);
			o.put("OpenFlag", 0);
			o.put("StatusCode", "Unpaid");
			o.put("CreateDate", BackendServer.now());
			d.orders.add(o);
			return BackendServer.ok(o.getString("HeaderId"));
		}));
		// The billing service takes no payment here: an order stays unpaid (no prepay_id) unless a
		// test's own call (ContentServices.setOrderPaid) has set it paid.
		s.post("fin/wx/unifiedorder/{id}", d.sync(r -> {
			JSONObject o = null;
			for (JSONObject x : d.orders) {
				if (x.optString("HeaderId").equals(r.var("id"))) {
					o = x;
				}
			}
			if (o != null && o.optString("StatusCode").equals("Paid")) {
				// The prepay_id is the order's own HeaderId. A real unified-order reply carries a
				// prepay_id that the payment service issues.
				return BackendServer.ok().put("return_code", "SUCCESS").put("prepay_id", o.getString("HeaderId"));
			}
			return BackendServer.rst("A0001").put("return_code", "FAIL")
					.put("return_msg", o == null ? "订单不存在" : "未支付").put("StatusCode", o == null ? "" : o.optString("StatusCode"));
		}));

		// ---- topics ----
		s.post("page/topic/list", d.sync(r -> {
			String key = r.json().optString("Txt");
			JSONArray out = new JSONArray();
			for (JSONObject t : d.topics.values()) {
				if (ContentData.contains(t.optString("Name"), key) || ContentData.contains(t.optString("Des"), key)) {
					out.put(topic(d, t));
				}
			}
			return out;
		}));
		s.get("page/topic/{id}", d.sync(r -> {
			JSONObject t = d.topics.get(r.var("id"));
			if (t == null) {
				return BackendServer.rst("A0002");
			}
			t.put("ReadNum", t.optInt("ReadNum") + 1);
			return topic(d, t);
		}));

		// ---- brands ----
		s.post("page/lg/list", d.sync(r -> {
			String key = r.json().optString("Txt");
			JSONArray out = new JSONArray();
			for (JSONObject b : d.brands.values()) {
				if (ContentData.contains(b.optString("LgName"), key) || ContentData.contains(b.optString("Des"), key) || ContentData.contains(b.optString("Slogan"), key)) {
					out.put(brand(d, b, false));
				}
			}
			return out;
		}));
		s.get("page/lg/{id}", d.sync(r -> {
			JSONObject b = d.brands.get(r.var("id"));
			return b == null ? BackendServer.rst("A0002") : brand(d, b, true);
		}));
	}
}
