/*
 * Lets the user set a display name for one friend. onCreate reads the PlayerInfo left in the
 * shared IntentData holder, clears the holder, and shows that player's head image and current
 * name. The title bar's right button runs rightAction, which sends the entered name together with
 * the player's id through FriendInterface and closes the screen.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayerInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ModifyNameActivity extends BaseActivity {
  
	private PlayerInfo modifyPlayer = null;
	
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setTitle("修改显示名称"); 
	    this.setTitleRightButton(null, "完成");
	    
	    // Reading and then clearing leaves the shared holder empty for the next screen that uses
	    // it; when nothing was passed, the head and name views are not filled.
	    modifyPlayer = (PlayerInfo)IntentData.getDefault().dataObject;
	    IntentData.getDefault().clear();

	    if (modifyPlayer != null){
		    RoundImageView headView = (RoundImageView)findViewById(R.id.headView);
			// A null or empty URL shows the bundled default head; the same image also appears
			// while loading and when loading fails.
			if (modifyPlayer.headUrl != null && modifyPlayer.headUrl.length() > 0) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(modifyPlayer.headUrl, headView, options);
			}
			else {
				headView.setImageResource(R.drawable.default_head);
			}
			
			TextView nameView = (TextView)findViewById(R.id.nameView);
	    	nameView.setText(modifyPlayer.propName());
	    }
	  }
	  
     public View getContentView(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(R.layout.activity_modify_name, this.getContentContainer(),false);
        return view;	
    }
    
    public void rightAction()
    {
        EditText nameEditor = (EditText)findViewById(R.id.nameEditor);

        // An empty name only shows a toast and keeps the screen open.
        if (nameEditor.getText().length() == 0){
        	Toast.makeText(this, "请输入要显示的名称", Toast.LENGTH_SHORT).show();
        }
        else {
        	// The screen closes right after the call, without waiting for any reply.
        	FriendInterface.getDefault_2().UpdateFriendName(modifyPlayer.playerId, nameEditor.getText().toString());
        	this.finish();
        }
    }
}
