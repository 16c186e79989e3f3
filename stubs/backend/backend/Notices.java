// Part of the backend replacement: notices (service "ntf") and messages (service "MessageService"); add() is for the people and the content services.
package backend;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notices {
	/**
	 * Creates a notice for toPlayer as NotifyInfo reads it and returns the kept record (add keys such as
	 * Txt, PicPath, ObjSubKind to it afterwards if wanted). type "Post" (replies/likes of posts) or "Other";
	 * urlKind what a tap opens: "Post", "Ply", "FPR", "Site", "Evt", "Team", "TR", "EIT", "None"; objId the
	 * target (UrlId and ObjId); content the text shown (Title and SubTxt).
	 */
	public static JSONObject add(BackendServer s, String toPlayer, String fromPlayer, String type, String urlKind, String objId, String content) {
		PeopleData d = PeopleData.of(s);
		synchronized (d) {
			try {
				JSONObject from = fromPlayer == null ? null : s.players.get(fromPlayer);
				JSONObject n = new JSONObject();
				n.put("Id", d.nextInt());
				n.put("NickName", PeopleData.str(from, "NickName", "UserName"));
				n.put("UserPicPath", PeopleData.str(from, "PictureSmallUrl"));
				n.put("Title", content);
				n.put("UrlKind", urlKind);
				n.put("UrlId", objId);
				n.put("OtherId", "");
				n.put("ReadFlag", 0);
				n.put("ObjKind", type);
				n.put("ObjId", objId);
				n.put("ObjSubKind", "");
				n.put("Txt", "");
				n.put("SubTxt", content);
				n.put("PicPath", "");
				n.put("PlyId", fromPlayer == null ? "" : fromPlayer);
				n.put("CreateDate", BackendServer.now());
				PeopleData.listOf(d.notices, toPlayer).add(n);
				return n;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The welcome messages of a new player, from the seed. */
	static void welcome(BackendServer s, PeopleData d, String playerId) throws Exception {
		JSONArray seeded = s.seed.optJSONArray("welcomeMessages");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject m = PeopleData.copy(seeded.getJSONObject(i));
			m.put("ID", d.nextInt());
			m.put("MsgID", BackendServer.newId());
			m.put("PlyPic", PeopleData.abs(s, m.optString("PlyPic")));
			m.put("CreateDate", BackendServer.now());
			m.put("IsRead", 0);
			PeopleData.listOf(d.messages, playerId).add(m);
		}
	}

	private static String who(BackendServer.Request r) {
		String me = r.var("me");
		return me == null || me.isEmpty() || me.equals(BackendServer.NO_PLAYER) ? r.me : me;
	}

	private static boolean ofType(JSONObject n, String type) {
		return n.optString("ObjKind").equalsIgnoreCase(type);
	}

	static void register(BackendServer s) {
		PeopleData d = PeopleData.of(s);
		// NotifyInterface.GetNotifyListOfType: {NtfList newest first, Cnt unread, Id newest id}
		PeopleServices.on(s, "GET", "ntf/list/{me}/{type}", r -> {
			String type = r.var("type");
			List<JSONObject> all = PeopleData.listOf(d.notices, who(r));
			JSONArray list = new JSONArray();
			int unread = 0;
			int newest = 0;
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject n = all.get(i);
				if (ofType(n, type)) {
					list.put(n);
					unread += n.optInt("ReadFlag") == 1 ? 0 : 1;
					newest = Math.max(newest, n.optInt("Id"));
				}
			}
			return BackendServer.ok().put("NtfList", list).put("Cnt", unread).put("Id", newest);
		});
		PeopleServices.on(s, "GET", "ntf/count/{me}/{type}", r -> {
			int unread = 0;
			for (JSONObject n : PeopleData.listOf(d.notices, who(r))) {
				if (ofType(n, r.var("type")) && n.optInt("ReadFlag") != 1) {
					unread++;
				}
			}
			return BackendServer.ok().put("Cnt", unread);
		});
		PeopleServices.on(s, "POST", "ntf/read/{me}/post/new/{id}", r -> {
			int id = Integer.parseInt(r.var("id"));
			for (JSONObject n : PeopleData.listOf(d.notices, who(r))) {
				if (ofType(n, "Post") && n.optInt("Id") <= id) {
					n.put("ReadFlag", 1);
				}
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "ntf/del/{me}/{type}/{id}", r -> {
			int id = Integer.parseInt(r.var("id"));
			PeopleData.listOf(d.notices, who(r)).removeIf(n -> ofType(n, r.var("type")) && n.optInt("Id") <= id);
			return BackendServer.ok();
		});
		// DeleteNotify: the notice's Id
		PeopleServices.on(s, "POST", "ntf/del/{me}/{id}", r -> {
			String id = r.var("id");
			PeopleData.listOf(d.notices, who(r)).removeIf(n -> n.optString("Id").equals(id));
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "ntf/token/save/{token}", r -> {
			if (!r.me.isEmpty()) {
				d.tokens.put(r.me, r.var("token"));
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "ntf/token/save", r -> {
			d.tokens.remove(r.me);
			return BackendServer.ok();
		});

		// MessageInterface
		PeopleServices.on(s, "POST", "MessageService/List/{me}", r -> {
			List<JSONObject> all = PeopleData.listOf(d.messages, who(r));
			JSONArray out = new JSONArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				out.put(all.get(i));
			}
			return out;
		});
		PeopleServices.on(s, "POST", "MessageService/IsRead", r -> {
			JSONArray model = r.json().optJSONArray("model");
			for (List<JSONObject> l : d.messages.values()) {
				for (JSONObject m : l) {
					for (int i = 0; model != null && i < model.length(); i++) {
						if (model.getJSONObject(i).optInt("ID") == m.optInt("ID")) {
							m.put("IsRead", 1);
						}
					}
				}
			}
			return BackendServer.ok();
		});
		PeopleServices.on(s, "POST", "MessageService/Del", r -> {
			JSONArray model = r.json().optJSONArray("model");
			for (List<JSONObject> l : d.messages.values()) {
				for (Iterator<JSONObject> it = l.iterator(); it.hasNext();) {
					JSONObject m = it.next();
					for (int i = 0; model != null && i < model.length(); i++) {
						if (model.getJSONObject(i).optInt("ID") == m.optInt("ID")) {
							it.remove();
							break;
						}
					}
				}
			}
			return BackendServer.ok();
		});
	}
}
