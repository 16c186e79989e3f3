/*
 * Sends either a friend request to a player or a join request to a team, depending on which object
 * was placed in the shared IntentData holder. onCreate reads and clears that holder, then fills in
 * the avatar, the name and a prefilled greeting. The title's right button calls rightAction, which
 * builds and sends the request and shows a waiting indicator. The server's reply arrives as a
 * ResultInfo in onEventMainThread, which updates the local relationship or membership value, posts
 * a notification string on EventBus and closes the screen.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SlideSwitch;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 请求
 */

public class SendRequestActivity extends BaseActivity {
	
	/**
	 * When onCreate gets past the type check, exactly one of these two fields is set; rightAction
	 * treats a null requestPlayer as the team case.
	 */
	private PlayerInfo requestPlayer = null;
	private TeamInfo requestTeam = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("发送请求");
		setTitleLeftButton(null,"取消");
		setTitleRightButton(null,"发送");
		
		if(IntentData.getDefault().dataObject instanceof PlayerInfo){
			requestPlayer = (PlayerInfo)IntentData.getDefault().dataObject;
		}
		else if(IntentData.getDefault().dataObject instanceof TeamInfo){
			requestTeam = (TeamInfo)IntentData.getDefault().dataObject;
		}
		else{
			// An object of any other type stops setup here, so the holder is not cleared and the
			// views keep their layout defaults.
			return;
		}
		// Cleared only after the object has been taken, so the next reader of the shared holder
		// does not see it again.
		IntentData.getDefault().clear();
		
		RoundImageView headView = (RoundImageView)findViewById(R.id.headView);
		
		// The default head shows while the image loads and if it fails; RGB_565 stores 2 bytes per
		// pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// A null or empty URL falls through to the other case and, failing that, to the default
		// drawable.
		if(requestPlayer!=null && requestPlayer.headUrl!=null && requestPlayer.headUrl.length()>0){
			ImageLoader.getInstance().displayImage(requestPlayer.headUrl,headView,options);
		}
		else if(requestTeam!=null && requestTeam.teamLogo!=null && requestTeam.teamLogo.length()>0){
			ImageLoader.getInstance().displayImage(requestTeam.teamLogo,headView,options);
		}
		else{
			headView.setImageResource(R.drawable.default_head);
		}
		
		TextView nameView = (TextView)findViewById(R.id.nameView);
		
		if(requestPlayer!=null){
			nameView.setText(requestPlayer.propName());
		}
		else if(requestTeam!=null){
			nameView.setText(requestTeam.teamName);
		}
		
		EditText extraEditor = (EditText)findViewById(R.id.textEditor);
		// The greeting is prefilled as "我是" followed by the logged-in player's name, and the user
		// can edit it before sending.
		extraEditor.setText("我是" + PlayerInterface.getDefault_2().loginPlayer.propName());
		
		
		SlideSwitch slideSwitch = (SlideSwitch)findViewById(R.id.postSwitch);
		slideSwitch.setStatus(true);
		
		// The privacy selector is hidden for teams because only the friend request reads its
		// openValue.
		if(requestTeam!=null){
			RightView rightView = (RightView)findViewById(R.id.rightView);
			rightView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_send_request,getContentContainer(), false);
	}

	public void rightAction() {
		EditText extraEditor = (EditText)findViewById(R.id.textEditor);
		SlideSwitch slideSwitch = (SlideSwitch)findViewById(R.id.postSwitch);
		
		if(requestPlayer!=null){
			
			RightView rightView = (RightView)findViewById(R.id.rightView);
			
			FriendRequestInfo friendRequest = new FriendRequestInfo();
			friendRequest.fromPlayerId = PlayerInterface.getDefault_2().loginPlayer.playerId;
			friendRequest.fromPlayerPic = PlayerInterface.getDefault_2().loginPlayer.headUrl;
			friendRequest.toPlayerId = requestPlayer.playerId;
			friendRequest.toPlayerPic = requestPlayer.headUrl;
			friendRequest.requestKind = "owner";
			friendRequest.extraMsg = extraEditor.getText().toString();
			// postStatus is changed only when the switch is off (set to -1); otherwise it keeps
			// the FriendRequestInfo default.
			friendRequest.openValue = rightView.getOpenValue();
			
			if(slideSwitch.getStatus()==false)
				friendRequest.postStatus = -1;
			
			FriendInterface.getDefault_2().FriendRequest(friendRequest);
		}
		else{
			TeamInterface.getDefault_2().RequestToTeam(requestTeam.teamId, extraEditor.getText().toString());
		}
		
		// The waiting indicator stays until onEventMainThread sees the matching action and hides
		// it.
		showWaiting();
	}
	
	

	public void onEventMainThread(ResultInfo resultInfo) {
		
		// Each branch uses the object its request was built from: requestPlayer for
		// "FriendRequest" and requestTeam for "RequestToTeam".
		if(resultInfo.action.equals("FriendRequest")){
			hideWaiting();
			
			// The relationship value is updated in place on the shared object: 0 becomes 3, and 2
			// or 4 become 1. For example, a player at 2 ends at 1, and any other value is left
			// unchanged.
			if(requestPlayer.relType == 0){
				requestPlayer.relType = 3;
			}
			else if(requestPlayer.relType == 4 || requestPlayer.relType == 2){
				requestPlayer.relType = 1;
			}
			
			EventBus.getDefault().post("ntfaddFriendRequest");
			finish();
		}
		else if(resultInfo.action.equals("RequestToTeam")){
			hideWaiting();
			
			// The team object taken from the holder is changed in place before the notification is
			// posted and the screen closes.
			requestTeam.memberRole = 1;
			EventBus.getDefault().post("ntfRequestTeam");
			finish();
		}
	}
}
