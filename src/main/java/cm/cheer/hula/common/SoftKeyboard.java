package cm.cheer.hula.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard. The keyboard is taken as shown when the
 * visible part of the window is more than a fifth shorter than the screen; its height is the
 * difference. The listener is told each time the keyboard shows, hides or changes height.
 */
public class SoftKeyboard {

	public interface OnSoftKeyboardChangeListener {
		public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}

	public static void observeSoftKeyboard(Activity activity,
			final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int previousHeight = 0;
					private boolean previousVisible = false;

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						decorView.getWindowVisibleDisplayFrame(rect);
						int screenHeight = decorView.getRootView().getHeight();
						int keyboardHeight = screenHeight - rect.bottom;
						boolean visible = keyboardHeight > screenHeight / 5;
						if (!visible)
							keyboardHeight = 0;

						if (visible != previousVisible || keyboardHeight != previousHeight) {
							previousVisible = visible;
							previousHeight = keyboardHeight;
							listener.onSoftKeyBoardChange(keyboardHeight, visible);
						}
					}
				});
	}
}
