package cm.cheer.hula.post;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import cm.cheer.hula.AppTestBase;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

/** Helpers of the post tests: posting through DongtaiInterface as HomeActivity does, and reading what the server keeps. */
public abstract class PostTestBase extends AppTestBase {
	/** The ResultInfo events the app posts. */
	public static class Results {
		public final List<ResultInfo> all = new ArrayList<ResultInfo>();

		public void onEventMainThread(ResultInfo r) {
			all.add(r);
		}

		ResultInfo last(String action) {
			for (int i = all.size() - 1; i >= 0; i--) {
				if (action.equals(all.get(i).action)) {
					return all.get(i);
				}
			}
			return null;
		}
	}

	protected Results results() {
		Results r = new Results();
		EventBus.getDefault().register(r);
		return r;
	}

	/** Posts a text post of the login player, as SendingDongtai → HomeActivity.sendDongtai does; returns its id. */
	protected String post(String text) {
		Results r = results();
		DongtaiInfo info = new DongtaiInfo();
		((DongtaiContent) info.content).textContent = text;
		DongtaiInterface.getDefault_2().PostDongtai(info, false);
		waitFor("post sent", () -> r.last("PostDongtai") != null);
		EventBus.getDefault().unregister(r);
		return r.last("PostDongtai").uid;
	}

	/** The server's answer to GET <service path> for the player me (null when logged out). */
	protected JSONObject get(String path, String me) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
			if (me != null) {
				c.setRequestProperty("PlyId", me);
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the view showing exactly this text under root. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(root));
		}
		v.performClick();
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
