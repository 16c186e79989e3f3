/*
 * Signs a player in with an account and password. The login button checks the fields, shows a
 * spinner and asks PlayerInterface to log in; the reply arrives later as a JSONObject on the
 * EventBus. A successful reply is saved under userinfo in the userdata preferences and announced
 * as ntfUserLogin before the screen closes. A failure clears loginPlayer and shows the mapped
 * error. The register and forgot-password buttons both open RegisterActivity, the latter with the
 * forget extra. Bus registration in onCreate is paired with unregistration in onDestroy.
 */
package cm.cheer.hula.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.server.JsonParse;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity 
{
	/**
	 * Spinner shown while a login request is pending. A new one is created on each valid login tap
	 * and dismissed by the JSONObject handler.
	 */
	ProgressDialog loginPopDialog = null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState)  
	{
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		EventBus.getDefault().register(this);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.login_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HulaUtil.hideKeyboard(LoginActivity.this);
				LoginActivity.this.finish();
			}
		});
		
		Button loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HulaUtil.hideKeyboard(LoginActivity.this);
				EditText accountEditor = (EditText)findViewById(R.id.account_editor);
				EditText pwdEditor = (EditText)findViewById(R.id.pwd_editor);
				
				String errorStr = null;
				// Empty fields are checked first, so with both fields empty the user sees the
				// enter-name-and-password message rather than the length one. A 5-character
				// password on its own gives the length message. There is no upper length limit
				// here, unlike the password-change screen.
				if (accountEditor.getText().toString().length() == 0 || pwdEditor.getText().toString().length() == 0) {
					errorStr = "请输入用户名和密码";
				}
				else if (pwdEditor.getText().toString().length() < 6) {
					errorStr = "密码长度不能小于6位";
				}
				
				if (errorStr != null && errorStr.length() > 0) {
					Toast toast = Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			
				loginPopDialog = new ProgressDialog(LoginActivity.this);
				loginPopDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loginPopDialog.setMessage("请稍等。。。");
				loginPopDialog.setIndeterminate(false);
				// The dialog is not cancellable, so the back key cannot dismiss it; the reply
				// handler does.
				loginPopDialog.setCancelable(false);
				loginPopDialog.show();
				
				PlayerInterface.getDefault_2().PlayerLogin(accountEditor.getText().toString(), pwdEditor.getText().toString());
			}
		});
		
		Button registerBtn = (Button)findViewById(R.id.login_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		
		Button forgetBtn = (Button)findViewById(R.id.login_forget);
		forgetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("forget", true);
				startActivity(intent);
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
   
	/**
	 * Receives every JSONObject posted on the bus. The RstCode field is mapped to a message, and
	 * an empty message means success.
	 */
	@SuppressLint("CommitPrefEdits")
	public void onEventMainThread(JSONObject loginResponse) {
		try {
			String errorStr = ResultInfo.resultDescWithCode(JsonParse.jsonStringValue(loginResponse, "RstCode"));
			if (errorStr.length() == 0) {
				MobclickAgent.onProfileSignIn(JsonParse.jsonStringValue(loginResponse, "UserName"));
				
				final SharedPreferences preferences = this.getSharedPreferences("userdata", Context.MODE_PRIVATE);
				final SharedPreferences.Editor edit = preferences.edit();
				edit.putString("userinfo", loginResponse.toString());
				// commit writes synchronously, so the saved user info is already in place when
				// ntfUserLogin reaches listeners that may read it.
				edit.commit();
				
				EventBus.getDefault().post("ntfUserLogin");
				loginPopDialog.dismiss();
				finish();
			} else {
				loginPopDialog.dismiss();
				// After a failed attempt, resets PlayerInterface's loginPlayer to null.
				PlayerInterface.getDefault_2().loginPlayer = null;
				Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed is only printed to the stack trace.
			e.printStackTrace();
		}
	}
	
	/**
	 * RegisterActivity posts ntfRegisterSuccess after saving the new user. This screen re-posts it
	 * as ntfUserLogin and closes as well, so a sign-up also counts as a login.
	 */
	public void onEventMainThread(String val) {
		if (val.equals("ntfRegisterSuccess")) {
			EventBus.getDefault().post("ntfUserLogin");
			finish();
		}
		
	}
}
