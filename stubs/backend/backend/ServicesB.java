// Part of the backend replacement: registers part B's services (post, act, evt, comment, site, file/photo, page/topic, page/lg, res/oe, fin).
package backend;

import org.json.JSONObject;

public class ServicesB {
	static void register(BackendServer s) {
		BData d = BData.of(s);
		BPosts.register(s, d);
		BEvents.register(s, d);
		BHouses.register(s, d);
	}

	/** Marks an order paid, as the billing service would after a real payment (tests only). */
	public static void setOrderPaid(BackendServer s, String orderId) {
		BData d = BData.of(s);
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
