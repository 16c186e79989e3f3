// Part of the backend replacement: the kept state of people (accounts, friends, groups, teams, notices, messages), one per server.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeopleData {
	/**
	 * Who acted on an object, filled by the content services: key "<QueryKind>/<objId>" → ids. ply/list reads kinds
	 * "3" (players who followed/collected), "4" (players at a venue) and "5" (players who reposted) besides
	 * ContentData.playersWhoActedIn; team/list reads "6" (teams signed up for an event), "7" (teams invited to it)
	 * and "8" (teams at a venue, besides their active places).
	 */
	public static final Map<String, Set<String>> actors = new ConcurrentHashMap<String, Set<String>>();
	/** Follows as "<playerId>/<objId>" (the player gets the object's posts); ply/{id} answers IsForcePost from it. */
	public static final Set<String> follows = ConcurrentHashMap.newKeySet();

	public static void addActor(String kind, String objId, String id) {
		actors.computeIfAbsent(kind + "/" + objId, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>())).add(id);
	}

	public static void removeActor(String kind, String objId, String id) {
		Set<String> set = actors.get(kind + "/" + objId);
		if (set != null) {
			set.remove(id);
		}
	}

	static List<String> actorsOf(String kind, String objId) {
		Set<String> set = actors.get(kind + "/" + objId);
		if (set == null) {
			return new ArrayList<String>();
		}
		synchronized (set) {
			return new ArrayList<String>(set);
		}
	}

	private static final Map<BackendServer, PeopleData> all = new WeakHashMap<BackendServer, PeopleData>();

	public static synchronized PeopleData of(BackendServer s) {
		return all.computeIfAbsent(s, k -> new PeopleData());
	}

	/** phone → player id; player id → password. */
	final Map<String, String> phones = new HashMap<String, String>();
	final Map<String, String> pwds = new HashMap<String, String>();
	/** player id → push token. */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** player id → last reported position {Lng, Lat, AddressCode, Address}. */
	final Map<String, JSONObject> status = new HashMap<String, JSONObject>();
	/** player id → all saved locations (LocationInfo keys). */
	final Map<String, List<JSONObject>> locations = new HashMap<String, List<JSONObject>>();
	/** player id → friend id → {ViewName, PrivacyCode, AcceptTime}. */
	final Map<String, Map<String, JSONObject>> friends = new HashMap<String, Map<String, JSONObject>>();
	/** Pending friend requests (FriendRequestInfo keys). */
	final List<JSONObject> requests = new ArrayList<JSONObject>();
	/** owner id → groups (GroupInfo keys + PlyGroupDetails). */
	final Map<String, List<JSONObject>> groups = new HashMap<String, List<JSONObject>>();
	/** Teams by id, each with its lists and the internal "Applies", "Roles", "MemberRoles", "Places". */
	public final Map<String, JSONObject> teams = new LinkedHashMap<String, JSONObject>();
	/** player id → notices, oldest first. */
	public final Map<String, List<JSONObject>> notices = new HashMap<String, List<JSONObject>>();
	/** player id → messages, oldest first. */
	public final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	private int lastInt = 0;

	synchronized int nextInt() {
		return ++lastInt;
	}

	Map<String, JSONObject> friendsOf(String id) {
		return friends.computeIfAbsent(id, k -> new LinkedHashMap<String, JSONObject>());
	}

	static <T> List<T> listOf(Map<String, List<T>> map, String id) {
		return map.computeIfAbsent(id, k -> new ArrayList<T>());
	}

	/** An absolute picture URL: kept if it is one, else put under the server. */
	static String abs(BackendServer s, String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return s.url() + (path.startsWith("/") ? "" : "/") + path;
	}

	/** The first non-empty string among the keys. */
	static String str(JSONObject o, String... keys) {
		if (o == null) {
			return "";
		}
		for (String k : keys) {
			Object v = o.opt(k);
			if (v instanceof JSONObject) {
				String p = str((JSONObject) v, "PicPath", "logoPic");
				if (!p.isEmpty()) {
					return p;
				}
			} else if (v != null && v != JSONObject.NULL && !v.toString().isEmpty()) {
				return v.toString();
			}
		}
		return "";
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}

	static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(o);
		}
		return a;
	}
}
