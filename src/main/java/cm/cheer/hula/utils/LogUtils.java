package cm.cheer.hula.utils;

import android.util.Log;

import cm.cheer.hula.BuildConfig;

/**
 * Debug log under one fixed tag, written only in debug builds. Long messages (whole JSON replies)
 * are split into pieces, because logcat cuts a single entry at about 4000 characters.
 */
public class LogUtils {
	private static final String TAG = "hula";
	private static final int MAX_LENGTH = 4000;

	public static void i(String msg) {
		if (!BuildConfig.DEBUG)
			return;
		String text = String.valueOf(msg);
		for (int start = 0; start < text.length(); start += MAX_LENGTH) {
			Log.i(TAG, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
		}
	}

	public static void e(String msg) {
		if (!BuildConfig.DEBUG)
			return;
		String text = String.valueOf(msg);
		for (int start = 0; start < text.length(); start += MAX_LENGTH) {
			Log.e(TAG, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
		}
	}
}
