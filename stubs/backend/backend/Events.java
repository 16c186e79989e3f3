// Part of the backend replacement: events (service "evt") and comments — venue reviews, event questions (service "comment").
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Events {
	static JSONObject members(JSONObject e, String key) throws Exception {
		if (e.optJSONObject(key) == null) {
			e.put(key, new JSONObject());
		}
		return e.getJSONObject(key);
	}

	static Date time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception ex) {
			return new Date(0);
		}
	}

	static boolean past(JSONObject e) {
		String end = e.optString("EndTime");
		return time(end.isEmpty() ? e.optString("StartTime") : end).before(new Date());
	}

	/** An event as EventInfo reads it, with the caller's relation (Flag) and invitation. */
	static JSONObject out(ContentData d, JSONObject e, String me) throws Exception {
		JSONObject o = ContentData.pub(e);
		String id = e.optString("EvtID");
		JSONObject m = members(e, "_members");
		JSONArray join = new JSONArray();
		JSONArray may = new JSONArray();
		JSONArray check = new JSONArray();
		JSONArray noAnswer = new JSONArray();
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			String ply = it.next();
			JSONObject rec = m.getJSONObject(ply);
			int flag = rec.optInt("Flag");
			JSONObject b = d.brief(ply);
			if (flag == 1 || flag == 4) {
				join.put(b.put("MemberID", ply).put("Pic", d.pic(ply)).put("PostCreateDate", rec.optString("Time"))
						.put("PostKind", String.valueOf(flag)).put("EvtPriceId", "").put("PriceName", ""));
			} else if (flag == 2) {
				may.put(b);
			}
			if (flag == 4) {
				check.put(d.brief(ply).put("Flag", 4));
			}
		}
		JSONObject inv = members(e, "_invited");
		for (Iterator<String> it = inv.keys(); it.hasNext();) {
			String ply = it.next();
			if (!m.has(ply)) {
				noAnswer.put(d.brief(ply));
			}
		}
		o.put("JoinMembers", join).put("JoinMemberCnt", join.length()).put("MemberCnt", join.length());
		o.put("MayJoinMembers", may).put("MayJoinMemberCnt", may.length());
		o.put("CheckMembers", check).put("CheckMemberCnt", check.length());
		o.put("InvNoJoinMembers", noAnswer).put("InvNoJoinMemberCnt", noAnswer.length());
		o.put("FavCnt", d.actCount("follow", id));
		String org = e.optString("OrganizerID");
		if (e.optInt("OrganizerKind") == 0 && !org.isEmpty() && d.player(org) != null) {
			o.put("OrganizerName", d.name(org));
			o.put("OrganizerLogo", d.pic(org));
		}
		int flag = 0;
		if (!me.isEmpty()) {
			if (me.equals(e.optString("CreateBy"))) {
				flag = 9;
			} else if (m.has(me)) {
				flag = m.getJSONObject(me).optInt("Flag");
			}
			JSONObject mine = inv.optJSONObject(me);
			if (mine != null) {
				o.put("InvTime", mine.optString("InvTime"));
				o.put("EvtInvID", mine.optString("EvtInvID"));
				o.put("InvMemberName", d.name(mine.optString("From")));
			}
		}
		o.put("Flag", flag);
		return o;
	}

	/** The events of one QueryKind for FromId (EventFragment / EventListActivity). */
	static List<JSONObject> query(ContentData d, String kind, String me) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : d.events) {
			boolean mine = me.equals(e.optString("CreateBy")) || members(e, "_members").has(me);
			boolean hit;
			switch (kind) {
			case "2":
				hit = members(e, "_invited").has(me);
				break;
			case "3":
				hit = d.act(me, "follow", e.optString("EvtID")) != null;
				break;
			case "4":
				hit = me.equals(e.optString("CreateBy"));
				break;
			case "5":
				hit = past(e) && (me.isEmpty() || mine);
				break;
			case "6":
				JSONObject place = e.optJSONObject("Place");
				hit = !past(e) && place != null && place.optDouble("Lng", 0) != 0 && place.optDouble("Lat", 0) != 0;
				break;
			default: // "0" hot, "1" recent
				hit = !past(e);
			}
			if (hit) {
				out.add(out(d, e, me));
			}
		}
		if (kind.equals("0")) {
			Collections.sort(out, (a, b) -> b.optInt("MemberCnt") - a.optInt("MemberCnt"));
		} else if (kind.equals("5")) {
			Collections.sort(out, (a, b) -> b.optString("StartTime").compareTo(a.optString("StartTime")));
		} else {
			Collections.sort(out, (a, b) -> a.optString("StartTime").compareTo(b.optString("StartTime")));
		}
		return out;
	}

	static void keep(ContentData d, JSONObject e, JSONObject b) throws Exception {
		for (Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			e.put(k, b.get(k));
		}
		if (!b.has("EndTime")) {
			e.remove("EndTime");
		}
		for (String k : new String[] {"Img", "Logo"}) {
			String v = e.optString(k).trim();
			e.put(k, v.isEmpty() ? "" : d.abs(v));
		}
		JSONObject place = e.optJSONObject("Place");
		if (place != null) {
			place.put("EvtID", e.optString("EvtID"));
			JSONObject v = d.venues.get(place.optString("PropertyID"));
			if (v != null) {
				place.put("PropertyLogo", v.optString("Logo"));
				place.put("PropertyImg", v.optString("Img"));
			}
		}
	}

	static JSONObject comment(ContentData d, String id) {
		for (JSONObject c : d.comments) {
			if (c.optString("CommentID").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** A comment as CommentInfo reads it, with its replies in SubComments. */
	static JSONObject commentOut(ContentData d, JSONObject c, int depth) throws Exception {
		JSONObject o = ContentData.pub(c);
		String ply = c.optString("PlyID");
		boolean anon = c.optBoolean("IsAnonymous");
		o.put("ViewName", anon ? "匿名用户" : d.name(ply));
		o.put("PlyPic", anon ? "" : d.pic(ply));
		JSONObject v = d.venues.get(c.optString("CommentObjectID"));
		if (v != null) {
			o.put("PropertyName", v.optString("PropertyName"));
			o.put("Img", v.optString("Img"));
		}
		JSONArray subs = new JSONArray();
		for (JSONObject r : d.comments) {
			if (depth < 3 && r.optString("ParentID").equals(c.optString("CommentID"))) {
				subs.put(commentOut(d, r, depth + 1));
			}
		}
		o.put("SubComments", subs);
		return o;
	}

	/** The review summary a venue detail carries: Score, ScoreL5..ScoreL1, CommentCnt. */
	static void scores(ContentData d, JSONObject house) throws Exception {
		int[] n = new int[6];
		int count = 0;
		int sum = 0;
		for (JSONObject c : d.comments) {
			if (c.optString("CommentObjectID").equals(house.optString("PropertyID")) && c.optString("ParentID").isEmpty()) {
				int level = Math.max(1, Math.min(5, c.optInt("ScoreLn")));
				n[level]++;
				count++;
				sum += level;
			}
		}
		for (int i = 1; i <= 5; i++) {
			house.put("ScoreL" + i, n[i]);
		}
		house.put("CommentCnt", count);
		house.put("Score", count == 0 ? 0 : Math.round((float) sum / count));
	}

	static boolean checkedIn(ContentData d, String ply, String house) {
		for (JSONObject p : d.posts) {
			if (p.optString("PostKind").equals("CheckPost") && p.optString("PlyID").equals(ply)
					&& p.optJSONObject("PostContent").optString("PropertyID").equals(house)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the player checked in at the venue at or after the time (ms). */
	static boolean checkedInSince(ContentData d, String ply, String house, long since) {
		String from = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(since));
		for (JSONObject p : d.posts) {
			if (p.optString("PostKind").equals("CheckPost") && p.optString("PlyID").equals(ply)
					&& p.optJSONObject("PostContent").optString("PropertyID").equals(house) && p.optString("CreateDate").compareTo(from) >= 0) {
				return true;
			}
		}
		return false;
	}

	static void register(BackendServer s, ContentData d) {
		s.post("evt/add", d.sync(r -> {
			if (r.me.isEmpty()) {
				return BackendServer.rst("A0004");
			}
			JSONObject e = new JSONObject();
			e.put("EvtID", BackendServer.newId());
			e.put("CreateBy", r.me);
			e.put("CreateDate", BackendServer.now());
			keep(d, e, r.json());
			d.events.add(e);
			return BackendServer.ok(e.getString("EvtID"));
		}));
		s.post("evt/update/{id}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			if (!r.me.equals(e.optString("CreateBy"))) {
				return BackendServer.rst("A0003");
			}
			keep(d, e, r.json());
			return BackendServer.ok(e.getString("EvtID"));
		}));
		s.post("evt/del/{id}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			if (!r.me.equals(e.optString("CreateBy"))) {
				return BackendServer.rst("A0003");
			}
			d.events.remove(e);
			for (Iterator<String> it = members(e, "_members").keys(); it.hasNext();) {
				String ply = it.next();
				d.notice(ply, r.me, "Other", "None", e.optString("EvtID"), "活动已取消：" + e.optString("EvtName"));
			}
			return BackendServer.ok();
		}));
		s.post("evt/list", d.sync(r -> {
			JSONObject q = r.json();
			String me = q.optString("FromId", r.me);
			return ContentData.pageOf(query(d, q.optString("QueryKind", "1"), me.equals(BackendServer.NO_PLAYER) ? "" : me), q);
		}));
		s.post("evt/check/{id}/{me}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			members(e, "_members").put(r.var("me"), new JSONObject().put("Flag", 4).put("Time", BackendServer.now()));
			return BackendServer.ok();
		}));
		s.post("evt/apply/ply/{id}/{me}/{type}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			int type = Integer.parseInt(r.var("type"));
			JSONObject m = members(e, "_members");
			if (type <= 0) {
				m.remove(r.var("me"));
			} else {
				m.put(r.var("me"), new JSONObject().put("Flag", type).put("Time", BackendServer.now()));
			}
			return BackendServer.ok().put("Cnt", out(d, e, "").optInt("JoinMemberCnt"));
		}));
		s.post("evt/inv/ply/{id}/{me}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			JSONArray ids = r.array();
			JSONObject inv = members(e, "_invited");
			for (int i = 0; i < ids.length(); i++) {
				String ply = ids.getString(i);
				String invId = BackendServer.newId();
				inv.put(ply, new JSONObject().put("InvTime", BackendServer.now()).put("EvtInvID", invId).put("From", r.var("me")));
				d.notice(ply, r.var("me"), "Other", "EIT", e.optString("EvtID"), d.name(r.var("me")) + "邀请你参加活动：" + e.optString("EvtName"));
			}
			return BackendServer.ok().put("Cnt", ids.length());
		}));
		s.post("evt/inv/team/{id}/{me}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			JSONArray ids = r.array();
			JSONArray teams = e.optJSONArray("_invTeams") == null ? new JSONArray() : e.getJSONArray("_invTeams");
			for (int i = 0; i < ids.length(); i++) {
				teams.put(ids.getString(i));
				PeopleData.addActor("7", e.optString("EvtID"), ids.getString(i));
				JSONObject team = PeopleData.of(s).teams.get(ids.getString(i));
				String founder = team == null ? "" : team.optString("FounderID");
				if (!founder.isEmpty() && !founder.equals(r.var("me"))) {
					d.notice(founder, r.var("me"), "Other", "EIT", e.optString("EvtID"),
							d.name(r.var("me")) + "邀请" + team.optString("TeamName") + "参加活动：" + e.optString("EvtName"));
				}
			}
			e.put("_invTeams", teams);
			return BackendServer.ok().put("Cnt", ids.length());
		}));
		s.post("evt/apply/team/{id}/{me}/{notify}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			JSONArray ids = r.array();
			JSONArray teams = e.optJSONArray("_teams") == null ? new JSONArray() : e.getJSONArray("_teams");
			for (int i = 0; i < ids.length(); i++) {
				teams.put(ids.getString(i));
				PeopleData.addActor("6", e.optString("EvtID"), ids.getString(i));
			}
			e.put("_teams", teams);
			return BackendServer.ok().put("Cnt", teams.length());
		}));
		s.post("evt/member/list/{id}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			return e == null ? new JSONArray() : out(d, e, r.me).getJSONArray("JoinMembers");
		}));
		s.post("evt/member/del/{id}/{ply}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			if (e == null) {
				return BackendServer.rst("A0002");
			}
			members(e, "_members").remove(r.var("ply"));
			return BackendServer.ok();
		}));
		s.get("evt/{id}", d.sync(r -> {
			JSONObject e = d.event(r.var("id"));
			return e == null ? BackendServer.rst("A0002") : out(d, e, r.me);
		}));

		// ---- comment: Evt/add, property/add; lists; may-comment ----
		BackendServer.Handler add = d.sync(r -> {
			JSONObject b = r.json();
			String me = b.optString("PlyID", r.me);
			if (me.isEmpty()) {
				return BackendServer.rst("A0004");
			}
			JSONObject c = new JSONObject();
			c.put("Id", d.nextInt());
			c.put("CommentID", BackendServer.newId());
			c.put("CommentObjectID", b.optString("CommentObjectID"));
			c.put("ParentID", b.optString("ParentID"));
			c.put("ScoreLn", b.optInt("ScoreLn", 0));
			c.put("Txt", b.optString("Txt"));
			c.put("IsAnonymous", b.optBoolean("IsAnonymous"));
			c.put("PlyID", me);
			c.put("CreateDate", BackendServer.now());
			JSONArray pics = b.optJSONArray("PicList") == null ? new JSONArray() : b.getJSONArray("PicList");
			for (int i = 0; i < pics.length(); i++) {
				pics.getJSONObject(i).put("PicPath", d.abs(pics.getJSONObject(i).optString("PicPath")));
			}
			c.put("PicList", pics);
			d.comments.add(c);
			JSONObject parent = comment(d, c.optString("ParentID"));
			if (parent != null && !parent.optString("PlyID").equals(me)) {
				d.notice(parent.optString("PlyID"), me, "Other", "None", c.optString("CommentObjectID"), d.name(me) + "回复了你：" + c.optString("Txt"));
			}
			JSONObject e = d.event(c.optString("CommentObjectID"));
			if (parent == null && e != null && !e.optString("CreateBy").equals(me)) {
				d.notice(e.optString("CreateBy"), me, "Other", "Evt", e.optString("EvtID"), d.name(me) + "咨询了活动：" + c.optString("Txt"));
			}
			return BackendServer.ok(c.getString("CommentID")).put("ID", c.getInt("Id"));
		});
		s.post("comment/Evt/add", add);
		s.post("comment/property/add", add);
		BackendServer.Handler list = d.sync(r -> {
			List<JSONObject> top = new ArrayList<JSONObject>();
			for (JSONObject c : d.comments) {
				if (c.optString("CommentObjectID").equals(r.var("obj")) && c.optString("ParentID").isEmpty()) {
					top.add(c);
				}
			}
			JSONArray page = ContentData.pageById(top, r.var("dir"), r.var("n"), r.var("from"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				out.put(commentOut(d, page.getJSONObject(i), 0));
			}
			return out;
		});
		s.get("comment/list/{dir}/{obj}/{n}/{from}", list);
		s.get("comment/can/{house}", d.sync(r -> BackendServer.rst(!r.me.isEmpty() && checkedIn(d, r.me, r.var("house")) ? "C0001" : "A0000")));
	}
}
