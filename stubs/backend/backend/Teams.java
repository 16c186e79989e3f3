// Part of the backend replacement: teams (service "team") — teams, members, roles, join requests, ads, achievements, contacts, places.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the team routes on the BackendServer through PeopleServices.on, keeping each team as one
 * JSONObject in PeopleData.teams under its TeamID, with its members, join requests, role tags,
 * per-member role contents and places nested in it. Every handler looks its team up from the tid
 * path variable and edits those nested arrays in place, answering rst("A0003") or an empty result
 * when the team is missing. view builds the outgoing copy: it drops the INTERNAL keys and adds
 * member and follower counts, the caller's Flag and the home venue's coordinates. team/list
 * filters by QueryKind and then pages backwards from the end of the match list.
 */
class Teams {
	/** Kept in the team record but not sent as such. */
	private static final String[] INTERNAL = {"Applies", "Roles", "MemberRoles", "Places", "TeamMemberList"};

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	private static JSONObject findIn(JSONObject t, String listKey, String idKey, String id) {
		for (JSONObject o : PeopleData.list(t.optJSONArray(listKey))) {
			if (o.optString(idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static void removeFrom(JSONObject t, String listKey, String idKey, String id) {
		JSONArray a = t.optJSONArray(listKey);
		for (int i = a == null ? -1 : a.length() - 1; i >= 0; i--) {
			if (a.optJSONObject(i).optString(idKey).equals(id)) {
				a.remove(i);
			}
		}
	}

	private static JSONObject memberOf(JSONObject t, String playerId) {
		return findIn(t, "TeamMemberList", "MemberID", playerId);
	}

	private static JSONObject newMember(JSONObject t, JSONObject m) throws Exception {
		JSONObject o = new JSONObject();
		o.put("TeamMemberID", BackendServer.newId());
		o.put("TeamID", t.getString("TeamID"));
		o.put("MemberID", m.optString("MemberID"));
		o.put("TeamRole", m.optInt("TeamRole", 0));
		o.put("FirstName", m.optString("FirstName"));
		o.put("LastName", m.optString("LastName"));
		o.put("CreateTime", BackendServer.now());
		t.getJSONArray("TeamMemberList").put(o);
		return o;
	}

	/** A member (or applicant) as PlayerInfo reads it. */
	private static JSONObject playerView(BackendServer s, JSONObject m) throws Exception {
		JSONObject v = PeopleData.copy(m);
		JSONObject p = s.players.get(m.optString("MemberID"));
		v.put("NickName", PeopleData.str(p, "NickName", "UserName"));
		v.put("PictureSmallUrl", PeopleData.str(p, "PictureSmallUrl"));
		v.put("Pic", PeopleData.str(p, "PictureSmallUrl"));
		return v;
	}

	/** The team as TeamInfo reads it, seen by player me. */
	static JSONObject view(BackendServer s, JSONObject t, String me) throws Exception {
		JSONObject v = PeopleData.copy(t);
		for (String k : INTERNAL) {
			v.remove(k);
		}
		JSONArray members = new JSONArray();
		for (JSONObject m : PeopleData.list(t.getJSONArray("TeamMemberList"))) {
			members.put(playerView(s, m));
		}
		v.put("TeamMemberList", members);
		v.put("MemberCnt", members.length());
		int fav = 0;
		for (String f : PeopleData.follows) {
			fav += f.endsWith("/" + t.getString("TeamID")) ? 1 : 0;
		}
		v.put("FavCnt", fav);
		// Flag: 1 I asked to join (OperateID = the request), 2 I am a member, 0 neither
		int flag = 0;
		for (JSONObject a : PeopleData.list(t.getJSONArray("Applies"))) {
			if (a.optString("MemberID").equals(me)) {
				flag = 1;
				v.put("OperateID", a.getString("TeamMemberApplyID"));
				v.put("ApplyTime", a.getString("ApplyTime"));
			}
		}
		if (me != null && !me.isEmpty() && memberOf(t, me) != null) {
			flag = 2;
		}
		v.put("Flag", flag);
		// where it plays: the venue of its home place (else of its first place)
		JSONObject home = home(s, t);
		if (home != null && home.has("Lng")) {
			v.put("Lng", home.getDouble("Lng"));
			v.put("Lat", home.getDouble("Lat"));
		}
		// the team's role tags (TeamInfo parses this key; RoleListActivity/MemberEditActivity need them as roleAry)
		v.put("MemberRoleList", t.getJSONArray("Roles"));
		return v;
	}

	private static JSONObject role(JSONObject t, String name, int type) throws Exception {
		JSONObject r = new JSONObject();
		r.put("TeamRoleTagID", BackendServer.newId());
		r.put("TeamID", t.getString("TeamID"));
		r.put("TagName", name);
		r.put("TagType", type);
		r.put("IsDefault", false);
		r.put("Content", "");
		t.getJSONArray("Roles").put(r);
		return r;
	}

	/** The team's home place (Flag 1), else its first place, with the venue's fields; null without places. */
	private static JSONObject home(BackendServer s, JSONObject t) throws Exception {
		JSONObject found = null;
		for (JSONObject p : PeopleData.list(t.getJSONArray("Places"))) {
			if (found == null || p.optInt("Flag") == 1 && found.optInt("Flag") != 1) {
				found = p;
			}
		}
		return found == null ? null : place(s, found);
	}

	/** The team manages: its founder, or a member with TeamRole 1. */
	private static boolean manages(JSONObject t, String playerId) {
		JSONObject m = memberOf(t, playerId);
		return t.optString("FounderID").equals(playerId) || m != null && m.optInt("TeamRole") == 1;
	}

	private static List<JSONObject> teamsOfMember(PeopleData d, String playerId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : d.teams.values()) {
			if (memberOf(t, playerId) != null) {
				out.add(t);
			}
		}
		return out;
	}

	/**
	 * team/list: QueryKind 1 (teams of PlyID), 2 (teams with a venue, nearest to Lng/Lat first), 3 (teams PlyID
	 * follows), 4 (teams PlyID manages with join requests waiting), 6 (signed up for event ObjId) and 7 (invited to
	 * it; PeopleData.actors), 8 (at venue ObjId), else the search conditions.
	 */
	private static JSONArray query(BackendServer s, PeopleData d, BackendServer.Request r) throws Exception {
		JSONObject q = r.json();
		String kind = q.optString("QueryKind");
		String objId = q.optString("ObjId");
		String me = q.optString("PlyID", r.me);
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (kind.equals("6")) {
			for (String id : PeopleData.actorsOf("6", objId)) {
				if (d.teams.containsKey(id)) {
					found.add(d.teams.get(id));
				}
			}
		} else if (kind.equals("7")) {
			for (String id : PeopleData.actorsOf("7", objId)) {
				if (d.teams.containsKey(id)) {
					found.add(d.teams.get(id));
				}
			}
		} else if (kind.equals("2")) {
			double lng = q.optDouble("Lng");
			double lat = q.optDouble("Lat");
			java.util.Map<JSONObject, Double> far = new java.util.HashMap<JSONObject, Double>();
			for (JSONObject t : d.teams.values()) {
				JSONObject home = home(s, t);
				if (home != null && home.has("Lng")) {
					far.put(t, Venues.distance(lng, lat, home.getDouble("Lng"), home.getDouble("Lat")));
					found.add(t);
				}
			}
			// the page loop below reads from the end: farthest first here gives nearest first there
			found.sort((a, b) -> Double.compare(far.get(b), far.get(a)));
		} else if (kind.equals("3")) {
			for (JSONObject t : d.teams.values()) {
				if (PeopleData.follows.contains(me + "/" + t.getString("TeamID"))) {
					found.add(t);
				}
			}
		} else if (kind.equals("4")) {
			for (JSONObject t : d.teams.values()) {
				if (manages(t, me) && t.getJSONArray("Applies").length() > 0) {
					found.add(t);
				}
			}
		} else if (kind.equals("8")) {
			List<String> at = PeopleData.actorsOf("8", objId);
			for (JSONObject t : d.teams.values()) {
				if (findIn(t, "Places", "PlaceID", objId) != null || at.contains(t.getString("TeamID"))) {
					found.add(t);
				}
			}
		} else if (kind.equals("1")) {
			found = teamsOfMember(d, me);
		} else {
			for (JSONObject t : d.teams.values()) {
				String code = q.optString("AddressCode");
				String city = t.optString("CityCode");
				if (!q.optString("SportCode").isEmpty() && !q.optString("SportCode").equals(t.optString("SportCode"))) {
					continue;
				}
				if (code.length() >= 4 && (city.length() < 4 || !city.substring(0, 4).equals(code.substring(0, 4)))) {
					continue;
				}
				String name = q.optString("TeamName", q.optString("Txt"));
				if (!name.isEmpty() && !t.optString("TeamName").contains(name)) {
					continue;
				}
				found.add(t);
			}
		}
		int size = q.optInt("PageSize", 0);
		int from = size > 0 ? (Math.max(q.optInt("PageIndex", 1), 1) - 1) * size : 0;
		JSONArray out = new JSONArray();
		for (int i = found.size() - 1 - from; i >= 0 && (size <= 0 || out.length() < size); i--) {
			out.put(view(s, found.get(i), r.me));
		}
		return out;
	}

	private static JSONObject team(PeopleData d, BackendServer.Request r) {
		return d.teams.get(r.var("tid"));
	}

	/** add/update of one of the team's lists (achievements, contacts, ads). */
	private static void registerItems(BackendServer s, PeopleData d, String kind, String listKey, String idKey) {
		PeopleServices.on(s, "POST", "team/" + kind + "/add/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			JSONObject item = r.json();
			item.put(idKey, BackendServer.newId());
			item.put("TeamID", t.getString("TeamID"));
			t.getJSONArray(listKey).put(item);
			return BackendServer.ok(item.getString(idKey));
		});
		PeopleServices.on(s, "POST", "team/" + kind + "/update/{tid}/{id}", r -> {
			JSONObject t = team(d, r);
			JSONObject item = t == null ? null : findIn(t, listKey, idKey, r.var("id"));
			if (item == null) {
				return BackendServer.rst("A0003");
			}
			PeopleServices.merge(item, r.json());
			return BackendServer.ok(r.var("id"));
		});
	}

	private static JSONObject place(BackendServer s, JSONObject p) throws Exception {
		JSONObject v = new JSONObject();
		ContentData b = ContentData.of(s);
		synchronized (b) {
			JSONObject h = b.venues.get(p.optString("PlaceID"));
			if (h != null) {
				v = PeopleData.copy(h);
			}
		}
		PeopleServices.merge(v, p);
		v.put("Flag", p.optInt("Flag"));
		return v;
	}

	static void register(BackendServer s) {
		PeopleData d = PeopleData.of(s);
		PeopleServices.on(s, "POST", "team/add", r -> {
			JSONObject b = r.json();
			JSONObject t = new JSONObject();
			String id = BackendServer.newId();
			t.put("TeamID", id);
			t.put("TeamNum", d.teams.size() + 1);
			for (String k : new String[] {"TeamName", "SportCode", "SportName", "TeamPrivacy", "City", "CityCode", "Logo"}) {
				t.put(k, b.optString(k));
			}
			String owner = b.optString("CreateBy", r.me);
			t.put("Img", "");
			t.put("Des", "");
			t.put("Founder", PeopleServices.nick(s, owner));
			t.put("FounderID", owner);
			t.put("FoundingTime", today());
			t.put("TeamMemberList", new JSONArray());
			t.put("TeamAchievementList", new JSONArray());
			t.put("TeamContactList", new JSONArray());
			t.put("TeamAdList", new JSONArray());
			t.put("Applies", new JSONArray());
			t.put("Roles", new JSONArray());
			t.put("MemberRoles", new JSONObject());
			t.put("Places", new JSONArray());
			for (JSONObject m : PeopleData.list(b.optJSONArray("TeamMemberList"))) {
				newMember(t, m);
			}
			if (memberOf(t, owner) == null && s.players.containsKey(owner)) {
				newMember(t, new JSONObject().put("MemberID", owner).put("TeamRole", 1));
			}
			JSONArray tags = s.seed.optJSONArray("teamRoleTags");
			for (int i = 0; tags != null && i < tags.length(); i++) {
				role(t, tags.getString(i), 0);
			}
			d.teams.put(id, t);
			return BackendServer.ok(id);
		});
		PeopleServices.on(s, "POST", "team/list", r -> query(s, d, r));
		PeopleServices.on(s, "POST", "team/update/field/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			for (JSONObject f : PeopleData.list(r.array())) {
				t.put(f.optString("FieldName"), f.optString("FieldContent"));
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "team/del/{tid}", r -> {
			d.teams.remove(r.var("tid"));
			return BackendServer.ok();
		});
		registerItems(s, d, "achievement", "TeamAchievementList", "TeamAchievementID");
		registerItems(s, d, "contact", "TeamContactList", "TeamContactID");
		registerItems(s, d, "ad", "TeamAdList", "TeamAdID");
		// DeleteTeamAd (the app deletes no achievement or contact)
		PeopleServices.on(s, "POST", "team/ad/del/{tid}/{id}", r -> {
			JSONObject t = team(d, r);
			if (t != null) {
				removeFrom(t, "TeamAdList", "TeamAdID", r.var("id"));
			}
			return BackendServer.ok();
		});

		// join requests
		PeopleServices.on(s, "POST", "team/apply/add/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			JSONObject b = r.json();
			String who = b.optString("MemberID", r.me);
			if (memberOf(t, who) != null) {
				return BackendServer.rst("A0002");
			}
			removeFrom(t, "Applies", "MemberID", who);
			JSONObject a = new JSONObject();
			a.put("TeamMemberApplyID", BackendServer.newId());
			a.put("TeamID", t.getString("TeamID"));
			a.put("MemberID", who);
			a.put("Remark", b.optString("Remark"));
			a.put("ApplyTime", BackendServer.now());
			t.getJSONArray("Applies").put(a);
			String remark = b.optString("Remark");
			Notices.add(s, t.getString("FounderID"), who, "Other", "TR", t.getString("TeamID"),
					PeopleServices.nick(s, who) + " 申请加入战队 " + t.optString("TeamName") + (remark.isEmpty() ? "" : "：" + remark));
			return BackendServer.ok(a.getString("TeamMemberApplyID"));
		});
		PeopleServices.on(s, "POST", "team/apply/del/{tid}/{id}", r -> {
			JSONObject t = team(d, r);
			if (t != null) {
				removeFrom(t, "Applies", "TeamMemberApplyID", r.var("id"));
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "GET", "team/apply/list/{tid}", r -> {
			JSONArray out = new JSONArray();
			JSONObject t = team(d, r);
			for (JSONObject a : PeopleData.list(t == null ? null : t.getJSONArray("Applies"))) {
				out.put(playerView(s, a));
			}
			return out;
		});

		// members (AddTeamMember: no screen calls it, TeamDetailTest does to set up a second member)
		PeopleServices.on(s, "POST", "team/member/add/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			for (JSONObject m : PeopleData.list(r.array())) {
				if (memberOf(t, m.optString("MemberID")) == null) {
					newMember(t, m);
				}
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "team/member/update/{tid}/{mid}", r -> {
			JSONObject t = team(d, r);
			JSONObject m = t == null ? null : findIn(t, "TeamMemberList", "TeamMemberID", r.var("mid"));
			if (m == null) {
				return BackendServer.rst("A0003");
			}
			JSONObject b = r.json();
			PeopleServices.merge(m, b);
			m.put("TeamRole", b.optInt("TeamRole", m.optInt("TeamRole")));
			return BackendServer.ok(r.var("mid"));
		});
		PeopleServices.on(s, "POST", "team/member/del/{tid}/{mid}", r -> {
			JSONObject t = team(d, r);
			if (t != null) {
				removeFrom(t, "TeamMemberList", "TeamMemberID", r.var("mid"));
				t.getJSONObject("MemberRoles").remove(r.var("mid"));
			}
			return BackendServer.ok();
		});

		// role tags
		PeopleServices.on(s, "GET", "team/roletag/list/{tid}", r -> {
			JSONObject t = team(d, r);
			return t == null ? new JSONArray() : t.getJSONArray("Roles");
		});
		PeopleServices.on(s, "POST", "team/roletag/add/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			return BackendServer.ok(role(t, r.json().optString("TagName"), 1).getString("TeamRoleTagID"));
		});
		PeopleServices.on(s, "GET", "team/memberrole/list/{tid}/{mid}", r -> {
			JSONObject t = team(d, r);
			JSONArray out = new JSONArray();
			if (t == null) {
				return out;
			}
			for (JSONObject saved : PeopleData.list(t.getJSONObject("MemberRoles").optJSONArray(r.var("mid")))) {
				JSONObject tag = findIn(t, "Roles", "TeamRoleTagID", saved.optString("TeamRoleTagID"));
				if (tag != null) {
					out.put(PeopleData.copy(tag).put("Content", saved.optString("Content")));
				}
			}
			return out;
		});
		PeopleServices.on(s, "POST", "team/memberrole/save/{tid}/{mid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			t.getJSONObject("MemberRoles").put(r.var("mid"), r.array());
			return BackendServer.ok();
		});

		// active places (venues)
		PeopleServices.on(s, "POST", "team/activeplace/add/{tid}", r -> {
			JSONObject t = team(d, r);
			if (t == null) {
				return BackendServer.rst("A0003");
			}
			JSONObject b = r.json();
			JSONObject p = new JSONObject();
			p.put("TeamActivePlaceID", BackendServer.newId());
			p.put("TeamID", t.getString("TeamID"));
			p.put("PlaceID", b.optString("PlaceID"));
			p.put("Flag", b.optInt("Flag"));
			t.getJSONArray("Places").put(p);
			return BackendServer.ok(p.getString("TeamActivePlaceID"));
		});
		PeopleServices.on(s, "GET", "team/activeplace/list/{tid}", r -> {
			JSONObject t = team(d, r);
			JSONArray out = new JSONArray();
			for (JSONObject p : PeopleData.list(t == null ? null : t.getJSONArray("Places"))) {
				out.put(place(s, p));
			}
			return out;
		});

		// last: team/{tid} must not shadow the fixed words above
		PeopleServices.on(s, "GET", "team/{tid}", r -> {
			JSONObject t = team(d, r);
			return t == null ? BackendServer.rst("A0003") : view(s, t, r.me);
		});
	}
}
