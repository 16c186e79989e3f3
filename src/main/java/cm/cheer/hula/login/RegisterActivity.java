/*
 * Handles both sign-up and password reset for a phone-number account, chosen by the forget intent
 * extra. Reset mode hides the codeLine view and the nickname field, and changes the password hint
 * and button text. Requesting a code first asks whether the number exists. The Boolean reply then
 * either requests an SMS code (for a new number in sign-up, or a known number in reset) or stops
 * with a message. A successful code request locks the code button for a 60-second countdown.
 * Submitting calls ForgetPassword or PlayerRegister, and the replies arrive as ResultInfo and
 * JsonResponse events.
 */
package cm.cheer.hula.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.server.JsonParse;
import cm.cheer.hula.server.JsonResponse;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class RegisterActivity extends Activity 
{
	/**
	 * One dialog field is shared by the code request and the submit flow. Each tap replaces it
	 * with a new spinner, and the event handlers dismiss whichever one is current.
	 */
	ProgressDialog registerPopDialog = null;
	/**
	 * Read once from the forget extra: false means sign-up, true means password reset.
	 */
	Boolean isForgetMode = false;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState)  
	{
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		EventBus.getDefault().register(this);
		
		isForgetMode = getIntent().getBooleanExtra("forget", false);
		if (isForgetMode == true) {
			View smsLine = findViewById(R.id.codeLine);
			smsLine.setVisibility(View.GONE);
			EditText nameEditor = (EditText)findViewById(R.id.nickname_editor);
			nameEditor.setVisibility(View.GONE);
			EditText pwdEditor = (EditText)findViewById(R.id.register_pwd_editor);
			pwdEditor.setHint("重设您的密码");
			Button registerBtn = (Button)findViewById(R.id.register_btn);
			registerBtn.setText("确定");
		}
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.register_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RegisterActivity.this.finish();
			}
		});
		
		Button codeBtn = (Button)findViewById(R.id.smscode_btn);
		codeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				EditText accountEditor = (EditText)findViewById(R.id.register_account);
				// Only the length is checked. Fewer than 11 characters is rejected, and anything
				// 11 or longer passes.
				if (accountEditor.getText().toString().length() < 11) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				registerPopDialog = new ProgressDialog(RegisterActivity.this);
				registerPopDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				registerPopDialog.setMessage("请稍等。。。");
				registerPopDialog.setIndeterminate(false);
				registerPopDialog.setCancelable(false);
				registerPopDialog.show();
				
				// The Boolean reply to this call is handled in onEventMainThread(Boolean). The
				// spinner stays up until that chain of calls ends.
				PlayerInterface.getDefault_2().PlayerExist(accountEditor.getText().toString());
			}
		});
		
		Button registerBtn = (Button)findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HulaUtil.hideKeyboard(RegisterActivity.this);
				EditText accountEditor = (EditText)findViewById(R.id.register_account);
				EditText codeEditor = (EditText)findViewById(R.id.smscode_editor);
				EditText pwdEditor = (EditText)findViewById(R.id.register_pwd_editor);
				EditText nameEditor = (EditText)findViewById(R.id.nickname_editor);
				
				String errorStr = null;
				// The checks run in order and the first failure wins. First an empty account or
				// code, then a password under 6 characters, then an empty nickname (in sign-up
				// mode only).
				if (accountEditor.getText().toString().length() == 0 || codeEditor.getText().toString().length() == 0) {
					errorStr = "用户名或验证码不能为空";
				}
				else if (pwdEditor.getText().toString().length() < 6) {
					errorStr = "密码长度不能小于6位";
				}
				else if (!isForgetMode) {
					if (nameEditor.getText().toString().length() == 0) {
						errorStr = "请输入您的昵称";
					}
				}
				
				if (errorStr != null && errorStr.length() > 0) {
					Toast toast = Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			
				registerPopDialog = new ProgressDialog(RegisterActivity.this);
				registerPopDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				registerPopDialog.setMessage("请稍等。。。");
				registerPopDialog.setIndeterminate(false);
				registerPopDialog.setCancelable(false);
				registerPopDialog.show();
				
				// ForgetPassword takes the account, the new password and the code. PlayerRegister
				// takes the same three and adds the nickname as a fourth argument.
				if (isForgetMode) {
					PlayerInterface.getDefault_2().ForgetPassword(accountEditor.getText().toString(),
							pwdEditor.getText().toString(), codeEditor.getText().toString());
				} else {
					PlayerInterface.getDefault_2().PlayerRegister(accountEditor.getText().toString(),
							pwdEditor.getText().toString(), codeEditor.getText().toString(), nameEditor.getText().toString());
				}
			}
		});
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * There are four cases. An existing number in reset mode, or a new number in sign-up mode,
	 * goes on to GetSmsCode and leaves the spinner up for the ResultInfo reply. The other two
	 * cases dismiss the spinner and explain why. The second GetSmsCode argument is true only for
	 * sign-up.
	 */
	public void onEventMainThread(Boolean isExist) {
		if (isExist) {
			if (isForgetMode) {
				EditText accountEditor = (EditText)findViewById(R.id.register_account);
				PlayerInterface.getDefault_2().GetSmsCode(accountEditor.getText().toString(), false);
			} else {
				registerPopDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "您的手机号码已经注册了，请直接登录", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			}
		} else {
			if (isForgetMode) {
				registerPopDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "您的手机号码还没有注册", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				EditText accountEditor = (EditText)findViewById(R.id.register_account);
				PlayerInterface.getDefault_2().GetSmsCode(accountEditor.getText().toString(), true);
			}
		}
	}
	
	/**
	 * Created along with the activity on the main thread, so the countdown runnable runs on that
	 * thread and may update views.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left on the code button. It is set to 60 when a code is sent and goes down by one on
	 * each tick.
	 */
	private int timeCount = 0;
	// Counts the SMS code button down once per second and re-enables it at zero
	private Runnable runnable = new Runnable()
	{
	    @SuppressLint("NewApi")
		@Override
	    public void run()
	    {
	    	// The next tick is scheduled before the count is checked, so the zero branch has to
	    	// remove it again with removeCallbacks.
	    	handler.postDelayed(this, 1000);
	        timeCount--;
			Button	codeBtn = (Button)findViewById(R.id.smscode_btn);
			// Worked example: the count is 60 when the code is sent. The first tick, one second
			// later, shows 59s. The sixtieth tick reaches 0, restores the green background and
			// label, and re-enables the button.
			if (timeCount == 0) {
				codeBtn.setBackground(getResources().getDrawable(R.drawable.dongtai_green_btn));
				codeBtn.setText(getResources().getString(R.string.smscode));
				handler.removeCallbacks(runnable);
				codeBtn.setEnabled(true);
			} else {
				StringBuilder sbTimeSend = new StringBuilder();
				sbTimeSend.append(Integer.toString(timeCount));
				sbTimeSend.append("s");
				codeBtn.setText(sbTimeSend.toString());
			}            
	    }
	};
	
	/**
	 * Only the ForgetPassword and GetSmsCode actions are handled; any other ResultInfo action is
	 * ignored.
	 */
	@SuppressLint("NewApi")
	public void onEventMainThread(ResultInfo result) {
		if (result.action.equals("ForgetPassword")) {
			if (registerPopDialog != null)
				registerPopDialog.dismiss();
			String errorStr = result.errStr;
			// On success, the server's text is replaced with a fixed success message and the
			// activity finishes, but the toast still shows. On failure with a null error text, no
			// toast appears.
			if (result.isSuccess) {
				errorStr = "找回密码成功";
				this.finish();
			}
			
			if (errorStr != null)
				Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			
		} else if (result.action.equals("GetSmsCode")) {
			registerPopDialog.dismiss();
			if (result.isSuccess) {
				Button	codeBtn = (Button)findViewById(R.id.smscode_btn);
				codeBtn.setEnabled(false);
				codeBtn.setBackground(getResources().getDrawable(R.drawable.dongtai_gray_btn));
				codeBtn.setText("60s");
				// The first tick is posted before timeCount is set. Both run on the main thread,
				// so when the tick fires one second later it already sees 60.
				handler.postDelayed(runnable, 1000);
				timeCount = 60;
			} else {
				Toast.makeText(this, result.errStr, Toast.LENGTH_SHORT).show();
			}
			
		} 
	}
	
	/**
	 * Only PlayerRegister replies are handled. As in LoginActivity, an RstCode that maps to an
	 * empty message means success.
	 */
	public void onEventMainThread(JsonResponse result) {
		if (result.action.equals("PlayerRegister")) {
			try {
				String errorStr = ResultInfo.resultDescWithCode(JsonParse.jsonStringValue(result.resultResponse, "RstCode"));
				if (errorStr.length() == 0) {
					final SharedPreferences preferences = this.getSharedPreferences("userdata", Context.MODE_PRIVATE);
					final SharedPreferences.Editor edit = preferences.edit();
					edit.putString("userinfo", result.resultResponse.toString());
					edit.commit();
					
					// loginPlayer is built from the same response that was just saved, so the
					// in-memory player matches the stored userinfo.
					PlayerInterface.getDefault_2().loginPlayer = new PlayerInfo(result.resultResponse);
					
					EditText userEditor = (EditText)findViewById(R.id.register_account);
					MobclickAgent.onProfileSignIn(userEditor.getText().toString());
				
					// LoginActivity listens for this event, re-posts it as ntfUserLogin, and
					// closes itself.
					EventBus.getDefault().post("ntfRegisterSuccess");
					if (registerPopDialog != null)
						registerPopDialog.dismiss();
					finish();
				} else {
					registerPopDialog.dismiss();
					Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
