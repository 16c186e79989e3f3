/*
 * Edits a player's first name, last name and nickname. onCreate reads the PlayerInfo from the
 * shared IntentData holder, clears it, and fills the three editors. rightAction, bound to the
 * title's save button, writes the editor contents back into that same PlayerInfo object, sends
 * them as a field map through PlayerInterface, and finishes with RESULT_OK for the caller.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;

import java.util.HashMap;
import java.util.Map;

public class NameInputActivity extends BaseActivity {
	
	private PlayerInfo player = null;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    player = (PlayerInfo)IntentData.getDefault().dataObject;
	    IntentData.getDefault().clear();
	    
	    // The title and the save button are set only when a player was passed in.
	    if (player != null){
		    this.setTitle("姓名昵称"); 
		    this.setTitleRightButton(null, "保存");

		    EditText firstEditor = (EditText)this.findViewById(R.id.firstNameEditor);
		    firstEditor.setText(player.firstName);

		    EditText lastEditor = (EditText)this.findViewById(R.id.lastNameEditor);
		    lastEditor.setText(player.lastName);
		    
		    EditText nickEditor = (EditText)this.findViewById(R.id.nickNameEditor);
		    nickEditor.setText(player.nickName);
	    }
	}
      
    public View getContentView(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(R.layout.activity_name_input, this.getContentContainer(),false);
        return view;	
    }
    
    public void rightAction()
    {
    	// Keys are the field names sent with the update; an empty editor yields an empty string,
    	// never null.
    	Map<String, String> dataMap = new HashMap<String, String>();

    	EditText firstEditor = (EditText)this.findViewById(R.id.firstNameEditor);
    	// The passed PlayerInfo is changed in place before the request is sent.
    	player.firstName = firstEditor.getText().toString();
    	dataMap.put("FirstName", player.firstName);

    	EditText lastEditor = (EditText)this.findViewById(R.id.lastNameEditor);
    	player.lastName = lastEditor.getText().toString();
    	dataMap.put("LastName", player.lastName);
    	
    	EditText nickEditor = (EditText)this.findViewById(R.id.nickNameEditor);
    	player.nickName = nickEditor.getText().toString();
    	dataMap.put("NickName", player.nickName);
    	
    	// The screen finishes as soon as this call returns, without waiting for a server reply.
    	PlayerInterface.getDefault_2().PlayerUpdate("Open", dataMap);
    	
    	this.setResult(RESULT_OK);
    	
    	this.finish();
    }

}
