// Part of the backend replacement: services "sys" (start cover, app version, reports) and "page" (discover page, search, more brands).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pages {
	/** Raises (or sets) the version sys/appver announces; downPath may be relative to the server. */
	public static void setAppVersion(BackendServer s, String ver, int verCode, String downPath, String desc) {
		try {
			JSONObject v = new JSONObject();
			v.put("Ver", ver);
			v.put("VerCode", verCode);
			v.put("DownPath", downPath);
			v.put("VerDes", desc);
			synchronized (PeopleData.of(s)) {
				s.seed.put("appVersion", v);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the objects the pages are built from ----

	/** The content state's venues, brands, topics and events (seeded and kept, in the seed's shapes), by its seed key. */
	private static List<JSONObject> records(BackendServer s, String key) {
		ContentData b = ContentData.of(s);
		synchronized (b) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			java.util.Collection<JSONObject> all = key.equals("events") ? b.events : key.equals("venues") ? b.venues.values()
					: key.equals("topics") ? b.topics.values() : b.brands.values();
			for (JSONObject o : all) {
				out.add(PeopleData.copy(o));
			}
			return out;
		}
	}

	private static JSONObject pic(BackendServer s, String path) throws Exception {
		return new JSONObject().put("PicPath", PeopleData.abs(s, path)).put("PicWidth", 0).put("PicHeight", 0);
	}

	/** A DiscoverItemInfo. */
	private static JSONObject item(BackendServer s, String kind, String id, String name, int flag, String attr1, String attr2,
			String picPath, String logoPath) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ObjKind", kind);
		o.put("ObjId", id);
		o.put("ObjName", name);
		o.put("Flag", flag);
		o.put("Attr1", attr1);
		o.put("Attr2", attr2);
		o.put("Attr3", "");
		o.put("PicInfo", pic(s, picPath));
		o.put("LogoInfo", new JSONObject().put("logoPic", pic(s, logoPath)).put("LogoId", id).put("LogoName", name).put("LogoCode", kind));
		o.put("Pics", new JSONArray());
		return o;
	}

	private static List<JSONObject> events(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : records(s, "events")) {
			JSONObject place = e.optJSONObject("Place");
			String where = PeopleData.str(place, "PlaceName", "Address");
			if (where.isEmpty()) {
				where = PeopleData.str(e, "PlaceName", "Address");
			}
			out.add(item(s, "Evt", PeopleData.str(e, "EvtID"), PeopleData.str(e, "EvtName"), 0, where, PeopleData.str(e, "StartTime"),
					PeopleData.str(e, "Img"), PeopleData.str(e, "Logo", "OrganizerLogo")));
		}
		return out;
	}

	private static List<JSONObject> brands(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : records(s, "brands")) {
			out.add(item(s, "Lg", PeopleData.str(b, "LgId"), PeopleData.str(b, "LgName"), b.optInt("VflagFlag"), PeopleData.str(b, "Slogan", "Des"),
					PeopleData.str(b, "Des"), PeopleData.str(b, "PicInfo"), PeopleData.str(b, "LogoInfo")));
		}
		return out;
	}

	private static List<JSONObject> topics(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : records(s, "topics")) {
			JSONArray pics = t.optJSONArray("PicContent");
			String logo = PeopleData.str(t, "LogoInfo");
			String cover = pics != null && pics.length() > 0 ? PeopleData.str(pics.optJSONObject(0), "PicPath") : logo;
			out.add(item(s, "Topic", PeopleData.str(t, "Id"), PeopleData.str(t, "Name"), t.optInt("Flag"), PeopleData.str(t, "Des"), PeopleData.str(t, "Des"),
					cover, logo));
		}
		return out;
	}

	private static List<JSONObject> venues(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject h : records(s, "venues")) {
			out.add(item(s, "Site", PeopleData.str(h, "PropertyID", "ToRelID", "PlaceID"), PeopleData.str(h, "PropertyName", "PlaceName"), 0,
					PeopleData.str(h, "District") + PeopleData.str(h, "Address"), PeopleData.str(h, "PropertyIntro"), PeopleData.str(h, "Img"), PeopleData.str(h, "Logo")));
		}
		return out;
	}

	private static List<JSONObject> players(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all;
		synchronized (PeopleData.of(s)) {
			all = new ArrayList<JSONObject>(s.players.values());
		}
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject p = all.get(i);
			JSONObject cur = p.optJSONObject("CurrentLocation");
			String about = PeopleData.str(p, "AboutMe");
			out.add(item(s, "Ply", p.getString("PlyId"), PeopleData.str(p, "NickName", "UserName"), 0,
					about.isEmpty() ? PeopleData.str(cur, "City") : about, p.optString("FavoriteSports").replace("、", "$$"),
					PeopleData.str(p, "PictureBigUrl"), PeopleData.str(p, "PictureSmallUrl")));
		}
		return out;
	}

	private static List<JSONObject> teams(BackendServer s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all;
		synchronized (PeopleData.of(s)) {
			all = new ArrayList<JSONObject>(PeopleData.of(s).teams.values());
		}
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject t = all.get(i);
			out.add(item(s, "Team", t.getString("TeamID"), t.optString("TeamName"), 0,
					(t.optString("SportName") + " " + t.optString("City")).trim(), t.optString("Des"), t.optString("Img"), t.optString("Logo")));
		}
		return out;
	}

	/** A DiscoverObjInfo (member of a set) from an item. */
	private static JSONObject setObj(JSONObject item) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ObjKind", item.getString("ObjKind"));
		o.put("ObjId", item.getString("ObjId"));
		o.put("ObjName", item.getString("ObjName"));
		o.put("SubName", item.getString("Attr1"));
		o.put("ObjUrl", "");
		o.put("Flag", String.valueOf(item.getInt("Flag")));
		o.put("PicInfo", item.getJSONObject("PicInfo"));
		o.put("LogoInfo", item.getJSONObject("LogoInfo"));
		return o;
	}

	private static JSONObject set(String template, String title, List<JSONObject> objs) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : objs) {
			a.put(o);
		}
		return new JSONObject().put("ItemFlag", 1).put("TemplateCode", template).put("ObjSetInfo", new JSONObject().put("Title", title).put("objItems", a));
	}

	/** A set row of the given items, each as setObj makes it. */
	private static JSONObject setOf(String template, String title, List<JSONObject> items) throws Exception {
		List<JSONObject> objs = new ArrayList<JSONObject>();
		for (JSONObject it : items) {
			objs.add(setObj(it));
		}
		return set(template, title, objs);
	}

	/** Takes the lists in turn, one element of each. */
	private static List<JSONObject> interleave(List<List<JSONObject>> lists) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0;; i++) {
			boolean any = false;
			for (List<JSONObject> l : lists) {
				if (i < l.size()) {
					out.add(l.get(i));
					any = true;
				}
			}
			if (!any) {
				return out;
			}
		}
	}

	private static String template(String kind) {
		return kind.equals("Evt") ? "EvtItem" : kind.equals("Lg") ? "LgItem" : kind.equals("Topic") ? "TopicItem"
				: kind.equals("Ply") ? "PlyItem" : kind.equals("Site") ? "SiteItem" : "TeamItem";
	}

	private static JSONObject discover(BackendServer s, int page) throws Exception {
		JSONObject conf = s.seed.optJSONObject("discover");
		if (conf == null) {
			conf = new JSONObject();
		}
		List<JSONObject> events = events(s);
		List<JSONObject> topics = topics(s);
		List<JSONObject> brands = brands(s);
		List<JSONObject> players = players(s);
		List<JSONObject> venues = venues(s);
		List<JSONObject> teams = teams(s);
		JSONArray items = new JSONArray();
		if (page == 0) {
			List<JSONObject> ads = new ArrayList<JSONObject>();
			for (JSONObject ad : PeopleData.list(conf.optJSONArray("ads"))) {
				JSONObject o = setObj(item(s, "Ad", ad.optString("ObjId"), ad.optString("ObjName"), 0, "", "", ad.optString("PicPath"), ""));
				o.put("ObjUrl", PeopleData.abs(s, ad.optString("ObjUrl")));
				// the carousel sizes its pages from the picture's size
				o.getJSONObject("PicInfo").put("PicWidth", ad.optInt("PicWidth")).put("PicHeight", ad.optInt("PicHeight"));
				ads.add(o);
			}
			if (!ads.isEmpty()) {
				items.put(set("AdSet", "", ads));
			}
			// the set rows read fixed slots: EvtSet 4, TopicSet 2 (3 shown), LogoSet 6
			if (events.size() >= 4) {
				items.put(setOf("EvtSet", conf.optString("evtSetTitle", "热门活动"), events.subList(0, 4)));
			}
			if (topics.size() >= 2) {
				items.put(setOf("TopicSet", conf.optString("topicSetTitle", "热门话题"), topics.subList(0, Math.min(3, topics.size()))));
			}
			List<List<JSONObject>> logoLists = new ArrayList<List<JSONObject>>();
			logoLists.add(brands);
			logoLists.add(players);
			logoLists.add(venues);
			logoLists.add(teams);
			List<JSONObject> logos = interleave(logoLists);
			if (logos.size() >= 6) {
				items.put(setOf("LogoSet", conf.optString("logoSetTitle", "球星墙"), logos.subList(0, 6)));
			}
		}
		List<List<JSONObject>> lists = new ArrayList<List<JSONObject>>();
		lists.add(events);
		lists.add(brands);
		lists.add(topics);
		lists.add(players);
		lists.add(venues);
		lists.add(teams);
		List<JSONObject> all = interleave(lists);
		int size = conf.optInt("pageSize", 10);
		for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
			JSONObject it = all.get(i);
			items.put(new JSONObject().put("ItemFlag", 2).put("TemplateCode", template(it.getString("ObjKind"))).put("ObjItemInfo", it));
		}
		return new JSONObject().put("RstCode", "A0000").put("PageIndex", page).put("PageModelItems", items);
	}

	private static JSONObject group(String kind, List<JSONObject> items, String key, int max) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject it : items) {
			if (a.length() < max && (key == null || it.getString("ObjName").toLowerCase().contains(key.toLowerCase()))) {
				a.put(it);
			}
		}
		return new JSONObject().put("ObjKind", kind).put("ObjItemInfo", a);
	}

	private static JSONObject search(BackendServer s, String key) throws Exception {
		JSONArray groups = new JSONArray();
		JSONObject[] all = {group("Topic", topics(s), key, 5), group("Evt", events(s), key, 5), group("Lg", brands(s), key, 5),
				group("Site", venues(s), key, 5), group("Ply", players(s), key, 5), group("Team", teams(s), key, 5)};
		for (JSONObject g : all) {
			if (g.getJSONArray("ObjItemInfo").length() > 0) {
				groups.put(g);
			}
		}
		return new JSONObject().put("RstCode", "A0000").put("PageModelItems", groups);
	}

	/** The seed's pictures ("pictures": name → colour) as PNG files under file/get/<name>. */
	static void seedPictures(BackendServer s) {
		JSONObject pics = s.seed.optJSONObject("pictures");
		for (Iterator<String> it = pics == null ? new ArrayList<String>().iterator() : pics.keys(); it.hasNext();) {
			String name = it.next();
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
			int rgb = Integer.parseInt(pics.optString(name).replace("#", ""), 16);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			try {
				javax.imageio.ImageIO.write(img, "png", out);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			s.files.put(name, out.toByteArray());
		}
	}

	static void register(BackendServer s) {
		PeopleData d = PeopleData.of(s);
		seedPictures(s);
		PeopleServices.on(s, "GET", "sys/title", r -> {
			JSONObject c = PeopleData.copy(s.seed.optJSONObject("startCover") != null ? s.seed.getJSONObject("startCover") : new JSONObject());
			for (JSONObject a : PeopleData.list(c.optJSONArray("AppTitleAlbums"))) {
				a.put("PicPath", PeopleData.abs(s, a.optString("PicPath")));
			}
			c.put("Url", PeopleData.abs(s, c.optString("Url")));
			return c.put("RstCode", "A0000");
		});
		PeopleServices.on(s, "GET", "sys/appver", r -> {
			JSONObject v = PeopleData.copy(s.seed.optJSONObject("appVersion") != null ? s.seed.getJSONObject("appVersion") : new JSONObject());
			v.put("DownPath", PeopleData.abs(s, v.optString("DownPath")));
			return v.put("RstCode", "A0000");
		});
		PeopleServices.on(s, "POST", "sys/base/report/add", r -> {
			JSONObject b = r.json();
			b.put("ReportID", BackendServer.newId());
			b.put("CreateDate", BackendServer.now());
			d.reports.add(b);
			return BackendServer.ok(b.getString("ReportID"));
		});
		// not under the people state's lock: these read the content state under its lock
		s.get("page/home/more/lg", r -> new JSONObject().put("RstCode", "A0000")
				.put("PageModelItems", new JSONArray().put(group("Lg", brands(s), null, Integer.MAX_VALUE))));
		s.get("page/home/search/{key}", r -> search(s, r.var("key")));
		s.get("page/home/{page}", r -> discover(s, Integer.parseInt(r.var("page"))));
	}
}
