/*
 * Lets a signed-in player change their password. The body comes from the change-password layout,
 * supplied through BaseActivity's content hook. A show-password toggle switches both fields
 * between masked and plain text, and the title's right button checks the input and sends the
 * request. The reply arrives later in onEventMainThread, which hides the waiting indicator started
 * before the call, reports the outcome and closes the screen.
 */
package cm.cheer.hula.login;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Whether both password fields currently show plain text. It starts false so the fields open
	 * masked, and each tap on the toggle flips it.
	 */
	private boolean showPassword = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("修改密码");
        setTitleRightButton(null, "保存");
        TextView showView = (TextView)findViewById(R.id.showPsdView);
        showView.setOnClickListener(this);
    }
    
    @Override
    public View getContentView() {
    	// Inflated with attachToRoot false, so the content container only supplies layout
    	// parameters and the caller decides where the returned view is placed.
    	LayoutInflater inflater = (LayoutInflater)ChangePasswordActivity.this. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_change_password, getContentContainer(), false);
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.showPsdView) {
    		EditText oldEditor = (EditText) findViewById(R.id.oldPsdEditor);
        	EditText newEditor = (EditText) findViewById(R.id.newPsdEditor);
    		showPassword = !showPassword;
    		TextView showView = (TextView)findViewById(R.id.showPsdView);
    		// Plain TYPE_CLASS_TEXT drops the password variation, so the typed characters become
    		// visible. The else branch restores masking by OR-ing TYPE_TEXT_VARIATION_PASSWORD
    		// back in.
    		if (showPassword == true) {
    			showView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_select), null, null, null); 
    			oldEditor.setInputType(InputType.TYPE_CLASS_TEXT);
    			newEditor.setInputType(InputType.TYPE_CLASS_TEXT);
    		} else {
    			showView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_unselect), null, null, null);
    			oldEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    			newEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    		}
    	}
    }
    
    @Override
	public void rightAction() {
    	EditText oldEditor = (EditText) findViewById(R.id.oldPsdEditor);
    	EditText newEditor = (EditText) findViewById(R.id.newPsdEditor);
    	// Both passwords must be 6 to 20 characters inclusive. For example, a 5-character old
    	// password or a 21-character new one shows the length toast and sends nothing.
    	if (oldEditor.getText().length() < 6 || oldEditor.getText().length() > 20
    			|| newEditor.getText().length() < 6 || newEditor.getText().length() > 20) {
    		Toast.makeText(this, "密码长度不能小于6位或者大于20位", Toast.LENGTH_SHORT).show();
    	} else {
    		// Identical old and new text is rejected here, before any request is made.
    		if (oldEditor.getText().toString().equals(newEditor.getText().toString())) {
        		Toast.makeText(this, "新密码要不同于旧密码", Toast.LENGTH_SHORT).show();
        	} else {
        		showWaiting();
        		// The arguments go in this order: new password first, then old password.
        		PlayerInterface.getDefault_2().PlayerModifyPassword(newEditor.getText().toString(), oldEditor.getText().toString());
        	}
    	}
    }
    
    /**
     * ResultInfo events with any other action are ignored. After either outcome the screen closes,
     * so a failed change means the user must reopen it to try again.
     */
    public void onEventMainThread(ResultInfo result) {
    	if (result.action.equals("PlayerModifyPassword")) {
    		hideWaiting();
    		if (result.isSuccess) {
    			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(this, result.errStr, Toast.LENGTH_SHORT).show();
    		}
    		finish();
    	}
    }
}
