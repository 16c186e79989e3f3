// Replacement backend: registers every service's routes, and the file upload the app's BaseInterface uses.
package backend;

import org.json.JSONObject;

class Services {
	static void registerAll(BackendServer s) {
		// BaseInterface.uploadFile: POST file/upload/{kind}/{id}?name=&width=&height= with the file's bytes
		s.post("file/upload/{kind}/{id}", r -> {
			String name = BackendServer.newId() + "-" + r.q("name");
			s.files.put(name, r.raw);
			JSONObject o = BackendServer.ok();
			o.put("OriginalName", r.q("name"));
			o.put("PicPath", s.url() + "/file/get/" + name);
			o.put("PicWidth", r.q("width"));
			o.put("PicHeight", r.q("height"));
			return o;
		});
		s.get("file/get/{name}", r -> s.files.get(r.var("name")));
		PeopleServices.register(s);
		ContentServices.register(s);
	}
}
