// Part of the backend replacement: the kept state of content (posts, events, venues, topics, brands, acts, reviews, orders), one per server.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentData {
	private static final Map<BackendServer, ContentData> all = new WeakHashMap<BackendServer, ContentData>();
	/** The state of the server started last (for the static queries of the people services and the tests). */
	private static volatile ContentData current;

	static synchronized ContentData of(BackendServer s) {
		ContentData d = all.get(s);
		if (d == null) {
			d = new ContentData(s);
			all.put(s, d);
			current = d;
		}
		return d;
	}

	/** The kept events (EventInfo keys, as a logged-out caller sees them), newest last. */
	public static List<JSONObject> events() {
		ContentData d = current;
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (d == null) {
			return out;
		}
		synchronized (d) {
			try {
				for (JSONObject e : d.events) {
					out.add(Events.out(d, e, ""));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return out;
	}

	/** The kept posts and comments of the server started last (PostContent as an object), oldest first. */
	public static List<JSONObject> posts() {
		ContentData d = current;
		return d == null ? new ArrayList<JSONObject>() : copies(d, d.posts);
	}

	/** The kept orders (OrderInfo keys), oldest first (for the tests). */
	public static List<JSONObject> orders() {
		ContentData d = current;
		return d == null ? new ArrayList<JSONObject>() : copies(d, d.orders);
	}

	/** Copies of the objects of one of d's lists, taken under d's lock. */
	private static List<JSONObject> copies(ContentData d, List<JSONObject> list) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (d) {
			for (JSONObject o : list) {
				out.add(copy(o));
			}
		}
		return out;
	}

	/**
	 * The players who acted on an object, oldest first. kind: "follow" (act follow), "fav" (collected a
	 * post/photo), "like" (liked a post), "repost" (reposted the post, or posted a PropertyRepost of the
	 * venue), "check" (checked in at the venue).
	 */
	public static List<String> playersWhoActed(String objectId, String kind) {
		ContentData d = current;
		if (d == null) {
			return new ArrayList<String>();
		}
		synchronized (d) {
			return playersWhoActedIn(d, objectId, kind);
		}
	}

	static List<String> playersWhoActedIn(ContentData d, String objectId, String kind) {
		List<String> out = new ArrayList<String>();
		if (kind.equals("repost") || kind.equals("check")) {
			for (JSONObject p : d.posts) {
				String k = p.optString("PostKind");
				JSONObject c = p.optJSONObject("PostContent");
				boolean hit = kind.equals("check") ? k.equals("CheckPost") && c.optString("PropertyID").equals(objectId)
						: (k.equals("Repost") && c.optString("OrgPostID").equals(objectId))
								|| (k.equals("PropertyRepost") && c.optString("PropertyID").equals(objectId));
				if (hit && !out.contains(p.optString("PlyID"))) {
					out.add(p.optString("PlyID"));
				}
			}
		} else {
			for (JSONObject a : d.acts) {
				if (a.optString("Kind").equals(kind) && a.optString("ObjId").equals(objectId) && !out.contains(a.optString("PlyId"))) {
					out.add(a.optString("PlyId"));
				}
			}
		}
		return out;
	}

	final BackendServer s;
	private int lastInt = 0;
	/** Posts and comments (DongtaiInfo keys, PostContent kept as an object), oldest first. */
	final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** Events (EventInfo keys) with the internal "_members" {plyId → {Flag, Time}}, "_invited" {plyId → {InvTime, EvtInvID, From}}, "_teams", "_invTeams". */
	final List<JSONObject> events = new ArrayList<JSONObject>();
	/** Reviews and event questions (CommentInfo keys), oldest first. */
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Acts {Uid, PlyId, Kind follow|fav|like, ObjKind, ObjId, CreateDate}. */
	final List<JSONObject> acts = new ArrayList<JSONObject>();
	final Map<String, JSONObject> venues = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> sports = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();

	private ContentData(BackendServer s) {
		this.s = s;
		try {
			for (JSONObject o : list(s.seed.optJSONArray("sports"))) {
				sports.put(o.getString("Code"), o);
			}
			for (JSONObject o : list(s.seed.optJSONArray("venues"))) {
				venues.put(o.getString("PropertyID"), copy(o));
			}
			for (JSONObject o : list(s.seed.optJSONArray("topics"))) {
				topics.put(o.getString("Id"), copy(o));
			}
			for (JSONObject o : list(s.seed.optJSONArray("brands"))) {
				brands.put(o.getString("LgId"), copy(o));
			}
			// Seeded events carry start/end as days and hours from now ("StartInDays", "StartHour", "Hours").
			for (JSONObject o : list(s.seed.optJSONArray("events"))) {
				JSONObject e = copy(o);
				long day = 24L * 3600 * 1000;
				Date start = new Date((System.currentTimeMillis() / day + e.optInt("StartInDays")) * day);
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				String date = f.format(start);
				e.put("StartTime", date + String.format(" %02d:00:00", e.optInt("StartHour", 9)));
				e.put("EndTime", date + String.format(" %02d:00:00", e.optInt("StartHour", 9) + e.optInt("Hours", 2)));
				e.remove("StartInDays");
				e.remove("StartHour");
				e.remove("Hours");
				e.put("CreateDate", BackendServer.now());
				events.add(e);
			}
		} catch (Exception e) {
			throw new RuntimeException("seed-content", e);
		}
	}

	synchronized int nextInt() {
		return ++lastInt;
	}

	// ---- helpers ----

	/** Notices to send once the state is unlocked (Notices lock their own state). */
	private final ThreadLocal<List<Object[]>> pending = ThreadLocal.withInitial(ArrayList::new);

	/** Runs a handler with this state locked, then sends the notices it made. */
	BackendServer.Handler sync(BackendServer.Handler h) {
		return r -> {
			List<Object[]> list = pending.get();
			list.clear();
			Object reply;
			synchronized (this) {
				reply = h.handle(r);
			}
			for (Object[] n : list) {
				JSONObject rec = Notices.add(s, (String) n[0], (String) n[1], (String) n[2], (String) n[3], (String) n[4], (String) n[5]);
				JSONObject extra = (JSONObject) n[6];
				for (Iterator<String> it = extra.keys(); it.hasNext();) {
					String k = it.next();
					rec.put(k, extra.get(k));
				}
			}
			list.clear();
			return reply;
		};
	}

	/** A notice (Notices.add) for toPlayer, sent after the handler; extra keys are put on the record. */
	void notice(String to, String from, String type, String urlKind, String objId, String content, JSONObject extra) {
		pending.get().add(new Object[] {to, from, type, urlKind, objId, content, extra});
	}

	void notice(String to, String from, String type, String urlKind, String objId, String content) {
		notice(to, from, type, urlKind, objId, content, new JSONObject());
	}

	JSONObject player(String id) {
		return id == null ? null : s.players.get(id);
	}

	String name(String id) {
		return PeopleData.str(player(id), "NickName", "UserName");
	}

	String pic(String id) {
		return abs(PeopleData.str(player(id), "PictureSmallUrl"));
	}

	/** A player as the lists of posts/events read him (PlayerInfo keys). */
	JSONObject brief(String id) throws Exception {
		JSONObject o = new JSONObject();
		o.put("PlyID", id);
		o.put("NickName", name(id));
		o.put("ViewName", name(id));
		o.put("PictureSmallUrl", pic(id));
		o.put("PlyPic", pic(id));
		return o;
	}

	String abs(String path) {
		return PeopleData.abs(s, path);
	}

	/** The act of a player on an object, or null. */
	JSONObject act(String ply, String kind, String objId) {
		for (JSONObject a : acts) {
			if (a.optString("PlyId").equals(ply) && a.optString("Kind").equals(kind) && a.optString("ObjId").equals(objId)) {
				return a;
			}
		}
		return null;
	}

	JSONObject addAct(String ply, String kind, String objKind, String objId) throws Exception {
		JSONObject a = act(ply, kind, objId);
		if (a == null) {
			a = new JSONObject();
			a.put("Uid", BackendServer.newId());
			a.put("PlyId", ply);
			a.put("Kind", kind);
			a.put("ObjKind", objKind);
			a.put("ObjId", objId);
			a.put("CreateDate", BackendServer.now());
			acts.add(a);
			if (!kind.equals("like")) {
				PeopleData.addActor("3", objId, ply);
			}
			if (kind.equals("follow")) {
				PeopleData.follows.add(ply + "/" + objId);
			}
		}
		return a;
	}

	void removeAct(String ply, String kind, String objId) {
		for (Iterator<JSONObject> it = acts.iterator(); it.hasNext();) {
			JSONObject a = it.next();
			if (a.optString("PlyId").equals(ply) && a.optString("Kind").equals(kind) && a.optString("ObjId").equals(objId)) {
				it.remove();
			}
		}
		if (act(ply, "follow", objId) == null && act(ply, "fav", objId) == null) {
			PeopleData.removeActor("3", objId, ply);
		}
		if (kind.equals("follow")) {
			PeopleData.follows.remove(ply + "/" + objId);
		}
	}

	int actCount(String kind, String objId) {
		int n = 0;
		for (JSONObject a : acts) {
			if (a.optString("Kind").equals(kind) && a.optString("ObjId").equals(objId)) {
				n++;
			}
		}
		return n;
	}

	JSONObject post(String postId) {
		for (JSONObject p : posts) {
			if (p.optString("PostID").equals(postId)) {
				return p;
			}
		}
		return null;
	}

	JSONObject event(String id) {
		for (JSONObject e : events) {
			if (e.optString("EvtID").equals(id)) {
				return e;
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject o) {
		return PeopleData.copy(o);
	}

	static List<JSONObject> list(JSONArray a) {
		return PeopleData.list(a);
	}

	static JSONArray array(List<JSONObject> l) {
		return PeopleData.array(l);
	}

	/** A copy without the internal keys (those starting with "_"). */
	static JSONObject pub(JSONObject o) {
		JSONObject c = copy(o);
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			if (k.startsWith("_")) {
				c.remove(k);
			}
		}
		return c;
	}

	/**
	 * A page of a list kept oldest first, newest first: "up" the newest n, "down" the n before the
	 * record whose int Id is from (records with a smaller Id).
	 */
	static JSONArray pageById(List<JSONObject> all, String dir, String n, String from) {
		int count = n == null || n.isEmpty() ? 10 : Integer.parseInt(n);
		int below = dir.equalsIgnoreCase("down") && !from.isEmpty() && !from.equals("0") ? Integer.parseInt(from) : Integer.MAX_VALUE;
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && out.length() < count; i--) {
			if (all.get(i).optInt("Id") < below) {
				out.put(all.get(i));
			}
		}
		return out;
	}

	/** One page of 1-based PageIndex and PageSize (0 = everything). */
	static JSONArray pageOf(List<JSONObject> l, JSONObject q) {
		int size = q.optInt("PageSize", 10);
		int index = Math.max(1, q.optInt("PageIndex", 1));
		JSONArray out = new JSONArray();
		int from = size <= 0 ? 0 : (index - 1) * size;
		for (int i = from; i < l.size() && (size <= 0 || out.length() < size); i++) {
			out.put(l.get(i));
		}
		return out;
	}

	static boolean contains(String text, String key) {
		return key == null || key.isEmpty() || (text != null && text.contains(key));
	}
}
