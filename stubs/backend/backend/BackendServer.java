// Replacement of the app's backend (which can't be had here): a small HTTP server on 127.0.0.1 that
// answers the requests the app's *Interface classes make, keeping what the app sends in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
	/** One request as the handlers see it. */
	public static class Request {
		public String method;
		/** Path segments after the leading "/", empty segments ("//") collapsed. */
		public String[] segs;
		public Map<String, String> query = new HashMap<String, String>();
		/** Values of the {name} parts of the matched route. */
		public Map<String, String> vars = new HashMap<String, String>();
		public byte[] raw;
		/** The caller, as BaseInterface sends it in the PlyId header ("" when not logged in). */
		public String me = "";

		public String body() {
			return new String(raw, StandardCharsets.UTF_8);
		}

		/** The body as a JSON object; an empty or non-object body gives an empty object. */
		public JSONObject json() {
			String s = body().trim();
			try {
				return s.startsWith("{") ? new JSONObject(s) : new JSONObject();
			} catch (Exception e) {
				return new JSONObject();
			}
		}

		/** The body as a JSON array; an empty or non-array body gives an empty array. */
		public JSONArray array() {
			String s = body().trim();
			try {
				return s.startsWith("[") ? new JSONArray(s) : new JSONArray();
			} catch (Exception e) {
				return new JSONArray();
			}
		}

		public String var(String name) {
			return vars.get(name);
		}

		public String q(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}
	}

	/** A handler returns the reply: a JSONObject or a JSONArray, or a byte[] for a file. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static class Route {
		String method;
		String[] parts;
		Handler handler;
	}

	public static final String NO_PLAYER = "00000000-0000-0000-0000-000000000000";

	private final List<Route> routes = new ArrayList<Route>();
	private HttpServer http;
	private int port;
	/** Uploaded files by name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The seed data: what no app call creates (sports, venues, brands, topics, pages...). */
	public final JSONObject seed = new JSONObject();
	/** Players by id, each the full record as ply/{id} answers it. */
	public final Map<String, JSONObject> players = new java.util.LinkedHashMap<String, JSONObject>();
	/** The SMS codes the stand-in gateway "sent", by phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	public BackendServer() {
		for (String name : new String[] {"seed-app.json", "seed-content.json"}) {
			try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
				if (in == null) {
					continue;
				}
				JSONObject part = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
					String k = it.next();
					seed.put(k, part.get(k));
				}
			} catch (Exception e) {
				throw new RuntimeException("backend/" + name, e);
			}
		}
		Services.registerAll(this);
	}

	/**
	 * Adds a route. The pattern is a path like "ply/friend/list/{id}"; "{name}" takes one segment,
	 * a last "{*name}" takes the rest. Fixed words match case-insensitively; the first route that
	 * matches wins, so register fixed paths before patterns that could shadow them.
	 */
	public void route(String method, String pattern, Handler handler) {
		Route r = new Route();
		r.method = method;
		r.parts = pattern.split("/");
		r.handler = handler;
		routes.add(r);
	}

	public void get(String pattern, Handler h) {
		route("GET", pattern, h);
	}

	public void post(String pattern, Handler h) {
		route("POST", pattern, h);
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int wanted) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		port = http.getAddress().getPort();
		return port;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** The address to give the app (prefs userdata/selectServer). */
	public String url() {
		return "http://127.0.0.1:" + port;
	}

	private void serve(HttpExchange ex) throws IOException {
		Object reply;
		int status = 200;
		try {
			Request req = new Request();
			req.method = ex.getRequestMethod().toUpperCase();
			String rawPath = ex.getRequestURI().getRawPath();
			List<String> segs = new ArrayList<String>();
			for (String s : rawPath.split("/")) {
				if (!s.isEmpty()) {
					segs.add(URLDecoder.decode(s, "UTF-8"));
				}
			}
			req.segs = segs.toArray(new String[0]);
			String rq = ex.getRequestURI().getRawQuery();
			if (rq != null) {
				for (String kv : rq.split("&")) {
					int i = kv.indexOf('=');
					String k = i < 0 ? kv : kv.substring(0, i);
					String v = i < 0 ? "" : kv.substring(i + 1);
					req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				}
			}
			String me = ex.getRequestHeaders().getFirst("PlyId");
			req.me = me == null || me.equals(NO_PLAYER) ? "" : me;
			req.raw = readAll(ex.getRequestBody());
			reply = dispatch(req);
			if (reply == null) {
				status = 404;
				reply = new JSONObject().put("RstCode", "A0001");
				System.out.println("backend: no route for " + req.method + " " + rawPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new JSONObject();
			try {
				((JSONObject) reply).put("RstCode", "A0001");
			} catch (Exception ignored) {
			}
		}
		byte[] out;
		String type;
		if (reply instanceof byte[]) {
			out = (byte[]) reply;
			type = "application/octet-stream";
		} else {
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object dispatch(Request req) throws Exception {
		for (Route r : routes) {
			if (!r.method.equals(req.method)) {
				continue;
			}
			Map<String, String> vars = match(r.parts, req.segs);
			if (vars != null) {
				req.vars = vars;
				return r.handler.handle(req);
			}
		}
		return null;
	}

	private static Map<String, String> match(String[] parts, String[] segs) {
		Map<String, String> vars = new HashMap<String, String>();
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			if (p.startsWith("{*")) {
				StringBuilder rest = new StringBuilder();
				for (int j = i; j < segs.length; j++) {
					rest.append(j > i ? "/" : "").append(segs[j]);
				}
				vars.put(p.substring(2, p.length() - 1), rest.toString());
				return vars;
			}
			if (i >= segs.length) {
				return null;
			}
			if (p.startsWith("{")) {
				vars.put(p.substring(1, p.length() - 1), segs[i]);
			} else if (!p.equalsIgnoreCase(segs[i])) {
				return null;
			}
		}
		return parts.length == segs.length ? vars : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	// ---- helpers shared by the services ----

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	/** {"RstCode": code}. */
	public static JSONObject rst(String code) throws Exception {
		return new JSONObject().put("RstCode", code);
	}

	public static JSONObject ok() throws Exception {
		return rst("A0000");
	}

	/** A success reply that names the new record. */
	public static JSONObject ok(String id) throws Exception {
		return ok().put("Id", id);
	}

	/**
	 * One page of a list kept newest last: "pageCount/fromId" with fromId "0" (or empty) for the newest
	 * page, otherwise the records older than the one whose idKey is fromId. Returns newest first.
	 */
	public static JSONArray page(List<JSONObject> all, String idKey, String pageCount, String fromId) {
		int count = pageCount == null || pageCount.isEmpty() ? 10 : Integer.parseInt(pageCount);
		int end = all.size();
		if (fromId != null && !fromId.isEmpty() && !fromId.equals("0")) {
			for (int i = 0; i < all.size(); i++) {
				if (fromId.equals(all.get(i).optString(idKey))) {
					end = i;
					break;
				}
			}
		}
		JSONArray out = new JSONArray();
		for (int i = end - 1; i >= 0 && out.length() < count; i--) {
			out.put(all.get(i));
		}
		return out;
	}

	/** Now as the app parses dates: "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
