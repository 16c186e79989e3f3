// Part of the backend replacement: the feed (service "post"), acts (service "act") and the 影像 photos (service "file/photo").
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Posts {
	static final String ZERO = BackendServer.NO_PLAYER;

	/** PostKind by the route's first word (DongtaiInterface.PostDongtai). */
	static String kindOf(String route, JSONObject model) {
		switch (route.toLowerCase()) {
		case "pic":
			return "ImgPost";
		case "repost":
			return "Repost";
		case "property":
			return "PropertyPost";
		case "propertyre":
			return "PropertyRepost";
		case "team":
			return "TeamPost";
		case "evt":
			return "EvtPost";
		case "topicreply":
			return "TalkPost";
		case "lg":
			return "BrandPost";
		case "check":
			return "CheckPost";
		case "plycall":
			return "PlycallPost";
		case "plcall":
			return "PlcallPost";
		default:
			return model.has("PicList") ? "ImgPost" : "WordPost";
		}
	}

	static boolean isComment(JSONObject p) {
		String parent = p.optString("ParentPostID");
		return !parent.isEmpty() && !parent.equals(ZERO) && !p.optString("PostKind").startsWith("Score");
	}

	/** The objects a post belongs to (venue, team, event, topic, brand). */
	static List<String> objectsOf(JSONObject p) {
		List<String> out = new ArrayList<String>();
		JSONObject c = p.optJSONObject("PostContent");
		if (c != null) {
			for (String k : new String[] {"PropertyID", "PropertId", "TeamID", "EvtID", "TopicId", "LgId", "ActAddressID"}) {
				if (!c.optString(k).isEmpty()) {
					out.add(c.optString(k));
				}
			}
		}
		JSONObject where = p.optJSONObject("DoWhere");
		if (where != null && !where.optString("AddressID").isEmpty()) {
			out.add(where.optString("AddressID"));
		}
		return out;
	}

	/** Whether me may see the post: PrivacyCode Open, Ply (the author's friends) or Owner. */
	static boolean visible(ContentData d, JSONObject p, String me) {
		String code = p.optString("PrivacyCode");
		String author = p.optString("PlyID");
		if (code.isEmpty() || code.equals("Open") || author.equals(me)) {
			return true;
		}
		Map<String, JSONObject> friends = PeopleData.of(d.s).friends.get(author);
		return code.equals("Ply") && friends != null && friends.containsKey(me);
	}

	/** A post as DongtaiInfo reads it, for the caller me. */
	static JSONObject out(ContentData d, JSONObject p, String me, int depth) throws Exception {
		JSONObject o = ContentData.pub(p);
		String author = p.optString("PlyID");
		o.put("ViewName", d.name(author));
		o.put("PlyPic", d.pic(author));
		String id = p.optString("PostID");
		String kind = p.optString("PostKind");
		JSONObject c = ContentData.copy(p.optJSONObject("PostContent"));
		if (kind.equals("Repost") && depth < 3) {
			JSONObject org = d.post(c.optString("OrgPostID"));
			if (org != null) {
				c.put("OrgPost", out(d, org, me, depth + 1));
			}
		}
		if (kind.equals("PropertyPost") || kind.equals("PropertyRepost")) {
			JSONObject v = d.venues.get(c.optString("PropertyID"));
			if (v != null) {
				c.put("PropertyName", v.optString("PropertyName"));
				if (c.optString("Logo").isEmpty()) {
					c.put("Logo", v.optString("Logo"));
				}
			}
		}
		o.put("PostContent", c);
		JSONObject other = new JSONObject();
		other.put("PostPlyStatus", "Wait");
		if (kind.equals("TeamPost")) {
			JSONObject team = PeopleData.of(d.s).teams.get(c.optString("TeamID"));
			if (team != null) {
				other = ContentData.pub(team);
				other.remove("Applies");
				other.remove("Roles");
				other.remove("MemberRoles");
				other.remove("Places");
			}
			other.put("TeamID", c.optString("TeamID"));
		} else if (kind.equals("EvtPost")) {
			JSONObject e = d.event(c.optString("EvtID"));
			other = e == null ? new JSONObject().put("EvtID", c.optString("EvtID")) : Events.out(d, e, me);
		} else if (kind.equals("PlycallPost") || kind.equals("PlcallPost")) {
			other.put("AcceptCount", 0);
			other.put("MyAcceptCount", 0);
		}
		o.put("PostOtherContent", other);
		JSONArray likes = new JSONArray();
		JSONArray reposts = new JSONArray();
		JSONArray subs = new JSONArray();
		for (JSONObject a : d.acts) {
			if (a.optString("Kind").equals("like") && a.optString("ObjId").equals(id)) {
				likes.put(d.brief(a.optString("PlyId")).put("Uid", a.optString("Uid")).put("ActTime", a.optString("CreateDate")));
			}
		}
		for (JSONObject q : d.posts) {
			if (q.optString("PostKind").equals("Repost") && q.optJSONObject("PostContent").optString("OrgPostID").equals(id)) {
				reposts.put(d.brief(q.optString("PlyID")).put("ActTime", q.optString("CreateDate")));
			} else if (isComment(q) && q.optString("ParentPostID").equals(id) && depth < 3) {
				subs.put(out(d, q, me, depth + 1));
			}
		}
		o.put("FavPlys", likes);
		o.put("RepostPlys", reposts);
		o.put("SubPost", subs);
		JSONObject fav = d.act(me, "fav", id);
		o.put("PostFavId", fav == null ? "" : fav.optString("Uid"));
		return o;
	}

	static JSONArray page(ContentData d, List<JSONObject> list, String me, String dir, String n, String from) throws Exception {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject p : list) {
			if (visible(d, p, me)) {
				shown.add(p);
			}
		}
		JSONArray page = ContentData.pageById(shown, dir, n, from);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(out(d, page.getJSONObject(i), me, 0));
		}
		return out;
	}

	/** The top-level posts of one list kind (DongtaiInterface list/<kind>/...), oldest first. */
	static List<JSONObject> listOf(ContentData d, String kind, String id) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (kind.equals("fav")) {
			for (JSONObject a : d.acts) {
				if (a.optString("Kind").equals("fav") && a.optString("ObjKind").equals("post") && a.optString("PlyId").equals(id)) {
					JSONObject p = d.post(a.optString("ObjId"));
					if (p != null) {
						out.add(p);
					}
				}
			}
			out.sort((x, y) -> x.optInt("Id") - y.optInt("Id"));
			return out;
		}
		for (JSONObject p : d.posts) {
			if (isComment(p)) {
				continue;
			}
			if (kind.equals("home") || (kind.equals("ply") && p.optString("PlyID").equals(id))
					|| (!kind.equals("ply") && objectsOf(p).contains(id))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The Post notice of a comment, like or repost to the post's author (and a replied player). */
	static void notice(ContentData d, JSONObject parent, JSONObject from, String subKind, String text) throws Exception {
		String me = from.optString("PlyID");
		List<String> to = new ArrayList<String>();
		to.add(parent.optString("PlyID"));
		JSONObject c = from.optJSONObject("PostContent");
		JSONArray rel = c == null ? null : c.optJSONArray("PostRelObjects");
		for (int i = 0; rel != null && i < rel.length(); i++) {
			if (rel.getJSONObject(i).optInt("ObjectType") == 0) {
				to.add(rel.getJSONObject(i).optString("ObjectId"));
			}
		}
		JSONObject pc = parent.optJSONObject("PostContent");
		JSONArray pics = pc == null ? null : pc.optJSONArray("PicList");
		for (String ply : to) {
			if (ply.isEmpty() || ply.equals(me)) {
				continue;
			}
			JSONObject extra = new JSONObject().put("ObjSubKind", subKind);
			extra.put("Txt", pc == null ? "" : pc.optString("WordContent", pc.optString("Txt")));
			extra.put("PicPath", pics != null && pics.length() > 0 ? pics.getJSONObject(0).optString("PicPath") : "");
			d.notice(ply, me, "Post", "Post", parent.optString("PostID"), text, extra);
		}
	}

	static void register(BackendServer s, ContentData d) {
		// Likes (赞): AddFavorite / DeleteFavorite
		s.post("post/fav/add", d.sync(r -> {
			JSONObject b = r.json();
			String ply = b.optString("PlyID", r.me);
			JSONObject p = d.post(b.optString("ParentPostID"));
			if (p == null) {
				return BackendServer.rst("A0002");
			}
			boolean had = d.act(ply, "like", p.optString("PostID")) != null;
			JSONObject a = d.addAct(ply, "like", "post", p.optString("PostID"));
			if (!had) {
				notice(d, p, new JSONObject().put("PlyID", ply), "FavPost", "");
			}
			return BackendServer.ok(a.optString("Uid")).put("Cnt", d.actCount("like", p.optString("PostID")));
		}));
		s.post("post/fav/del/{id}", d.sync(r -> {
			d.removeAct(r.me, "like", r.var("id"));
			return BackendServer.ok().put("Cnt", d.actCount("like", r.var("id")));
		}));
		// PostDongtai: <route>/add (and the score routes) with {PostContentModel, ParentPostID?, PlyID?, ...}
		s.post("post/Post/Score/{*rest}", d.sync(r -> add(d, r, r.var("rest").equalsIgnoreCase("Put/Add") ? "ScorePutPost" : "ScoreCfmPost")));
		s.post("post/{route}/add", d.sync(r -> add(d, r, kindOf(r.var("route"), r.json().optJSONObject("PostContentModel")))));
		s.post("post/{route}/update/{id}", d.sync(r -> {
			JSONObject p = d.post(r.var("id"));
			if (p == null || !p.optString("PlyID").equals(r.me)) {
				return BackendServer.rst("A0002");
			}
			JSONObject b = r.json();
			p.put("PostContent", b.optJSONObject("PostContentModel") == null ? new JSONObject() : b.getJSONObject("PostContentModel"));
			return BackendServer.ok(p.optString("PostID")).put("ID", p.optInt("Id"));
		}));
		s.post("post/{route}/del/{id}", d.sync(r -> {
			JSONObject p = d.post(r.var("id"));
			if (p == null) {
				return BackendServer.rst("A0002");
			}
			if (!p.optString("PlyID").equals(r.me)) {
				return BackendServer.rst("A0003");
			}
			List<String> gone = new ArrayList<String>();
			gone.add(p.optString("PostID"));
			for (int i = 0; i < gone.size(); i++) {
				for (JSONObject q : new ArrayList<JSONObject>(d.posts)) {
					if (q.optString("ParentPostID").equals(gone.get(i))) {
						gone.add(q.optString("PostID"));
					}
				}
			}
			d.posts.removeIf(q -> gone.contains(q.optString("PostID")));
			d.acts.removeIf(a -> gone.contains(a.optString("ObjId")));
			return BackendServer.ok();
		}));
		// Lists: list/{up|down}/<me>/<n>/<from> (home) and list/<kind>/{up|down}/<id>/<n>/<from>
		s.get("post/list/{dir}/{me}/{n}/{from}", d.sync(r -> page(d, listOf(d, "home", ""), r.me, r.var("dir"), r.var("n"), r.var("from"))));
		s.get("post/list/{kind}/{dir}/{id}/{n}/{from}", d.sync(r -> {
			String kind = r.var("kind").toLowerCase();
			return page(d, listOf(d, kind, r.var("id")), r.me, r.var("dir"), r.var("n"), r.var("from"));
		}));
		s.get("post/{id}", d.sync(r -> {
			JSONObject p = d.post(r.var("id"));
			return p == null ? BackendServer.rst("A0002") : out(d, p, r.me, 0);
		}));

		// ---- act: follow / collect ----
		s.post("act/follow/add/{kind}/{me}/{id}", d.sync(r -> {
			String me = r.var("me").equals(ZERO) ? r.me : r.var("me");
			if (me.isEmpty()) {
				return BackendServer.rst("A0004");
			}
			JSONObject a = d.addAct(me, "follow", r.var("kind").toLowerCase(), r.var("id"));
			return BackendServer.ok(a.optString("Uid")).put("Cnt", d.actCount("follow", r.var("id")));
		}));
		s.post("act/follow/del/{me}/{id}", d.sync(r -> {
			d.removeAct(r.var("me"), "follow", r.var("id"));
			return BackendServer.ok().put("Cnt", d.actCount("follow", r.var("id")));
		}));
		s.get("act/follow/exist/{me}/{id}", d.sync(r -> BackendServer.rst(d.act(r.var("me"), "follow", r.var("id")) != null ? "T0001" : "A0000")));
		s.post("act/fav/add/{kind}/{id}", d.sync(r -> {
			if (r.me.isEmpty()) {
				return BackendServer.rst("A0004");
			}
			JSONObject a = d.addAct(r.me, "fav", r.var("kind").toLowerCase(), r.var("id"));
			return BackendServer.ok(a.optString("Uid"));
		}));
		s.post("act/fav/del/{kind}/{id}", d.sync(r -> {
			d.removeAct(r.me, "fav", r.var("id"));
			return BackendServer.ok();
		}));

		// ---- file/photo: the 影像 photos of an object ----
		s.get("file/photo/list/sys/{id}/{size}/{index}", d.sync(r -> {
			List<JSONObject> all = photosOf(d, r.var("id"));
			return ContentData.pageOf(all, new JSONObject().put("PageSize", Integer.parseInt(r.var("size"))).put("PageIndex", Integer.parseInt(r.var("index"))));
		}));
	}

	/** The pictures of a player's posts, or of the posts on an object (event, brand, venue...); newest first. */
	static List<JSONObject> photosOf(ContentData d, String id) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = d.posts.size() - 1; i >= 0; i--) {
			JSONObject p = d.posts.get(i);
			if (!visible(d, p, "") || !(p.optString("PlyID").equals(id) || objectsOf(p).contains(id))) {
				continue;
			}
			JSONArray pics = p.optJSONObject("PostContent").optJSONArray("PicList");
			for (int j = 0; pics != null && j < pics.length(); j++) {
				out.add(ContentData.copy(pics.getJSONObject(j)).put("PostID", p.optString("PostID")).put("CreateDate", p.optString("CreateDate")));
			}
		}
		return out;
	}

	static JSONObject add(ContentData d, BackendServer.Request r, String kind) throws Exception {
		JSONObject b = r.json();
		JSONObject p = new JSONObject();
		for (java.util.Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("PostContentModel")) {
				p.put(k, b.get(k));
			}
		}
		String me = b.optString("PlyID", r.me);
		if (me.isEmpty()) {
			return BackendServer.rst("A0004");
		}
		JSONObject c = b.optJSONObject("PostContentModel") == null ? new JSONObject() : b.getJSONObject("PostContentModel");
		if (kind.equals("ScorePutPost")) {
			p.put("ParentPostID", c.optString("OrgPostId"));
			JSONObject org = d.post(c.optString("OrgPostId"));
			c.put("PostContent", org == null ? new JSONObject() : org.optJSONObject("PostContent"));
		}
		if (kind.equals("PlycallPost") && c.optString("ActDateTime").length() == 16) {
			c.put("ActDateTime", c.optString("ActDateTime") + ":00");
		}
		if (kind.equals("CheckPost")) {
			c.put("PostCheckContentID", BackendServer.newId());
			c.put("IsComment", false);
			PeopleData.addActor("4", c.optString("PropertyID"), me);
		}
		if (kind.equals("PlcallPost")) {
			c.put("SendCnt", d.venues.size());
		}
		for (String k : new String[] {"PicList"}) {
			JSONArray pics = c.optJSONArray(k);
			for (int i = 0; pics != null && i < pics.length(); i++) {
				JSONObject pic = pics.getJSONObject(i);
				pic.put("PicPath", d.abs(pic.optString("PicPath")));
			}
		}
		int index = d.nextInt();
		String id = BackendServer.newId();
		p.put("Id", index);
		p.put("PostID", id);
		p.put("PlyID", me);
		p.put("PostKind", kind);
		p.put("PostContent", c);
		p.put("CreateDate", BackendServer.now());
		if (!p.has("PrivacyCode")) {
			p.put("PrivacyCode", "Open");
		}
		d.posts.add(p);
		if (kind.equals("Repost")) {
			PeopleData.addActor("5", c.optString("OrgPostID"), me);
			JSONObject org = d.post(c.optString("OrgPostID"));
			if (org != null) {
				notice(d, org, p, "Repost", "");
			}
		} else if (kind.equals("PropertyRepost")) {
			PeopleData.addActor("5", c.optString("PropertyID"), me);
		}
		if (isComment(p)) {
			JSONObject parent = d.post(p.optString("ParentPostID"));
			if (parent != null) {
				notice(d, parent, p, "CommentPost", c.optString("WordContent"));
			}
		}
		return BackendServer.ok(id).put("ID", index);
	}
}
