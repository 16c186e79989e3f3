/*
 * Search field that reports its lowercased text to a SearchBarListener in two ways: after typing
 * pauses for one second, or at once when the search action or Enter is used. Each text change
 * restarts a one-shot Timer, whose task posts message 1 to a Handler, so the listener runs on the
 * handler's thread rather than the timer thread.
 */
package cm.cheer.hula.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cm.cheer.hula.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchBarView extends FrameLayout {
	public interface SearchBarListener {
		void searchFieldChanged(String text); 
		void cancelSearch();
	}
	private SearchBarListener searchbarListener = null;
	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.searchbar, this);
		EditText editor = (EditText)findViewById(R.id.search_editor);
		editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editor.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editor.addTextChangedListener(inputWatcher);
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// event can be null when the action comes from the keyboard's action button, hence
				// the null check before reading the key code.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (inputTimer != null) {
						inputTimer.cancel();
						inputTimer = null;
					}
					// Drops a message the timer may already have posted, so the text is not
					// reported a second time after this explicit search.
					handler.removeMessages(1);
					if (searchbarListener != null) {
						HulaUtil.hideKeyboard(getContext());
						searchbarListener.searchFieldChanged(editor.getText().toString().toLowerCase());
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	public void setListener(SearchBarListener listener) {
		searchbarListener = listener;
	}
	
	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit, including clearing the field, restarts the one-second wait.
			startInputTimer();
		}
	};
	
	/**
	 * Created during field initialization, so the handler is bound to the looper of the thread
	 * that constructs the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg) {
		   switch (msg.what) {
		   	case 1:
		   		if (searchbarListener != null) {
		   			EditText editor = (EditText)findViewById(R.id.search_editor);
		   			searchbarListener.searchFieldChanged(editor.getText().toString().toLowerCase());
		   		}
		   		break;
		   	default:
		   		break;
		   }
		   super.handleMessage(msg);
		}
	};
	
	private Timer inputTimer = null;
	/**
	 * Cancelling the previous Timer drops its pending task, so only the last edit in a burst
	 * triggers a report. For example, edits at 0 ms and 600 ms give a single report at about 1600
	 * ms.
	 */
	private void startInputTimer() {
		if (inputTimer != null) {
			inputTimer.cancel();
			inputTimer = null;
		}

		TimerTask task = new TimerTask() {			
			@Override
			public void run() {
				Message message = new Message();      
				message.what = 1;      
				// Runs on the timer's own thread; the message hands the work to the handler's
				// thread.
				handler.sendMessage(message);    			
			}
		};
		inputTimer = new Timer();
		inputTimer.schedule(task, 1000);
	}
}
