// Part of the backend replacement: registers the content services (post, act, evt, comment, site, file/photo, page/topic, page/lg, res/oe, fin).
package backend;

import org.json.JSONObject;

public class ContentServices {
	static void register(BackendServer s) {
		ContentData d = ContentData.of(s);
		Posts.register(s, d);
		Events.register(s, d);
		Venues.register(s, d);
	}

	/** Marks an order paid, as the billing service would after a real payment (tests only). */
	public static void setOrderPaid(BackendServer s, String orderId) {
		ContentData d = ContentData.of(s);
		synchronized (d) {
			for (JSONObject o : d.orders) {
				if (o.optString("HeaderId").equals(orderId)) {
					try {
						o.put("StatusCode", "Paid");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
