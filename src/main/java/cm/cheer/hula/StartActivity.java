package cm.cheer.hula;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cm.cheer.hula.common.LocalInfo;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.StartCoverInfo;
import de.greenrobot.event.EventBus;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: restores the saved user, shows the start cover, then opens HomeActivity (with the
 * cover's "url" when the cover is tapped) and closes.
 */
public class StartActivity extends Activity
{
	private Handler handler = new Handler();
	private StartCoverInfo coverInfo = null;
	
	// Opens HomeActivity when the cover has not come (or had no picture) in time, or when it has
	// been shown long enough.
	private Runnable openHomeRunnable = new Runnable(){
		public void run(){
			openHome(null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_start);
		
		DBManager.checkDatabase(this);
		// the shared sport list that PlayerInfo names a player's favourite sports from
		HouseInterface.getDefault_2().GetAllSports();
		restoreUser();
		
		ImageView coverView = (ImageView)findViewById(R.id.start_cover);
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coverInfo != null){
					openHome(coverInfo.url);
				}
			}
		});
		
		CustomInterface.getDefault_2().GetStartCover();
		handler.postDelayed(openHomeRunnable, 2000);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(openHomeRunnable);
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The user saved by login, register or HomeActivity in prefs "userdata" / "userinfo" is logged
	 * in again, with the requests HomeActivity makes on "ntfUserLogin" that a session needs.
	 */
	private void restoreUser()
	{
		SharedPreferences myPrefernces = getSharedPreferences(LocalInfo.localPath, Activity.MODE_PRIVATE);
		String userInfo = myPrefernces.getString(LocalInfo.userInfo, "");
		if (userInfo.length() == 0){
			return;
		}
		
		try {
			PlayerInterface.getDefault_2().loginPlayer = new PlayerInfo(new JSONObject(userInfo));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		FriendInterface.getDefault_2().MyFriendList();
		
		String regId = JPushInterface.getRegistrationID(this);
		if (regId != null && regId.length() > 0){
			NotifyInterface.getDefault_2().SaveToken(regId);
		}
	}
	
	private void openHome(String url)
	{
		handler.removeCallbacks(openHomeRunnable);
		if (isFinishing()){
			return;
		}
		
		Intent intent = new Intent(this, HomeActivity.class);
		if (url != null && url.length() > 0){
			intent.putExtra("url", url);
		}
		startActivity(intent);
		finish();
	}
	
	public void onEventMainThread(StartCoverInfo cover)
	{
		if (isFinishing() || cover.coverAry.size() == 0){
			return;
		}
		
		coverInfo = cover;
		ImageView coverView = (ImageView)findViewById(R.id.start_cover);
		ImageLoader.getInstance().displayImage(cover.coverAry.get(0).coverUrl, coverView);
		
		// The cover stays about 2 s once it is shown.
		handler.removeCallbacks(openHomeRunnable);
		handler.postDelayed(openHomeRunnable, 2000);
	}
}
