/*
 * A single-text editor for one field chosen by the "type" extra: 0 is the self-introduction, 1
 * favourite stars, 2 favourite teams, and 3 free text handed back to the caller. For types 0–2 the
 * text is read from and saved to the logged-in player, together with a visibility value from
 * RightView stored in the player's rightMap under the field key, and PlayerUpdate sends it. Type 3
 * hides the visibility control and returns the text in the "content" result extra. A watcher
 * updates a character count against 70 as the user types.
 */
package cm.cheer.hula.player;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;

import java.util.HashMap;
import java.util.Map;

public class OneEditorActivity extends BaseActivity {
	
	private int inputType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate reads this value to fill the screen, and rightAction reads it again to decide
		// where the text is saved.
		inputType = getIntent().getIntExtra("type", 0);
		String content = "";
		String field = "";
		String edithint = null;
		PlayerInfo useInfo = PlayerInterface.getDefault_2().loginPlayer;
		TextView remindView = (TextView)findViewById(R.id.remindview);
		if (inputType == 0) {
			setTitle("自我介绍");
			content = useInfo.selfIntroduce;
			// The field string is the key used both in rightMap and in the data sent by
			// PlayerUpdate.
			field = "aboutme";
		} else if (inputType == 1) {
			setTitle("喜欢的明星");
			content = useInfo.favoriteStars;
			field = "favoritestars";
			remindView.setText("多位明星之间请用中文顿号“、”分隔");
			edithint = "输入您喜欢的明星";
		} else if (inputType == 2) {
			setTitle("喜欢的团队");
			content = useInfo.favoriteTeams;
			field = "favoriteteams";
			remindView.setText("多个团队之间请用中文顿号“、”分隔");
			edithint = "输入您喜欢的团队";
		} else if (inputType == 3) {
			// Type 3 with a caller-supplied title is a generic editor; without a title it edits a
			// team introduction.
			if(getIntent().getStringExtra("title") != null) {
				setTitle(getIntent().getStringExtra("title"));
				remindView.setText("请输入内容");
				edithint = "";
			} else {
				setTitle("编辑简介");
				remindView.setText("资料标签下仅显示70个中文字符");
				edithint = "输入您的团队介绍";
			}
			
			// A missing "content" extra becomes empty, so the length count below starts at 0.
			content = getIntent().getStringExtra("content");
			if(content == null) {
				content = "";
			}
		}
		setTitleRightButton(null, "保存");

		final TextView		countView = (TextView)findViewById(R.id.countView);
		// The counter only displays the length, for example "abc" shows 3/70; this code does not
		// cut the text at 70.
		countView.setText(String.valueOf(content.length()) + "/70");
		EditText		editor = (EditText)findViewById(R.id.introduceEditor);
		editor.setText(content);
		if(edithint != null) {
			editor.setHint(edithint);
		}
		editor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence c, int start, int after, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Recounted after every edit from the full current text.
				String leftString = e.toString();
				countView.setText(String.valueOf(leftString.length()) + "/70");
			}
		});
		
		RightView rightView = (RightView)findViewById(R.id.rightView);
		if (inputType == 3) {
			rightView.setVisibility(View.GONE);
		} else {
			// A field with no stored visibility defaults to "Open".
			if (useInfo.rightMap.containsKey(field)) {
				rightView.setOpenValue(useInfo.rightMap.get(field));
			} else {
				rightView.setOpenValue("Open");
			}
		}
	}
	
	@Override
	public View getContentView() {
		LayoutInflater mInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.activity_one_editor, getContentContainer(), false);

		return contentView;
	}

	@Override
	public void rightAction() {
		EditText editor = (EditText)findViewById(R.id.introduceEditor);
		// Type 3 saves nothing itself; the caller reads the "content" extra from the result.
		if (inputType == 3) {
			Intent intent = new Intent();
			intent.putExtra("content", editor.getText().toString());
			setResult(RESULT_OK, intent);
		} else {
			PlayerInfo		useInfo = PlayerInterface.getDefault_2().loginPlayer;
			String			field = null;
			if (inputType == 0) {
				useInfo.selfIntroduce = editor.getText().toString();
				field = "aboutme";
			} else if (inputType == 1) {
				useInfo.favoriteStars = editor.getText().toString();
				field = "favoritestars";
			} else if (inputType == 2) {
				useInfo.favoriteTeams = editor.getText().toString();
				field = "favoriteteams";
			}
			
			RightView rightView = (RightView)findViewById(R.id.rightView);
			// The in-memory player fields and rightMap are updated directly, so the cached player
			// matches what is sent.
			useInfo.rightMap.put(field, rightView.getOpenValue());

			// Only the edited field is sent, keyed by its field name, and the visibility value is
			// passed as PlayerUpdate's first argument.
			Map<String,String> dataMap = new HashMap<String, String>();
			dataMap.put(field, editor.getText().toString());
			PlayerInterface.getDefault_2().PlayerUpdate(rightView.getOpenValue(), dataMap);

			setResult(RESULT_OK);
		}

		finish();
	}
}
