package cm.cheer.hula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LocalInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/backend), started on a free
 * port of 127.0.0.1 and set as the app's server (prefs userdata / selectServer).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer();
		server.start(0);
		prefs().edit().putString(LocalInfo.selectServerUrl, server.url()).commit();
		PlayerInterface.getDefault_2().loginPlayer = null;
		// IntentData is one slot for the whole process: a test must not find the last test's hand-over in it
		IntentData.getDefault().clear();
		IntentData.getDefault().getExtraData();
	}

	@After
	public void stopBackend() throws Exception {
		server.stop();
		// screens left open by a test must not receive the next test's events
		java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Registers a player through the app's own calls (SMS code, then register). */
	protected void signUp(String phone, String nick) {
		PlayerInterface.getDefault_2().GetSmsCode(phone, true);
		waitFor("sms code", () -> server.smsCodes.containsKey(phone));
		PlayerInterface.getDefault_2().PlayerRegister(phone, PASSWORD, server.smsCodes.get(phone), nick);
		waitFor("registered", () -> server.players.values().stream().anyMatch(p -> phone.equals(p.optString("UserName"))));
	}

	/** Logs in through PlayerInterface, as LoginActivity does, and returns the login player. */
	protected PlayerInfo logIn(String phone) {
		PlayerInterface.getDefault_2().loginPlayer = null;
		PlayerInterface.getDefault_2().PlayerLogin(phone, PASSWORD);
		waitFor("login", () -> PlayerInterface.getDefault_2().loginPlayer != null);
		return PlayerInterface.getDefault_2().loginPlayer;
	}

	protected static final String PASSWORD = "123456";

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences(LocalInfo.localPath, Context.MODE_PRIVATE);
	}

	/**
	 * Runs the main looper, its clock going on with real time, until the condition holds (HTTP
	 * replies arrive on other threads).
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts the activity's window shows, in view order. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Starts an activity as Android would: created, started, resumed and shown. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Whether the screen, rebuilt as Android does after the phone turns (saved state given, shared data gone), closes. */
	protected static boolean closesWhenRecreated(Activity activity) {
		ActivityController<? extends Activity> again = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).create(new Bundle());
		boolean closing = again.get().isFinishing();
		again.destroy();
		return closing;
	}

	/** Follows the next activity the given one started, as Android would, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	/** The drawable resource the screen's image view or button shows (0 while it shows none). */
	protected static int icon(Activity activity, int id) {
		android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) activity.findViewById(id)).getDrawable();
		return drawable == null ? 0 : org.robolectric.Shadows.shadowOf(drawable).getCreatedFromResId();
	}

	/** Waits until the activity shows the text. */
	protected static void waitForText(Activity activity, String text) {
		waitFor("text " + text, () -> texts(activity).stream().anyMatch(t -> t.contains(text)));
	}
}
