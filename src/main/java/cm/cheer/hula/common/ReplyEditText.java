/*
 * Shows a dialog pinned to the bottom of the screen, with a transparent background, for typing a
 * reply. showEditor shows the dialog and then raises the soft keyboard. The send button passes the
 * typed text to a ReplyEditListener. Tapping the background, or the keyboard being hidden,
 * dismisses the dialog.
 */
package cm.cheer.hula.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cm.cheer.hula.R;

public class ReplyEditText extends Dialog implements SoftKeyboard.OnSoftKeyboardChangeListener, View.OnClickListener {
	public interface ReplyEditListener {
		public void onSendClick(String content);
	}
	public ReplyEditText(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.reply_edittext);
		findViewById(R.id.bgView).setOnClickListener(this);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		this.getWindow().setGravity(Gravity.BOTTOM);
		Drawable d = new ColorDrawable();
		d.setAlpha(0);
		this.getWindow().setBackgroundDrawable(d);
		
		// The cast requires the context to be an Activity; otherwise construction throws
		// ClassCastException. Once registered, the dialog receives keyboard show and hide changes.
		SoftKeyboard.observeSoftKeyboard((Activity) context, this);
	}
	
	public void showEditor() {
		// The keyboard is requested 200 ms after show(), on this thread, so the editor is already
		// in a showing window when it takes focus.
		show();
		// 打开键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EditText editor = (EditText)findViewById(R.id.replyEditor);
				// If the editor view is not found, the focus and keyboard request are skipped.
				if (editor != null) {
					editor.setFocusable(true);  
					editor.setFocusableInTouchMode(true);  
					editor.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) editor.getContext()
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputManager.showSoftInput(editor, 0);
				}
			}
		}, 200);
		
	}
	public void setHint(String hintStr) {
		EditText editor = (EditText)findViewById(R.id.replyEditor);
		editor.setHint(hintStr);
	}
	
	private ReplyEditListener mListener = null;
	public void setListener(ReplyEditListener listener) {
		mListener = listener;
	}
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		// Hiding the keyboard closes the whole dialog, so the reply bar does not stay on screen
		// without the keyboard.
		if (visible == false)
			this.dismiss();
	}
	@Override
	public void onClick(View v) {
		// The dialog is dismissed on every click, whether on the background or on send. Only the
		// send button then reads the editor text, after dismiss(), and reports it to the listener.
		this.dismiss();
		if (v.getId() == R.id.sendBtn) {
			if (mListener != null) {
				EditText editor = (EditText)findViewById(R.id.replyEditor);
				mListener.onSendClick(editor.getText().toString());
			}
		} 
	}
}
