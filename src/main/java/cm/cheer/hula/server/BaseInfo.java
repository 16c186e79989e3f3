/*
 * Base for server models: JsonParse helpers plus a tag naming the producing request.
 */
package cm.cheer.hula.server;

public class BaseInfo extends JsonParse {
	/**
	 * Null until a callback sets it.
	 */
	public String action = null;
	public String identify = null;//是否本人（player等）
}
