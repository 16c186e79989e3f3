// Part of the backend replacement: the people routes — accounts ("user"), players and friends ("ply"); registers teams, notices, messages, sys/page.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeopleServices {
	/** The privacy table's keys, lower-case as the player screens read them. */
	private static final String[] PRIVACY_KEYS = {"birthday", "gender", "marriage", "aboutme", "height", "weight", "bloodtype",
			"favoritesports", "favoritestars", "favoriteteams"};
	/** Field names the app sends (any case) → the detail's keys. */
	private static final String[] FIELD_KEYS = {"Birthday", "Height", "Weight", "AboutMe", "FavoriteStars", "FavoriteTeams",
			"FavoriteSports", "FavoriteNums", "Marriage", "Gender", "BloodType", "PictureBigUrl", "PictureSmallUrl", "FirstName",
			"LastName", "NickName", "Interests", "Activities", "Handhabit", "Foothabit"};
	private static final Random random = new Random();

	/** Adds a route whose handler runs under the people state's lock. */
	static void on(BackendServer s, String method, String pattern, BackendServer.Handler h) {
		PeopleData d = PeopleData.of(s);
		s.route(method, pattern, r -> {
			synchronized (d) {
				return h.handle(r);
			}
		});
	}

	static void register(BackendServer s) {
		PeopleData d = PeopleData.of(s);
		registerUser(s, d);
		registerPlayer(s, d);
		registerFriend(s, d);
		Teams.register(s);
		Notices.register(s);
		Pages.register(s);
	}

	// ---- user ----

	private static void registerUser(BackendServer s, PeopleData d) {
		on(s, "GET", "user/sms/{kind}/{phone}", r -> {
			String phone = r.var("phone");
			if (r.var("kind").equalsIgnoreCase("forgot") && !d.phones.containsKey(phone)) {
				return BackendServer.rst("U0002");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			s.smsCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return BackendServer.ok();
		});
		on(s, "GET", "user/exist/{phone}", r -> BackendServer.rst(d.phones.containsKey(r.var("phone")) ? "U0004" : "A0000"));
		on(s, "POST", "user/reg", r -> {
			String phone = r.q("username");
			if (d.phones.containsKey(phone)) {
				return BackendServer.rst("U0004");
			}
			String code = s.smsCodes.get(phone);
			if (code == null || !code.equals(r.q("msgpin"))) {
				return BackendServer.rst("U0003");
			}
			s.smsCodes.remove(phone);
			JSONObject p = newPlayer(s, d, phone, r.q("nickname"), r.q("pwd"));
			return loginReply(p);
		});
		on(s, "GET", "user/login", r -> {
			String id = d.phones.get(r.q("username"));
			if (id == null) {
				return BackendServer.rst("U0002");
			}
			if (!d.pwds.get(id).equals(r.q("pwd"))) {
				return BackendServer.rst("U0001");
			}
			return loginReply(s.players.get(id));
		});
		on(s, "POST", "user/forgot", r -> {
			String id = d.phones.get(r.q("username"));
			if (id == null) {
				return BackendServer.rst("U0002");
			}
			String code = s.smsCodes.get(r.q("username"));
			if (code == null || !code.equals(r.q("msgpin"))) {
				return BackendServer.rst("U0003");
			}
			s.smsCodes.remove(r.q("username"));
			d.pwds.put(id, r.q("newpwd"));
			return BackendServer.ok();
		});
		on(s, "POST", "user/pwd/{id}", r -> {
			String id = r.var("id");
			if (!d.pwds.containsKey(id)) {
				return BackendServer.rst("U0002");
			}
			if (!d.pwds.get(id).equals(r.q("oldpwd"))) {
				return BackendServer.rst("U0005");
			}
			d.pwds.put(id, r.q("newpwd"));
			return BackendServer.ok();
		});
		on(s, "POST", "user/update/status/{id}", r -> {
			JSONObject b = r.json();
			JSONObject st = new JSONObject();
			st.put("Lng", b.optDouble("Lng", 0));
			st.put("Lat", b.optDouble("Lat", 0));
			st.put("AddressCode", b.optString("AddressCode"));
			st.put("Address", b.optString("Address"));
			st.put("UpdateTime", BackendServer.now());
			d.status.put(r.var("id"), st);
			return BackendServer.ok();
		});
	}

	static JSONObject newPlayer(BackendServer s, PeopleData d, String phone, String nick, String pwd) throws Exception {
		String id = BackendServer.newId();
		JSONObject p = new JSONObject();
		p.put("PlyId", id);
		p.put("UserName", phone);
		for (String k : FIELD_KEYS) {
			if (!k.equals("Birthday") && !k.equals("Height") && !k.equals("Weight")) {
				p.put(k, "");
			}
		}
		p.put("NickName", nick);
		p.put("Height", 0);
		p.put("Weight", 0);
		p.put("PrivacyCode", "Open");
		p.put("UpdateTime", BackendServer.now());
		p.put("SportAchievementList", new JSONArray());
		p.put("SchoolList", new JSONArray());
		p.put("WorkPlaceList", new JSONArray());
		p.put("ContactList", new JSONArray());
		JSONArray privacy = new JSONArray();
		for (String k : PRIVACY_KEYS) {
			privacy.put(new JSONObject().put("Fieldkey", k).put("PrivacyCode", "Open"));
		}
		p.put("PrivacyTableList", privacy);
		s.players.put(id, p);
		d.phones.put(phone, id);
		d.pwds.put(id, pwd);
		Notices.welcome(s, d, id);
		return p;
	}

	private static JSONObject loginReply(JSONObject p) throws Exception {
		JSONObject o = PeopleData.copy(p);
		o.put("RstCode", "A0000");
		o.put("UserId", p.getString("PlyId"));
		o.put("UserToken", BackendServer.newId());
		return o;
	}

	// ---- players ----

	/** 1 friend, 3 me → them requested, 2 them → me requested, 0 none. */
	static int relation(PeopleData d, String me, String other) {
		if (me == null || me.isEmpty() || me.equals(other)) {
			return 0;
		}
		if (d.friendsOf(me).containsKey(other)) {
			return 1;
		}
		for (JSONObject q : d.requests) {
			if (q.optString("FromPlyID").equals(me) && q.optString("ToPlyID").equals(other)) {
				return 3;
			}
			if (q.optString("FromPlyID").equals(other) && q.optString("ToPlyID").equals(me)) {
				return 2;
			}
		}
		return 0;
	}

	/** A player as ply/{id} answers it to the caller me; null for an unknown id. */
	static JSONObject view(BackendServer s, PeopleData d, String id, String me) throws Exception {
		JSONObject p = s.players.get(id);
		if (p == null) {
			return null;
		}
		JSONObject v = PeopleData.copy(p);
		v.put("PlyRelType", relation(d, me, id));
		v.put("IsForcePost", id.equals(me) || PeopleData.follows.contains(me + "/" + id) ? 0 : -1);
		JSONObject rel = me == null ? null : d.friendsOf(me).get(id);
		if (rel != null) {
			v.put("ToPlyViewName", rel.optString("ViewName"));
		}
		return v;
	}

	/** A friend of owner as the friend lists answer it. */
	private static JSONObject friendView(BackendServer s, PeopleData d, String owner, String fid, String me) throws Exception {
		JSONObject v = view(s, d, fid, me);
		JSONObject rel = d.friendsOf(owner).get(fid);
		v.put("ToPlyID", fid);
		v.put("ToPlyViewName", rel.optString("ViewName"));
		v.put("PrivacyCode", rel.optString("PrivacyCode", "Open"));
		v.put("ToPlyAcceptTime", rel.optString("AcceptTime"));
		v.put("IsForcePost", PeopleData.follows.contains(owner + "/" + fid) ? 0 : -1);
		return v;
	}

	static String nick(BackendServer s, String id) {
		JSONObject p = s.players.get(id);
		return PeopleData.str(p, "NickName", "UserName");
	}

	private static String canonical(String field) {
		for (String k : FIELD_KEYS) {
			if (k.equalsIgnoreCase(field)) {
				return k;
			}
		}
		return field;
	}

	private static void setPrivacy(JSONObject p, String key, String code) throws Exception {
		JSONArray t = p.getJSONArray("PrivacyTableList");
		for (int i = 0; i < t.length(); i++) {
			if (t.getJSONObject(i).getString("Fieldkey").equals(key)) {
				t.getJSONObject(i).put("PrivacyCode", code);
				return;
			}
		}
		t.put(new JSONObject().put("Fieldkey", key).put("PrivacyCode", code));
	}

	private static JSONObject me(BackendServer s, BackendServer.Request r) {
		String id = r.var("me");
		return s.players.get(id != null ? id : r.me);
	}

	/** Adds an entry to one of the player's lists: the body's keys plus a new id. */
	private static String addItem(JSONObject owner, String listKey, String idKey, JSONObject item) throws Exception {
		String id = BackendServer.newId();
		item.put(idKey, id);
		owner.getJSONArray(listKey).put(item);
		return id;
	}

	private static JSONObject findItem(JSONObject owner, String listKey, String idKey, String id) {
		for (JSONObject o : PeopleData.list(owner.optJSONArray(listKey))) {
			if (o.optString(idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	static void merge(JSONObject into, JSONObject from) throws Exception {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
	}

	/** School years as ints, work dates as WorkInfo parses them ("yyyy/MM/dd H:mm:ss"). */
	private static JSONObject itemBody(BackendServer.Request r, String listKey) throws Exception {
		JSONObject b = r.json();
		if (listKey.equals("SchoolList")) {
			for (String k : new String[] {"StartYear", "GraduationYear"}) {
				if (b.has(k)) {
					b.put(k, b.optInt(k));
				}
			}
		} else if (listKey.equals("WorkPlaceList")) {
			for (String k : new String[] {"StartDate", "EndDate"}) {
				String v = b.optString(k);
				if (v.length() == 10) {
					b.put(k, v.replace('-', '/') + " 0:00:00");
				}
			}
		}
		return b;
	}

	private static void registerItems(BackendServer s, String kind, String listKey, String idKey) {
		on(s, "POST", "ply/" + kind + "/add/{me}", r -> {
			JSONObject p = me(s, r);
			JSONObject item = itemBody(r, listKey);
			item.put("PlyId", p.getString("PlyId"));
			return BackendServer.ok(addItem(p, listKey, idKey, item));
		});
		on(s, "POST", "ply/" + kind + "/update/{me}/{id}", r -> {
			JSONObject item = findItem(me(s, r), listKey, idKey, r.var("id"));
			if (item == null) {
				return BackendServer.rst("A0003");
			}
			merge(item, itemBody(r, listKey));
			return BackendServer.ok(r.var("id"));
		});
	}

	private static void registerPlayer(BackendServer s, PeopleData d) {
		on(s, "POST", "ply/field/update/{me}", r -> {
			JSONObject p = me(s, r);
			JSONObject b = r.json();
			for (JSONObject f : PeopleData.list(b.optJSONArray("FieldInfos"))) {
				String name = f.optString("FieldName");
				String key = canonical(name);
				String value = f.optString("FieldContent");
				if (key.equals("Birthday")) {
					if (value.isEmpty()) {
						p.remove(key);
					} else {
						p.put(key, value.length() == 10 ? value + " 00:00:00" : value);
					}
				} else if (key.equals("Height") || key.equals("Weight")) {
					p.put(key, value.isEmpty() ? 0 : Double.parseDouble(value));
				} else {
					p.put(key, value);
				}
				if (b.has("PrivacyCode")) {
					setPrivacy(p, name.toLowerCase(), b.getString("PrivacyCode"));
				}
			}
			p.put("UpdateTime", BackendServer.now());
			return BackendServer.ok();
		});
		registerItems(s, "achievement", "SportAchievementList", "AchievementId");
		registerItems(s, "school", "SchoolList", "SchoolId");
		registerItems(s, "workplace", "WorkPlaceList", "WorkPlaceId");
		registerItems(s, "contact", "ContactList", "ContactID");

		on(s, "POST", "ply/location/save/{me}", r -> {
			JSONObject p = me(s, r);
			List<JSONObject> locs = PeopleData.listOf(d.locations, p.getString("PlyId"));
			JSONObject b = r.json();
			for (String k : new String[] {"Lng", "Lat"}) {
				if (b.has(k)) {
					b.put(k, b.optDouble(k, 0));
				}
			}
			String kind = b.optString("Kind");
			JSONObject loc = null;
			for (JSONObject l : locs) {
				if (l.optString("PlyLocationID").equals(b.optString("PlyLocationID"))) {
					loc = l;
				}
			}
			if (loc == null) {
				if (kind.equals("current") || kind.equals("hometown")) {
					locs.removeIf(l -> l.optString("Kind").equals(kind));
				}
				loc = new JSONObject().put("PlyLocationID", BackendServer.newId());
				locs.add(loc);
			}
			merge(loc, b);
			if (kind.equals("current")) {
				p.put("CurrentLocation", loc);
			} else if (kind.equals("hometown")) {
				p.put("HometownLocation", loc);
			}
			return BackendServer.ok(loc.getString("PlyLocationID"));
		});
		on(s, "POST", "ply/location/del/{me}/{id}", r -> {
			JSONObject p = me(s, r);
			String id = r.var("id");
			PeopleData.listOf(d.locations, p.getString("PlyId")).removeIf(l -> l.optString("PlyLocationID").equals(id));
			for (String k : new String[] {"CurrentLocation", "HometownLocation"}) {
				if (p.optJSONObject(k) != null && p.getJSONObject(k).optString("PlyLocationID").equals(id)) {
					p.remove(k);
				}
			}
			return BackendServer.ok();
		});
		// GetUsedAddress asks kind "O": the used addresses, i.e. all but current/hometown
		on(s, "GET", "ply/location/list/{kind}/{me}", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : PeopleData.listOf(d.locations, r.var("me"))) {
				String k = l.optString("Kind");
				if (r.var("kind").equals("O") ? !k.equals("current") && !k.equals("hometown") : k.equals(r.var("kind"))) {
					out.put(l);
				}
			}
			return out;
		});
		on(s, "POST", "ply/list", r -> queryPlayers(s, d, r));
	}

	private static String phoneDigits(String v) {
		String n = v.replaceAll("[^0-9]", "");
		return n.length() == 13 && n.startsWith("86") ? n.substring(2) : n;
	}

	private static boolean cityMatches(JSONObject loc, String name) {
		if (loc == null) {
			return false;
		}
		for (String k : new String[] {"City", "Province", "District"}) {
			String v = loc.optString(k);
			if (!v.isEmpty() && (v.contains(name) || name.contains(v))) {
				return true;
			}
		}
		return false;
	}

	/** ply/list: QueryKind 3/4/5 (players who followed or collected / checked in at / reposted ActObjectID: PeopleData.actors and the content state's acts), 7 (may know), else the search conditions. */
	private static JSONArray queryPlayers(BackendServer s, PeopleData d, BackendServer.Request r) throws Exception {
		JSONObject q = r.json();
		String me = q.optString("PlyId", r.me);
		String kind = q.optString("QueryKind");
		List<String> ids = new ArrayList<String>();
		if (kind.equals("3") || kind.equals("4") || kind.equals("5")) {
			String obj = q.optString("ActObjectID");
			ids = PeopleData.actorsOf(kind, obj);
			if (!kind.equals("3")) {
				ContentData b = ContentData.of(s);
				synchronized (b) {
					for (String id : ContentData.playersWhoActedIn(b, obj, kind.equals("4") ? "check" : "repost")) {
						if (!ids.contains(id)) {
							ids.add(id);
						}
					}
				}
			}
		} else if (kind.equals("7")) {
			Set<String> known = new LinkedHashSet<String>();
			for (String f : d.friendsOf(me).keySet()) {
				known.addAll(d.friendsOf(f).keySet());
			}
			known.addAll(s.players.keySet());
			for (String id : known) {
				if (!id.equals(me) && relation(d, me, id) == 0 && ids.size() < 20) {
					ids.add(id);
				}
			}
		} else {
			Set<String> book = new HashSet<String>();
			for (String n : q.optString("AddressBook").split(",")) {
				if (!phoneDigits(n).isEmpty()) {
					book.add(phoneDigits(n));
				}
			}
			for (JSONObject p : s.players.values()) {
				String id = p.getString("PlyId");
				if (id.equals(me)) {
					continue;
				}
				if (q.has("AddressBook") && !book.contains(phoneDigits(p.optString("UserName")))) {
					continue;
				}
				String nick = q.optString("NickName");
				if (!nick.isEmpty() && !p.optString("NickName").toLowerCase().contains(nick.toLowerCase())
						&& !p.optString("UserName").equals(nick)) {
					continue;
				}
				String gender = q.optString("Gender");
				if (!gender.isEmpty() && !gender.equals("Unspecified") && !gender.equals(p.optString("Gender"))) {
					continue;
				}
				String birthday = p.optString("Birthday");
				if (!q.optString("BirthdayStart").isEmpty() && (birthday.isEmpty() || birthday.compareTo(q.optString("BirthdayStart")) < 0)) {
					continue;
				}
				if (!q.optString("BirthdayEnd").isEmpty() && (birthday.isEmpty() || birthday.substring(0, 10).compareTo(q.optString("BirthdayEnd")) > 0)) {
					continue;
				}
				if (!q.optString("CurrentCity").isEmpty() && !cityMatches(p.optJSONObject("CurrentLocation"), q.optString("CurrentCity"))) {
					continue;
				}
				if (!q.optString("HometownCity").isEmpty() && !cityMatches(p.optJSONObject("HometownLocation"), q.optString("HometownCity"))) {
					continue;
				}
				if (!q.optString("FavoriteSports").isEmpty()) {
					boolean any = false;
					List<String> mine = java.util.Arrays.asList(p.optString("FavoriteSports").split("、"));
					for (String sport : q.optString("FavoriteSports").split("、")) {
						any |= mine.contains(sport);
					}
					if (!any) {
						continue;
					}
				}
				ids.add(id);
			}
		}
		JSONArray out = new JSONArray();
		for (String id : ids) {
			JSONObject v = view(s, d, id, me);
			if (v != null) {
				if (kind.equals("4")) {
					// at a venue: Flag 1 checked in within the last 2 hours (here now), 2 been here
					ContentData b = ContentData.of(s);
					synchronized (b) {
						v.put("Flag", Events.checkedInSince(b, id, q.optString("ActObjectID"), System.currentTimeMillis() - 2 * 3600 * 1000L) ? 1 : 2);
					}
				}
				out.put(v);
			}
		}
		return out;
	}

	// ---- friends ----

	private static JSONObject request(PeopleData d, String id) {
		for (JSONObject q : d.requests) {
			if (q.optString("RelationReqID").equals(id)) {
				return q;
			}
		}
		return null;
	}

	private static void dropRequest(BackendServer s, PeopleData d, JSONObject q) {
		d.requests.remove(q);
		PeopleData.listOf(d.notices, q.optString("ToPlyID")).removeIf(n -> n.optString("ObjId").equals(q.optString("RelationReqID")));
	}

	private static void befriend(PeopleData d, String a, String b, String privacy, String forcePost) throws Exception {
		String accept = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
		JSONObject rel = new JSONObject();
		rel.put("ViewName", "");
		rel.put("PrivacyCode", privacy.isEmpty() ? "Open" : privacy);
		rel.put("AcceptTime", accept);
		d.friendsOf(a).put(b, rel);
		if (forcePost.isEmpty() || Integer.parseInt(forcePost) == 0) {
			PeopleData.follows.add(a + "/" + b);
		}
	}

	/** The request's sender and receiver become friends, each with their own settings. */
	private static void accept(BackendServer s, PeopleData d, JSONObject q, String privacy, String forcePost) throws Exception {
		String from = q.optString("FromPlyID");
		String to = q.optString("ToPlyID");
		befriend(d, from, to, q.optString("PrivacyCode"), q.optString("IsForcePost"));
		befriend(d, to, from, privacy, forcePost);
		for (JSONObject g : PeopleData.listOf(d.groups, from)) {
			if (g.optString("GroupID").equals(q.optString("GroupID"))) {
				g.getJSONArray("PlyGroupDetails").put(new JSONObject().put("ToPlyID", to).put("ToPlyViewName", nick(s, to)));
			}
		}
		dropRequest(s, d, q);
		Notices.add(s, from, to, "Other", "Ply", to, nick(s, to) + " 同意了你的玩伴请求");
	}

	private static JSONObject requestView(BackendServer s, JSONObject q) throws Exception {
		JSONObject v = PeopleData.copy(q);
		for (String side : new String[] {"From", "To", "By"}) {
			String id = q.optString(side + "PlyID");
			JSONObject p = s.players.get(id);
			v.put(side + "PlyPic", PeopleData.str(p, "PictureSmallUrl"));
			v.put(side + "PlyViewName", PeopleData.str(p, "NickName", "UserName"));
		}
		return v;
	}

	private static void unfriend(PeopleData d, String a, String b) {
		d.friendsOf(a).remove(b);
		PeopleData.follows.remove(a + "/" + b);
		for (JSONObject g : PeopleData.listOf(d.groups, a)) {
			JSONArray m = g.optJSONArray("PlyGroupDetails");
			for (int i = m.length() - 1; i >= 0; i--) {
				if (m.optJSONObject(i).optString("ToPlyID").equals(b)) {
					m.remove(i);
				}
			}
		}
	}

	private static JSONObject group(PeopleData d, String owner, String gid) {
		for (JSONObject g : PeopleData.listOf(d.groups, owner)) {
			if (g.optString("GroupID").equals(gid)) {
				return g;
			}
		}
		return null;
	}

	private static boolean inGroup(JSONObject g, String pid) {
		for (JSONObject m : PeopleData.list(g.optJSONArray("PlyGroupDetails"))) {
			if (m.optString("ToPlyID").equals(pid)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject groupBody(BackendServer.Request r, JSONObject g) throws Exception {
		JSONObject b = r.json();
		g.put("GroupName", b.optString("GroupName"));
		g.put("Des", b.optString("Des"));
		g.put("Pic", b.optString("Pic"));
		g.put("PlyID", r.var("me"));
		g.put("PlyGroupDetails", b.optJSONArray("PlyGroupDetails") != null ? b.getJSONArray("PlyGroupDetails") : new JSONArray());
		return g;
	}

	private static void registerFriend(BackendServer s, PeopleData d) {
		on(s, "POST", "ply/friend/req/add/{me}", r -> {
			JSONObject b = r.json();
			String from = b.optString("FromPlyID", r.var("me"));
			String to = b.optString("ToPlyID");
			if (!s.players.containsKey(to) || to.equals(from)) {
				return BackendServer.rst("A0002");
			}
			if (d.friendsOf(from).containsKey(to)) {
				return BackendServer.rst("A0005");
			}
			for (JSONObject q : new ArrayList<JSONObject>(d.requests)) {
				if (q.optString("FromPlyID").equals(to) && q.optString("ToPlyID").equals(from)) {
					accept(s, d, q, b.optString("PrivacyCode"), b.optString("IsForcePost"));
					return BackendServer.ok(q.optString("RelationReqID"));
				}
				if (q.optString("FromPlyID").equals(from) && q.optString("ToPlyID").equals(to)) {
					dropRequest(s, d, q);
				}
			}
			JSONObject q = new JSONObject();
			q.put("RelationReqID", BackendServer.newId());
			q.put("FromPlyID", from);
			q.put("ToPlyID", to);
			q.put("ByPlyID", b.optString("ByPlyID", from));
			q.put("Msg", b.optString("Msg"));
			q.put("PrivacyCode", b.optString("PrivacyCode", "Open"));
			q.put("GroupID", b.optString("GroupID"));
			q.put("IsForcePost", b.optString("IsForcePost", "0"));
			q.put("RReqFromKind", "owner");
			q.put("RReqStatus", "Wait");
			q.put("RequestDate", BackendServer.now());
			d.requests.add(q);
			String msg = b.optString("Msg");
			Notices.add(s, to, from, "Other", "FPR", q.getString("RelationReqID"),
					nick(s, from) + " 请求加你为玩伴" + (msg.isEmpty() ? "" : "：" + msg));
			return BackendServer.ok(q.getString("RelationReqID"));
		});
		// both the requests I sent and those I received, newest first
		on(s, "GET", "ply/friend/req/list/{me}", r -> {
			String me = r.var("me");
			JSONArray out = new JSONArray();
			for (int i = d.requests.size() - 1; i >= 0; i--) {
				JSONObject q = d.requests.get(i);
				if (q.optString("FromPlyID").equals(me) || q.optString("ToPlyID").equals(me)) {
					out.put(requestView(s, q));
				}
			}
			return out;
		});
		on(s, "POST", "ply/friend/req/update/{me}/{id}", r -> {
			JSONObject q = request(d, r.var("id"));
			if (q == null) {
				return BackendServer.rst("A0003");
			}
			if (r.q("rreqstatus").equalsIgnoreCase("Agree")) {
				accept(s, d, q, "Open", "0");
			} else {
				dropRequest(s, d, q);
			}
			return BackendServer.ok();
		});
		on(s, "POST", "ply/friend/req/del/{me}/{id}", r -> {
			JSONObject q = request(d, r.var("id"));
			if (q != null) {
				dropRequest(s, d, q);
			}
			return BackendServer.ok();
		});
		on(s, "GET", "ply/friend/list/{id}", r -> {
			JSONArray out = new JSONArray();
			for (String f : d.friendsOf(r.var("id")).keySet()) {
				if (s.players.containsKey(f)) {
					out.put(friendView(s, d, r.var("id"), f, r.me));
				}
			}
			return out;
		});
		on(s, "GET", "ply/friend/count/{id}", r -> BackendServer.ok().put("Cnt", d.friendsOf(r.var("id")).size()));
		on(s, "POST", "ply/friend/update/{me}/{id}", r -> {
			JSONObject rel = d.friendsOf(r.var("me")).get(r.var("id"));
			if (rel == null) {
				return BackendServer.rst("A0003");
			}
			if (r.query.containsKey("viewname")) {
				rel.put("ViewName", r.q("viewname"));
			}
			if (r.query.containsKey("privacycode")) {
				rel.put("PrivacyCode", r.q("privacycode"));
			}
			return BackendServer.ok();
		});
		on(s, "POST", "ply/friend/del/{me}/{id}", r -> {
			unfriend(d, r.var("me"), r.var("id"));
			unfriend(d, r.var("id"), r.var("me"));
			return BackendServer.ok();
		});

		// groups
		on(s, "GET", "ply/friend/group/list/{me}", r -> PeopleData.array(PeopleData.listOf(d.groups, r.var("me"))));
		on(s, "GET", "ply/friend/group/list/friend/{me}/{id}", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : PeopleData.listOf(d.groups, r.var("me"))) {
				if (inGroup(g, r.var("id"))) {
					out.put(g);
				}
			}
			return out;
		});
		on(s, "GET", "ply/friend/group/friend/list/{me}/{gid}", r -> {
			JSONArray out = new JSONArray();
			JSONObject g = group(d, r.var("me"), r.var("gid"));
			for (JSONObject m : PeopleData.list(g == null ? null : g.optJSONArray("PlyGroupDetails"))) {
				String f = m.optString("ToPlyID");
				if (d.friendsOf(r.var("me")).containsKey(f) && s.players.containsKey(f)) {
					out.put(friendView(s, d, r.var("me"), f, r.var("me")));
				}
			}
			return out;
		});
		on(s, "POST", "ply/friend/group/add/{me}", r -> {
			JSONObject g = groupBody(r, new JSONObject().put("GroupID", BackendServer.newId()));
			PeopleData.listOf(d.groups, r.var("me")).add(g);
			return BackendServer.ok(g.getString("GroupID"));
		});
		on(s, "POST", "ply/friend/group/update/{me}/{gid}", r -> {
			JSONObject g = group(d, r.var("me"), r.var("gid"));
			if (g == null) {
				return BackendServer.rst("A0003");
			}
			groupBody(r, g);
			return BackendServer.ok(g.getString("GroupID"));
		});
		on(s, "POST", "ply/friend/group/del/{me}/{gid}", r -> {
			PeopleData.listOf(d.groups, r.var("me")).removeIf(g -> g.optString("GroupID").equals(r.var("gid")));
			return BackendServer.ok();
		});
		on(s, "POST", "ply/friend/group/detail/add/{me}/{gid}/{id}", r -> {
			JSONObject g = group(d, r.var("me"), r.var("gid"));
			if (g == null) {
				return BackendServer.rst("A0003");
			}
			if (!inGroup(g, r.var("id"))) {
				g.getJSONArray("PlyGroupDetails").put(new JSONObject().put("ToPlyID", r.var("id")).put("ToPlyViewName", r.q("viewname")));
			}
			return BackendServer.ok();
		});
		on(s, "POST", "ply/friend/group/detail/del/{me}/{gid}/{id}", r -> {
			JSONObject g = group(d, r.var("me"), r.var("gid"));
			JSONArray m = g == null ? new JSONArray() : g.getJSONArray("PlyGroupDetails");
			for (int i = m.length() - 1; i >= 0; i--) {
				if (m.getJSONObject(i).optString("ToPlyID").equals(r.var("id"))) {
					m.remove(i);
				}
			}
			return BackendServer.ok();
		});

		// last: ply/{id} must not shadow the fixed words above
		on(s, "GET", "ply/{id}", r -> {
			JSONObject v = view(s, d, r.var("id"), r.me);
			return v != null ? v : BackendServer.rst("U0002");
		});
	}
}
