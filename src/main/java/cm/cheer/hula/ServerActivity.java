package cm.cheer.hula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cm.cheer.hula.common.LocalInfo;
import cm.cheer.hula.server.BaseInterface;

/**
 * Chooses the server address (prefs "userdata" / "selectServer") that BaseInterface sends every
 * request to. Started by MineFragment for request 1000; saving returns RESULT_OK with "kill", on
 * which HomeActivity ends the process so the app starts again on the new server.
 */
public class ServerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("环境选择");
		setTitleRightButton(null, "保存");
		
		EditText serverEditor = (EditText) findViewById(R.id.serverEditor);
		serverEditor.setText(BaseInterface.serverUrl());
		serverEditor.setSelection(serverEditor.getText().length());
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		return inflater.inflate(R.layout.activity_server, getContentContainer(), false);
	}
	
	@Override
	public void rightAction() {
		EditText serverEditor = (EditText) findViewById(R.id.serverEditor);
		String server = serverEditor.getText().toString().trim();
		// A trailing "/" is dropped, because BaseInterface adds one before the service name.
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		if (server.length() == 0) {
			Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
			return;
		}
		
		SharedPreferences.Editor editor = getSharedPreferences(LocalInfo.localPath, Activity.MODE_PRIVATE).edit();
		editor.putString(LocalInfo.selectServerUrl, server);
		editor.commit();
		
		Intent data = new Intent();
		data.putExtra("kill", true);
		setResult(RESULT_OK, data);
		finish();
	}
}
