/*
 * Hosts the app's main screen: a bottom tab bar that swaps four lazily created fragments, a centre
 * button that opens a popup of posting actions, and a pager of intro images shown once per app
 * version. It is registered on the default EventBus, and server replies arrive as
 * onEventMainThread calls that update badges, the post queue and the cached user details. Posts
 * are queued in sendAry and sent one at a time: pictures are uploaded first, then the post itself,
 * and each PostDongtai reply starts the next post. Notification counts are polled by a loop in
 * which fetchNotifies cancels a one-shot timer and the list reply re-arms it for five minutes. The
 * activity also takes a one-shot location fix on start and after five idle minutes, checks for a
 * newer APK once a day, downloads it with progress shown in a notification, and installs it only
 * when its signature matches this app's.
 */
package cm.cheer.hula;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cm.cheer.hula.chat.ChatFragment;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.database.DBManager;
import cm.cheer.hula.discover.DiscoverNewFragment;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.dongtai.SendingDongtai;
import cm.cheer.hula.event.NewEventActivity;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.search.SearchActivity;
import cm.cheer.hula.server.BaseInfo;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.JsonParse;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.VersionInfo;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the location-timeout Runnable: startLocation posts this activity to handler, and
 * run() stops the location request.
 */
public class HomeActivity extends FragmentActivity implements AMapLocationListener, Runnable
{
	/**
	 * Title text that is shown on every tab except discover; a double tap on it scrolls the post
	 * list to the top (see TitleGestureListener).
	 */
	private TextView homeTitleView = null;
	private GestureDetector titleGestureDetecor = null;
	
	/**
	 * Tab fragments stay null until their tab is first chosen; after that they are only hidden and
	 * shown, never removed.
	 */
	private DongtaiFragment homeFragment = null; 
	private Fragment chatFragment = null;
	private Fragment discoverFragment = null;
	private MineFragment mineFragment = null;
	/**
	 * Whichever of the four tab fragments is visible now; the title double tap compares it with
	 * homeFragment by reference.
	 */
	private Fragment curShowedFragment = null;
	
	private PopupWindow popupWindow;
	/**
	 * Pages of the intro pager, filled by showIntroduce and read by IntroduceAdapter; the last
	 * entry is a transparent page that closes the pager.
	 */
	private ArrayList<View> introduceViewAry = new ArrayList<View>();
	
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Starts at creation time, so the first onResume, which comes right after onCreate has already
	 * asked for a fix, does not ask again.
	 */
	private Date preLocationTime = new Date(System.currentTimeMillis());
	/**
	 * Carries only the 12-second location timeout that posts this activity; onDestroy removes it
	 * with removeCallbacks(this).
	 */
	private Handler handler = new Handler();
	
	/**
	 * FIFO of posts waiting to be sent, with the head also held in sendingDongtai while it is in
	 * flight; it is cleared on login and logout.
	 */
	private ArrayList<SendingDongtai> sendAry = new ArrayList<SendingDongtai>();
	private SendingDongtai sendingDongtai = null;
	
	/**
	 * Time of the last version reply; null until one arrives, so the first onResume always asks
	 * the server.
	 */
	private Date checkTime = null;
	private Timer fetchDataTimer = null;
	private NotificationManager mNotificationManager = null;
	
	/**
	 * When the system recreates this activity from saved state, the bundle is emptied and
	 * StartActivity is launched, and this instance finishes 100 ms later, so the app restarts from
	 * its entry screen instead of restoring half-built state.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null){
			// Cleared before super.onCreate so the fragment manager finds no saved fragments to
			// restore.
			savedInstanceState.clear();
			new Handler().postDelayed(new Runnable(){
				public void run(){
					finish();
				}
			}, 100);
			Intent i = new Intent(this, StartActivity.class);
			startActivity(i);
		}
		super.onCreate(savedInstanceState);
		// Registration has to come before any request below, because their replies arrive only as
		// onEventMainThread calls; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_home);
        
        initUI();
        // Must run after setContentView, because the intro pager is added on top of the content
        // with addContentView.
        showIntroduce();
        
        startLocation();
        
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        
        // A "url" extra opens that page in WebActivity, with a fixed title, on top of the home
        // screen.
        if (getIntent().getStringExtra("url") != null)
        {
            Intent intent = new Intent(HomeActivity.this, WebActivity.class);
    		intent.putExtra("title", "封面人物");
    		intent.putExtra("url", getIntent().getStringExtra("url"));
            startActivity(intent);
        }
        
        // Arms the first five-minute notification poll; later polls re-arm it from the notify list
        // reply.
        startFetchDataTimer();
	}
	
	/**
	 * On each return to the front, asks for a new fix if the last one is more than five minutes
	 * old, asks for version info if none came in the past 24 hours (24 * 3600 * 1000 = 86,400,000
	 * ms), and always refreshes notifications.
	 */
	protected void onResume()
	{
		super.onResume();
		
		if (HulaUtil.minutesDiffTime(preLocationTime) > 5){
			startLocation();
		}
		
		if (checkTime == null || System.currentTimeMillis() - checkTime.getTime() > 24 * 3600 * 1000){
			CustomInterface.getDefault_2().GetUpdateVersionInfo();
		}
		
		// fetchNotifies also cancels the pending poll timer, and the list reply re-arms it, so
		// returning to the front resets the five-minute interval.
		fetchNotifies();
		MobclickAgent.onResume(this);
	}
	
    /**
     * Undoes all of the activity's background work: the EventBus subscription, the poll timer, any
     * queued poll message (what 10) on downloadHandler, the location timeout and the location
     * manager.
     */
    @Override
	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		cancelFetchDataTimer();
		downloadHandler.removeMessages(10);
		handler.removeCallbacks(this);
		stopLocation();
	}
    
    public void onPause()
    { 
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	/**
	 * Back sends an ACTION_MAIN intent with CATEGORY_HOME, so the user lands on the launcher and
	 * this activity stays alive in its task. Every key, Back included, returns false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    startActivity(intent);
		}
		return false;
	}
	
	/**
	 * Hides the post-count badge that the GetNotifyListOfType reply shows.
	 */
	public void clearDongtaiNotify(){
		TextView unreadTextView = (TextView)findViewById(R.id.unread_dongtai);
		unreadTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Dispatches on resultCode, not requestCode: 1 is a text-only post picked from the picture
	 * selector, 2 is a list of chosen images, and RESULT_OK carries either a chosen venue for a
	 * sign-in post or a "kill" request.
	 */
	@Override
	protected void	onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode) {
		case 1:
		{
			if (data != null){
				String action = data.getStringExtra("action");
				// Matches the extra action "发文" that hulaActionPressed hands to
				// SelectPictureActivity, and opens the post editor with no images.
				if (action != null && action.equals("发文")){
					Intent intent = new Intent(this, NewDongtaiActivity.class); 
					startActivity(intent); 
				}
			}
			break;
		}
		case 2:
		{
			@SuppressWarnings("unchecked")
			List<ImageItem> _SelectedIamgeList = (List<ImageItem>) data.getSerializableExtra("image_list");
		
			Intent intent = new Intent(this, NewDongtaiActivity.class);
			intent.putExtra("image_list", (Serializable) _SelectedIamgeList);
			startActivity(intent);
			break;
		}
		case RESULT_OK:
		{
			// The chosen venue arrives through the IntentData singleton, not the intent. It is
			// read first, then everything is cleared, and the venue alone is put back, so the post
			// editor sees only the house.
			if (data != null && data.hasExtra("house")){
				HouseInfo house = (HouseInfo)IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				IntentData.getDefault().dataObject = house;
				
				Intent intent = new Intent(HomeActivity.this, NewDongtaiActivity.class);
				intent.putExtra("type", NewDongtaiActivity.DONGTAI_SIGN);
				startActivity(intent);
			}
			else if (data != null && data.hasExtra("kill")){
				// Ends the whole process, but only when the result answers request code 1000.
				if (requestCode == 1000){
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
					System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Schedules a single run, five minutes (1000 * 60 * 5 ms) from now, not a repeating one. The
	 * TimerTask runs on the Timer's own thread, so it only posts what 10 to downloadHandler, and
	 * fetchNotifies then runs on the main thread.
	 */
	private void startFetchDataTimer(){
		
		cancelFetchDataTimer();
		
		TimerTask nextTask = new TimerTask(){
			public void run(){
				Message message = new Message();
	            message.what = 10;
	            downloadHandler.sendMessage(message);
			}
		};
		
		fetchDataTimer = new Timer();
		fetchDataTimer.schedule(nextTask, 1000 * 60 * 5);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled and startFetchDataTimer
	 * builds a fresh one each time.
	 */
	private void cancelFetchDataTimer(){
		if (fetchDataTimer != null){
			fetchDataTimer.cancel();
			fetchDataTimer = null;
		}
	}
	
	/**
	 * Asks for the post-notification list and the count of other notifications. Both replies
	 * arrive as events, and the list reply re-arms the poll timer.
	 */
	private void fetchNotifies(){
		// Cancelling here keeps a pending timer from firing a second fetch while this one is
		// running.
		cancelFetchDataTimer();
		
		NotifyInterface.getDefault_2().GetNotifyListOfType(NotifyInfo.ntfDongtai);
		NotifyInterface.getDefault_2().GetNotifyCountOfType(NotifyInfo.ntfOther);
	}
	
	/**
	 * The request is made only when the "gps" provider is enabled; when it is not, nothing is
	 * requested and no timeout is posted.
	 */
	private void startLocation()
	{
		aMapLocManager = LocationManagerProxy.getInstance(this);
		if (aMapLocManager.isProviderEnabled("gps"))
		{
			// Asks the "lbs" provider for updates every 2000 ms or 10 m. The first fix stops
			// updates in onLocationChanged, so in practice a single fix is taken.
			aMapLocManager.requestLocationData("lbs", 2000, 10, this);
			// Timeout: if no fix arrives within 12 s, run() stops the request.
			handler.postDelayed(this, 12000);
			
			LogUtils.i("定位啦定位啦");
		}
	}
	
	/**
	 * Removes this listener, destroys the proxy and nulls the field; a second call does nothing,
	 * because the null check skips the work.
	 */
	private void stopLocation(){
		if (aMapLocManager != null)
		{
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
	
	/**
	 * Shows the intro only on the first launch of each versionName. The version is stored before
	 * the pages are built, so even a launch that is interrupted will not show the intro again.
	 */
	@SuppressLint("CommitPrefEdits")
	private void showIntroduce(){
		//当前版本已启动过就不显示引导页面
		SharedPreferences myPrefernces = getSharedPreferences("userdata", Activity.MODE_PRIVATE);
		String preVer = myPrefernces.getString("preVer", "");
		
		PackageManager manager = this.getPackageManager();
		try{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Same version as the stored one means the intro was already shown. If the package
			// lookup throws, the catch falls through and the intro is shown.
			if (info.versionName.equals(preVer)){
				return;
			}
			
			//没启动过就启动, 并将数据保存到配置SharePreferences
			SharedPreferences.Editor editor = myPrefernces.edit();
			editor.putString("preVer", info.versionName);
			editor.commit();
			
		}catch (NameNotFoundException e){
			e.printStackTrace();
		}
		
		int[] drawableAry = new int[]{R.drawable.introduce1, R.drawable.introduce2, 
									  R.drawable.introduce3, R.drawable.introduce4};
		// Loops one step past the four drawables: i = 0..3 add full-screen images, and i = 4 adds
		// a transparent page, for five pages in all.
		for (int i = 0; i < drawableAry.length + 1; i++){
			if (i == drawableAry.length){
				View clearView = new View(this);
				clearView.setBackgroundColor(Color.TRANSPARENT);
				introduceViewAry.add(clearView);
			}
			else{
				ImageView imageView = new ImageView(this);
				Drawable image = getResources().getDrawable(drawableAry[i]);
				imageView.setImageDrawable(image);
				imageView.setScaleType(ScaleType.FIT_XY);
				introduceViewAry.add(imageView);
			}
		}
		
		ViewPager introducePager = new ViewPager(this);
		// The fixed id 200 lets onPageSelected find the pager again through findViewById and hide
		// it.
		introducePager.setId(200);
		addContentView(introducePager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		IntroduceAdapter pageAdapter = new IntroduceAdapter();
		introducePager.setAdapter(pageAdapter);
		
		//最后一页滑动时隐藏此viewpager
		introducePager.setOnPageChangeListener(new OnPageChangeListener()
		{
            public void onPageScrollStateChanged(int arg0)
            {
            	
            }

            /**
             * 滑到最后一页，隐藏此viewpager
             */
            public void onPageSelected(int position)
            {
                // With five pages, reaching index 4 (the transparent page) hides the pager and
                // reveals the home screen beneath it.
                if (position == introduceViewAry.size() - 1) 
                    findViewById(200).setVisibility(View.GONE);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            	
            }
        });
	}
	
	/**
	 * Serves the views that were built ahead of time in introduceViewAry. The item key is the view
	 * itself, so isViewFromObject is a reference test.
	 */
	private class IntroduceAdapter extends PagerAdapter {
		public IntroduceAdapter(){
			
		}
		
		@Override
		public void destroyItem (ViewGroup container, int position, Object object) {
			 container.removeView(introduceViewAry.get(position));
		}
		@Override
		public Object instantiateItem ( ViewGroup container, int position){
			// Adds the view at child index 0 and returns that same view as the key, so destroyItem
			// can remove it by position.
			container.addView(introduceViewAry.get(position), 0);
			return introduceViewAry.get(position);
		}
		
		@Override
		public int getCount() {
			return introduceViewAry.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Wires the five bottom buttons to tabBtnSelect, routes title touches to the double-tap
	 * detector, and opens the posts tab for a logged-in player or the discover tab otherwise.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initUI(){
		// 按钮选择监听
		OnClickListener onButtonListener = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		tabBtnSelect(v.getId());
	    	}
	    };
	    
	    // 安装按钮监听
	    Button homeBtn = (Button)findViewById(R.id.navi_dongtai);
	    homeBtn.setOnClickListener(onButtonListener);
	    
	    Button chatBtn = (Button)findViewById(R.id.navi_chat);
	    chatBtn.setOnClickListener(onButtonListener);
	    
	    ImageButton hulaBtn = (ImageButton)findViewById(R.id.navi_hula);
	    hulaBtn.setOnClickListener(onButtonListener);
	 	
	    Button discoverBtn = (Button)findViewById(R.id.navi_discover);
		discoverBtn.setOnClickListener(onButtonListener);
	    
	    Button moreBtn = (Button)findViewById(R.id.navi_mine);
		moreBtn.setOnClickListener(onButtonListener);

		homeTitleView = (TextView)findViewById(R.id.home_title);
		TitleTouchListener touchListener = new TitleTouchListener();
		homeTitleView.setOnTouchListener(touchListener);
		
		TitleGestureListener gesture = new TitleGestureListener();
		titleGestureDetecor = new GestureDetector(this, gesture);
		
		homeTitleView.setClickable(true);
		
		if (PlayerInterface.getDefault_2().loginPlayer != null){
			tabBtnSelect(R.id.navi_dongtai);
		}
		else{
			tabBtnSelect(R.id.navi_discover);
		}
	}
	
	/**
	 * Feeds every touch on the title into titleGestureDetecor. Its return value marks whether the
	 * touch was consumed.
	 */
	private class TitleTouchListener implements OnTouchListener{
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return titleGestureDetecor.onTouchEvent(event); 
		}
	}

	/**
	 * Handles only double taps. A double tap on the title consumes the event and scrolls the post
	 * list to the top, but only while the posts tab is showing.
	 */
	private class TitleGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean result = false;
			if (curShowedFragment == homeFragment){
				result = true;
				homeFragment.moveToTop();
			}
			return result;
		}
	}
	
	/**
	 * Resets all four tab buttons to their normal icon and text colour and hides any fragment that
	 * exists, inside the caller's transaction. tabBtnSelect then shows and highlights one tab on
	 * top of this.
	 */
	private void restoreContentStatus(FragmentTransaction ft){
		//设置首页没有选择
		Button homeBtn = (Button)findViewById(R.id.navi_dongtai);
		homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, 
				getResources().getDrawable(R.drawable.navi_home_normal), 
				null, 
				null);
		homeBtn.setTextColor(getResources().getColor(R.color.extra_text));
		
	    Button chatBtn = (Button)findViewById(R.id.navi_chat);
	    chatBtn.setCompoundDrawablesWithIntrinsicBounds(null, 
	    		getResources().getDrawable(R.drawable.navi_chat_normal), 
	    		null, 
	    		null);
	    chatBtn.setTextColor(getResources().getColor(R.color.extra_text));
	    
	    Button discoverBtn = (Button)findViewById(R.id.navi_discover);
		discoverBtn.setCompoundDrawablesWithIntrinsicBounds(null, 
				getResources().getDrawable(R.drawable.navi_search_normal), 
				null, 
				null);
		discoverBtn.setTextColor(getResources().getColor(R.color.extra_text));
	    
	    Button moreBtn = (Button)findViewById(R.id.navi_mine);
	    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, 
	    		getResources().getDrawable(R.drawable.navi_more_normal), 
	    		null, 
	    		null);
	    moreBtn.setTextColor(getResources().getColor(R.color.extra_text));
	    
	    //隐藏所有内容
	    if (homeFragment != null){
	    	ft.hide(homeFragment);
	    }
		
		if (chatFragment != null){
	    	ft.hide(chatFragment);
	    }
		
		if (discoverFragment != null){
	    	ft.hide(discoverFragment);
	    }
		
		if (mineFragment != null){
	    	ft.hide(mineFragment);
	    }
	}
    
    /**
     * navi_hula opens the action popup and leaves the current tab alone. Every other id becomes
     * one fragment transaction: reset all tabs, create the chosen fragment on first use, show it,
     * highlight its button and commit.
     */
    @SuppressLint("InflateParams")
	private void tabBtnSelect(int btnId){
    	if (btnId == R.id.navi_hula) {
    		OnClickListener hulaActionListener = new View.OnClickListener() {
    	    	public void onClick(View v) {
    	    		hulaActionPressed(v.getId());
    	    	}
    	    };
    		
    		final View popupWindow_view = getLayoutInflater().inflate(R.layout.popup_hula_action, null, false);
    		// Full-screen and focusable; a new popup is built on every press, and dismissPopAction
    		// drops it.
    		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    		popupWindow.showAtLocation((View) findViewById(R.id.homeContainerView), Gravity.CENTER, 0, 0);
    		
    		ImageButton callBtn = (ImageButton)popupWindow_view.findViewById(R.id.action_call);
    		callBtn.setOnClickListener(hulaActionListener);
    		
    		ImageButton signBtn = (ImageButton)popupWindow_view.findViewById(R.id.action_sign);
    		signBtn.setOnClickListener(hulaActionListener);
    		
    		ImageButton postBtn = (ImageButton)popupWindow_view.findViewById(R.id.action_post);
    		postBtn.setOnClickListener(hulaActionListener);
    		
    		ImageButton actyBtn = (ImageButton)popupWindow_view.findViewById(R.id.action_acty);
    		actyBtn.setOnClickListener(hulaActionListener);
    		
    		ImageButton inviteBtn = (ImageButton)popupWindow_view.findViewById(R.id.action_invite);
    		inviteBtn.setOnClickListener(hulaActionListener);
    		
    		// Any touch on the popup background dismisses it. Returning false lets the touch still
    		// reach the action buttons.
    		popupWindow_view.setOnTouchListener(new OnTouchListener() {
    			@SuppressLint("ClickableViewAccessibility")
    			public boolean onTouch(View v, MotionEvent event) {
    				dismissPopAction();
    			    return false;
    			}
    		});
    	}
    	else{
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    restoreContentStatus(ft);
		    
		    Drawable selectDrawable = null;
		    SearchBarView searchbar = (SearchBarView)findViewById(R.id.discover_search);
				
		    // Title shown and search bar hidden by default; only the discover branch swaps them.
		    homeTitleView.setVisibility(View.VISIBLE);
		    searchbar.setVisibility(View.GONE);
			
    		if (btnId == R.id.navi_dongtai){
		    	selectDrawable = getResources().getDrawable(R.drawable.navi_home_select);
		    	homeTitleView.setText(getResources().getString(R.string.newestdongtai));
		    	// Added to R.id.home_content only once; later selections just show it, so the
		    	// fragment keeps its state between tab switches.
		    	if (homeFragment == null){
		    		homeFragment = new DongtaiFragment();
		    		ft.add(R.id.home_content, homeFragment);
		    	}
		    	ft.show(homeFragment);
		    	
		    	curShowedFragment = homeFragment;
		    	
		    	// Choosing the posts or mine tab refreshes notifications, which also resets the
		    	// poll timer.
		    	fetchNotifies();
			}
			else if (btnId == R.id.navi_chat){
    			selectDrawable = getResources().getDrawable(R.drawable.navi_chat_select);
    			homeTitleView.setText(getResources().getString(R.string.titlechat));
    			if (chatFragment == null){
    				chatFragment = new ChatFragment();
    				ft.add(R.id.home_content, chatFragment);
    			}
    			ft.show(chatFragment);
    			
    			curShowedFragment = chatFragment;
			}
    		else if (btnId == R.id.navi_discover){
    			selectDrawable = getResources().getDrawable(R.drawable.navi_search_select);
    			homeTitleView.setVisibility(View.GONE);
    			searchbar.setVisibility(View.VISIBLE);
				
				//处理搜索内容
				@SuppressWarnings("deprecation")
				final EditText edt = (EditText)searchbar.findViewById(R.id.search_editor);
				// The listener is set again every time discover is chosen. It hides the keyboard,
				// rejects empty input with a toast, and otherwise opens SearchActivity with the
				// text as "key"; it returns true in both cases, so the editor action counts as
				// handled.
				edt.setOnEditorActionListener(new OnEditorActionListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
						if (imm.isActive()) {    
							imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0);    
						}
						
						String keyWords = edt.getText().toString();
						if (keyWords.isEmpty()){
							Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
							return true;
						}
						
						Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
						intent.putExtra("key", keyWords);
						startActivity(intent);
						
						return true;
					}
				});
				
    			if (discoverFragment == null){
    				discoverFragment = new DiscoverNewFragment();
    				ft.add(R.id.home_content, discoverFragment);
    			}
    			ft.show(discoverFragment);
    			
    			curShowedFragment = discoverFragment;
    		}
    		else if (btnId == R.id.navi_mine){
    			selectDrawable = getResources().getDrawable(R.drawable.navi_mine_select);
    			homeTitleView.setText(getResources().getString(R.string.titlemore));
    			if (mineFragment == null){
    				mineFragment = new MineFragment();
    				ft.add(R.id.home_content, mineFragment);
    			}
    			ft.show(mineFragment);
    			
    			curShowedFragment = mineFragment;
    			
    			fetchNotifies();
			}
    		
    		// Only the icon changes to its selected state; the text colour stays as
    		// restoreContentStatus left it.
    		Button curBtn = (Button)findViewById(btnId);
    		curBtn.setCompoundDrawablesWithIntrinsicBounds(null, 
					selectDrawable, 
					null, 
					null);
    		ft.commit();
    	}
	}
	
	/**
	 * Safe to call repeatedly; the popup is nulled after dismissal, so a later call finds nothing
	 * to dismiss.
	 */
	private void dismissPopAction(){
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
    /**
     * Each action needs a logged-in player: without one a login dialog is shown and the popup
     * stays open. With one, the chosen screen opens and the popup is dismissed. Any other id, such
     * as action_call, only dismisses the popup.
     */
    private void hulaActionPressed(int actionId){
    	if (PlayerInterface.getDefault_2().loginPlayer == null){
    		HulaUtil.showLoginDialog(this);	
    		return;
    	}
    	
    	if (actionId == R.id.action_sign){
    		Intent intent = new Intent(this, HouseListActivity.class);
    		intent.putExtra("title", "签到的场馆");
    		intent.putExtra("type", HouseListActivity.SELECT_HOUSE_LIST);
    		intent.putExtra("distance", 500);
    		// Request code 1 with a venue list limited to 500 is answered in onActivityResult by
    		// the RESULT_OK house branch.
    		startActivityForResult(intent, 1);
    	}
    	else if (actionId == R.id.action_post){
    		Intent intent = new Intent(HomeActivity.this, SelectPictureActivity.class); 
    		String actionAry[] = new String[1];
    		actionAry[0] = "发文";
    		// This one-item action array is what comes back as action "发文" with result code 1, and
    		// a confirmed image pick comes back as result code 2.
    		intent.putExtra("extraAction", actionAry);
    		intent.putExtra("selectMode", true);
    		startActivityForResult(intent, 1);
    	}
    	else if (actionId == R.id.action_acty){
    		// The organiser is the login player, handed over as TabEventActivity does.
    		IntentData.getDefault().dataObject = PlayerInterface.getDefault_2().loginPlayer;
    		Intent intent = new Intent(HomeActivity.this, NewEventActivity.class); 
    		startActivity(intent); 
    	}
    	else if (actionId == R.id.action_invite){
    		Intent intent = new Intent(HomeActivity.this, InviteActivity.class);
    		startActivity(intent);
    	}

   		dismissPopAction();
    }
    
    /**
     * Starts sending only when no post is in flight; otherwise the post just waits in sendAry
     * until the current PostDongtai reply calls this again for the next one.
     */
    private void sendDongtai(SendingDongtai sendDongtai){
    	if (sendingDongtai == null){
    		sendingDongtai = sendDongtai;
    		// Content that is not DongtaiContent is posted directly, with no upload step.
    		if (!(sendingDongtai.dongtai.content instanceof DongtaiContent)){
    			DongtaiInterface.getDefault_2().PostDongtai(sendingDongtai.dongtai, false);
    		}
    		else{
    			DongtaiContent content = (DongtaiContent)sendingDongtai.dongtai.content;
    			// With local pictures, only their source paths are uploaded now; the post itself
    			// goes out when the upload reply arrives (see the QueryResult handler).
    			if (content.localPicAry.size() > 0){
    				ArrayList<String> pathAry = new ArrayList<String>();
    				for (ImageItem image:content.localPicAry){
    					pathAry.add(image.sourcePath);
    				}
    				
    				// The upload is tied to the first non-null of house, team, event and talk,
    				// checked in that order, and to the login player only when all four are null.
    				BaseInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
    				if (content.house != null){
    					loginPlayer = content.house;
    				}
    				else if (content.team != null){
    					loginPlayer = content.team;
    				}
    				else if (content.event != null){
    					loginPlayer = content.event;
    				}
    				else if (content.talk != null){
    					loginPlayer = content.talk;
    				}
    				
    				BaseInterface.uploadFile(pathAry, loginPlayer, "dongtaipicture");
    			}
    			else{
    				DongtaiInterface.getDefault_2().PostDongtai(sendingDongtai.dongtai, false);
    			}
    		}
    	}
    }
    
    /**
     * Records the check time, then compares versions. A newer vernum wins, and an equal vernum
     * wins only with a non-zero verCode above the installed one. For example, server 2.1 against
     * installed 2.0 prompts; 2.0 with verCode 5 against installed 2.0 code 4 prompts too. vernum
     * has to parse as a number, or Double.valueOf throws.
     */
    public void onEventMainThread(final VersionInfo verInfo)
    {
    	// Set before the comparison, so the 24-hour gap in onResume counts from the last reply
    	// even when no update is offered.
    	checkTime = new Date(System.currentTimeMillis()); 
    	if ((verInfo.vernum != null && verInfo.vernum.length() > 0) && 
    		(Double.valueOf(verInfo.vernum) > HulaUtil.getAppVersion(this)
    		|| (Double.valueOf(verInfo.vernum).doubleValue() == HulaUtil.getAppVersion(this).doubleValue() && verInfo.verCode != 0 
    							&& verInfo.verCode > HulaUtil.getAppVersionCode(this))))
    	{
    		String confirmStr = "更新";
    		String cancelStr = "稍后更新";
    		
    		// Uses the same "hula<vernum>.apk" name in the storage root as startDownloadUpdate, so
    		// an earlier finished download is found here and the buttons change to install and
    		// cancel.
    		final String fileName = "hula" + verInfo.vernum + ".apk";
    		final File appFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
    		if (appFile.exists()){
    			confirmStr = "安装";
    			cancelStr = "取消";
    		}
    		
    		HulaUtil.showDialog(HomeActivity.this, "发现新版本", verInfo.desc, confirmStr, cancelStr, new OnClickListener(){
    			@Override
				public void onClick(View arg0){
    				// Checked again at tap time, so a file that appears while the dialog is open
    				// is installed rather than downloaded a second time.
    				if (appFile.exists()){
    					installApp(fileName);
    				}
    				else{
    					startDownloadUpdate(verInfo);
    				}
				}
			}, null);
    	}
    }
    
    /**
     * Login reloads friends and the player's own details, saves the push registration id when it
     * is non-empty, and refreshes notifications. Logout hides both badges. Either one drops queued
     * posts and resets the post list, because they belonged to the previous account.
     */
    public void onEventMainThread(String ntfName)
    {
    	if (ntfName.equals("ntfUserLogin") || ntfName.equals("ntfUserLogout")){
    		if (ntfName.equals("ntfUserLogin")){
    			FriendInterface.getDefault_2().MyFriendList();
    			// The reply arrives as a PlayerInfo event, and that handler stores the login token
    			// together with the details.
    			PlayerInterface.getDefault_2().PlayerDetail(PlayerInterface.getDefault_2().loginPlayer.playerId, PlayerInterface.getDefault_2().loginPlayer.playerId);
    			
    			String regId = JPushInterface.getRegistrationID(this);
    			if (regId != null && regId.length() > 0){
    				NotifyInterface.getDefault_2().SaveToken(regId);
    			}
    			
    			fetchNotifies();
    		}
    		else{
    			TextView unreadTextView = (TextView)findViewById(R.id.unread_dongtai);
            	unreadTextView.setVisibility(View.GONE);
            	ImageView unread = (ImageView)findViewById(R.id.unread_mine);
    			unread.setVisibility(View.GONE);
    		}
    		
    		// A post in flight loses its sendingDongtai reference, so its late upload or post
    		// reply is ignored.
    		sendAry.clear();
    		sendingDongtai = null;
    		if (homeFragment != null){
    			homeFragment.resetNewestDongtai();
    		}
		}
    	else if (ntfName.equals("ntfJPushMsgReceived")){
    		fetchNotifies();
    	}
	}
    
    /**
     * Every post to send arrives here. It is queued first and sent only if nothing else is in
     * flight.
     */
    public void onEventMainThread(SendingDongtai sendDongtai)
    {
    	LogUtils.i("在homeactivity中接收到SendingDongtai");
    	sendAry.add(sendDongtai);
    	sendDongtai(sendDongtai);
    }
    
    /**
     * Returns the live queue itself, so callers see posts being added and removed.
     */
    public ArrayList<SendingDongtai> getSendingDongtais(){
    	return sendAry;
    }
    
    @SuppressLint("SimpleDateFormat")
	public void onEventMainThread(QueryResult result)
    {
    	// Uploaded picture URLs and sizes are appended in result order to the post that is in
    	// flight, and then the post is sent. A login or logout in between clears sendingDongtai,
    	// and the result is then ignored.
    	if (result.mainType.equals("uploadFile") && result.identify.equals("dongtaipicture")){
    		if (sendingDongtai == null){
    			return;
    		}
    		@SuppressWarnings("unchecked")
    		ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>)result.resultAry;
    		for (ResultInfo picture:resultAry){
    			PhotoInfo photo = new PhotoInfo();
    			photo.picUrl = picture.resultStr;
    			photo.width = picture.picWidth;
    			photo.height = picture.picHeight;
    			
    			DongtaiContent content = (DongtaiContent)sendingDongtai.dongtai.content;
    			content.pictureAry.add(photo);
    		}
    		DongtaiInterface.getDefault_2().PostDongtai(sendingDongtai.dongtai, false);
    	}
    	else if (result.mainType.equals("queryNotify") && result.action.equals("GetNotifyListOfType") 
    			&& result.identify.equals(NotifyInfo.ntfDongtai)){
    		// Cnt is the total number of new posts and Id the newest post's id. If parsing fails,
    		// both stay 0 and no merge happens.
    		@SuppressWarnings("unchecked")
    		ArrayList<NotifyInfo> ntfDongtaiAry = (ArrayList<NotifyInfo>)result.resultAry;
    		JSONObject extraJson = (JSONObject) result.extraData;
    		int msgCount = 0;
    		int newDongtaiId = 0;
    		try {
				msgCount = JsonParse.jsonIntValue(extraJson, "Cnt");
				newDongtaiId = JsonParse.jsonIntValue(extraJson, "Id");
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    		if (homeFragment != null){
    			boolean needMerge = false;
    			// More new posts than listed notifications, for example Cnt 5 against 2 list
    			// entries, means the list is incomplete. The newest posts are reloaded, Id is
    			// marked read, and the fragment merges them in.
    			if (msgCount > ntfDongtaiAry.size()){
    				needMerge = true;
    				homeFragment.loadNewestDongtai();
    				NotifyInterface.getDefault_2().ReadNewPostNotify(newDongtaiId);
    			}
    			
    			homeFragment.refreshWithNotify(ntfDongtaiAry, needMerge);
    		}
    		
    		// Re-arms the poll: this reply is what keeps the five-minute notification loop going
    		// after fetchNotifies cancelled the timer.
    		startFetchDataTimer();
    		
			TextView unreadTextView = (TextView)findViewById(R.id.unread_dongtai);
			// The badge shows how many notifications were listed, not Cnt; with an empty list it
			// is hidden.
			if (ntfDongtaiAry.size() > 0){
				unreadTextView.setVisibility(View.VISIBLE);
				unreadTextView.setText(ntfDongtaiAry.size() + "");
			}
			else{
				unreadTextView.setVisibility(View.GONE);
			}
    	}
    }
    
    /**
     * Replies to posting, favourites, reports and notification counts come here. Each branch
     * matches on the action name, and a reply matching no branch is ignored.
     */
    public void onEventMainThread(ResultInfo result)
    {
    	if (result.action.equals("PostDongtai") && sendingDongtai != null){
    		// The server's id and index are written into the post object that is still referenced
    		// from sendAry, just before it is removed.
    		sendingDongtai.dongtai.dongTaiId = result.uid;
        	sendingDongtai.dongtai.indexId = result.indexId;
        	
        	sendAry.remove(sendingDongtai);
        	sendingDongtai = null;
        	// The next post is always the head of the queue, so posts go out in the order they
        	// arrived.
        	if (sendAry.size() > 0){//发送缓存中的下一条动态
        		sendDongtai(sendAry.get(0));
        	}
    	}
    	else if (result.action.equals("AddFavObject")){
    		Toast.makeText(this, "已添加到我的收藏", Toast.LENGTH_SHORT).show();
    	}
    	else if (result.action.equals("DeleteFavObject")){
    		Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
    	}
    	else if (result.action.equals("Report")){
    		String str = "举报帖子已受理";
    		// The reported object's type picks the wording: the event text for EventInfo, and the
    		// post text for anything else.
    		if (result.sendObject instanceof EventInfo){
    			str = "举报活动已受理";
    		}
    		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    	}
    	else if (result.action.equals("GetNotifyCountOfType") && result.identify.equals(NotifyInfo.ntfOther)){
    		// Any count above zero shows the dot on the mine tab, and the mine fragment gets the
    		// exact number if it exists.
    		ImageView unread = (ImageView)findViewById(R.id.unread_mine);
    		if (result.count > 0){
    			unread.setVisibility(View.VISIBLE);
    		}
    		else{
    			unread.setVisibility(View.GONE);
    		}
    		
    		if (mineFragment != null){
    			mineFragment.refreshWithUnread(result.count);
    		}
    	}
    }
    
    /**
     * Only the login player's own details are cached. The stored PlyOperatePIN, or UserToken when
     * there is no PIN, is copied into the new details first, so rewriting "userinfo" keeps the
     * credential. Details of other players are ignored.
     */
    @SuppressLint("CommitPrefEdits")
	public void onEventMainThread(PlayerInfo player) throws JSONException
    {
    	PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
    	if (loginPlayer != null && loginPlayer.playerId.equals(player.playerId)){//本人详情
    		SharedPreferences myPrefernces = getSharedPreferences("userdata", Activity.MODE_PRIVATE);
    		SharedPreferences.Editor editor = myPrefernces.edit();
    		String userInfo = myPrefernces.getString("userinfo", "");
    		// If nothing is stored, the empty default is not valid JSON, and the JSONException is
    		// thrown out of this method.
    		JSONObject userJson = new JSONObject(userInfo);
    		if (userJson.has("PlyOperatePIN")){
    			player.detailJsonData.put("PlyOperatePIN", userJson.get("PlyOperatePIN"));
    		}
    		else if (userJson.has("UserToken")){
    			player.detailJsonData.put("UserToken", userJson.get("UserToken"));
    		}
    		String detailStr = player.detailJsonData.toString();
			editor.putString("userinfo", detailStr);
			editor.commit();
    	}
    }
	
	/**
	 * These four callbacks are left empty; only the AMapLocation callback below acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	/**
	 * 高德地图定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is ignored, and the request stays open until the 12-second timeout stops
		// it.
		if (location != null){
			preLocationTime = new Date(System.currentTimeMillis());
			// Stopping on the first fix makes this a one-shot lookup; onResume starts another
			// after five minutes.
			stopLocation();
			
			// Writes into the shared userLocation object held by PlayerInterface, so other screens
			// read the same values.
			LocationInfo userLocation = PlayerInterface.getDefault_2().userLocation;
			userLocation.mapLocation = location;
			userLocation.latitude = location.getLatitude();
			userLocation.longitude = location.getLongitude();
			Bundle locBundle = location.getExtras();
			if (locBundle != null){
				userLocation.address = locBundle.getString("desc");
				userLocation.cityCode = location.getAdCode();
			}

			userLocation.city = location.getCity();
			DBManager dbManager = new DBManager(this);
			// The city code from the local database, looked up by city name, replaces the adCode
			// set above. Likewise, getAddress below replaces the "desc" address.
			userLocation.cityCode = dbManager.getCitycode(userLocation.city);
			
			userLocation.province = location.getProvince();
			userLocation.district = location.getDistrict();
			userLocation.address = location.getAddress();
			
			// Sends the new position to the server.
			PlayerInterface.getDefault_2().PlayerUpdateCoordinate(userLocation);
		}
	}
	/**
	 * 高德定位超时函数, 当超过时间未定位时回调此函数
	 */
	@Override
	public void run() {
		// This stops the request if no fix has arrived in time. After a fix, stopLocation has
		// already run.
		stopLocation();
	}
	
	/**
	 * Prepares the progress notification, then downloads on a new thread. Any exception, including
	 * the RuntimeExceptions that downloadUpdateFile throws, becomes a what -1 message, and
	 * downloadHandler shows its text as a toast on the main thread.
	 */
	private void startDownloadUpdate(final VersionInfo verInfo){
		notificationInit();
		
		//在子线程下载, 下载完再安装到手机
		new Thread(){
			public void run(){
				try {
					// Same file name that the VersionInfo handler checks for, so a completed
					// download is found on the next prompt.
					String filename = "hula" + verInfo.vernum + ".apk";
					downloadUpdateFile(verInfo.url, filename ); //1:升级下载地址,2:下载后文件名
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					Bundle data = new Bundle();
					data.putString("error", "下载失败");
					msg.setData(data);
					downloadHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/********************************************************* 进度条 *******************************************/
	private Notification mNotification;
	
	/**
	 * Builds the progress notification with the download_update_progress layout; tapping it
	 * reopens HomeActivity. It appears only when the first progress message calls notify.
	 */
	private void notificationInit(){
        //消息推送栏通知用的
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);//给要弹出来的notification设置指向
        // Request code 0 and flags 0.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);//设置挂起
		
		mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		
        // 设置显示在手机最上边的状态栏的图标  
		mNotification.icon = R.drawable.ic_launcher;  
        mNotification.tickerText = "开始下载";  
		mNotification.contentView = new RemoteViews(this.getPackageName(), R.layout.download_update_progress);  
        // 为 notification 设置intent  
        mNotification.contentIntent = pIntent;//设置挂起
	}
	
    /**
     * Total bytes reported by the server. It is written on the download thread before any progress
     * message is sent, and read on the main thread.
     */
    private int fileSize;
    /**
     * Bytes written so far. Updated on the download thread and read when each progress message is
     * handled, so the percentage reflects the latest count, not the count at send time.
     */
    int downLoadFileSize;
    /**
     * Built on the main thread, so its messages run there. what 1 is download progress, -1 a
     * download error, and 10 the poll tick from the fetch timer; other values do nothing.
     */
    @SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){  
  
        @Override  
        public void handleMessage(android.os.Message msg) {  
  
            super.handleMessage(msg);  
  
            switch(msg.what)  
            {
            case 1:
            {
            	// Widened to long before multiplying, so large files do not overflow int. For
            	// example, 30,000,000 bytes * 100 would pass the int limit. With 512,000 of
            	// 1,024,000 bytes done, the result is 50.
            	int result = (int)((long)downLoadFileSize * 100 / fileSize);
            	
            	// Because each message reads the current counter, several queued messages can all
            	// see 100 once the file is complete.
            	if(result == 100)
                {  
                    // Removes the remaining progress messages, so the completion toast and install
                    // run once instead of for every queued message that would also read 100%.
                    downloadHandler.removeMessages(1);   
                    // 需要显示的文字，当进度条完成时的文字提醒  
                    Toast.makeText(HomeActivity.this, "文件下载完成", Toast.LENGTH_SHORT).show();  
  
                    // msg.obj holds the saved file name that sendMsg attached.
                    installApp((String)msg.obj);
                }
                else  
                {  
                    // 更新notification的文本内容  
                    mNotification.contentView.setTextViewText(R.id.content_view_text1, result + "%");  
             
                    // 改变进度条的值，第一个参数是进度条的ID，也就是我们在布局文件里面写的  
                    // 第二个参数是进度条的最大的值，第三个参数是当前进度条的值  
                    mNotification.contentView.setProgressBar(R.id.content_view_progress, fileSize, downLoadFileSize, false);  
  
                    // 更新消息推送栏的通知  
                    mNotificationManager.notify(0, mNotification);  
  
                }  
  
                break;
            }
            case -1:  
            {  
            	String error = msg.getData().getString("error");  
                Toast.makeText(HomeActivity.this, error, Toast.LENGTH_SHORT).show();  
                break;  
            }  
            // Poll tick posted by the fetch timer's TimerTask.
            case 10:
            	fetchNotifies();
            	break;
            }  
        }  
    };  
  
    /** 
     * 进行文件下载的操作 
     * @param httpUrl 
     * @param saveFileName 
     * @throws IOException 
     */  
    public void downloadUpdateFile(String httpUrl, String saveFileName) throws IOException {  
        
        // Runs on the download thread. It saves the response to the storage root under
        // saveFileName in 1024-byte reads and posts a progress message after each read; the
        // handler installs the file once the count reaches the full size.
        URL myURL = new URL(httpUrl);  
        URLConnection conn = myURL.openConnection();
        conn.connect();  
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        try {
        fileSize = conn.getContentLength();  
        // A missing or zero content length is rejected before any file is created, so the progress
        // arithmetic never divides by zero.
        if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");    
        if(is == null) throw new RuntimeException("stream is null");    
          
        // 把数据存入路径+文件名  
        fos = new FileOutputStream( Environment.getExternalStorageDirectory() 
        								+ "/" + saveFileName);
        byte buf[] = new byte[1024];  
        downLoadFileSize = 0;
        
        // Resets nothing on the handler side; it only queues a message with what 0.
        sendMsg(0, saveFileName);
          
        do  
        {  
            // Blocks until data arrives; -1 marks the end of the stream and ends the loop.
            int numread = is.read(buf);
            if (numread == -1)    
            {    
                break;    
            }    
              
            fos.write(buf, 0, numread); 
            
            // Counted after the write, so the percentage reaches 100 only once every byte is on
            // disk.
            downLoadFileSize += numread; // 更新进度条  
  
            // 更新进度  
            sendMsg(1, saveFileName);  
        } while (true);  
        
        sendMsg(2, saveFileName);  
        } finally {
        // Both streams are closed on success and on failure, and close errors are swallowed so
        // they cannot replace an exception from the download.
        try  
        {  
            if (fos != null) fos.close();  
            is.close();  
        } catch (Exception ex) {  
              
        }  
        }
    }  
      
    /** 
     * 向主线程发送下载进度消息 
     */  
    private void sendMsg(int flag, String saveFileName) {  
        // Each message carries the file name, so the handler knows which file to install at 100%.
        Message msg = new Message();  
        msg.what = flag;  
        msg.obj = saveFileName;
        downloadHandler.sendMessage(msg);  
    }  
  
    /**
     * Installs only a file that exists and passes the signature check. A file that fails the check
     * is deleted, so the next prompt offers a fresh download instead of installing it.
     */
    private void installApp(String fileName) {  
        File appFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);  
        // 跳转到新版本安装页面  
        if (appFile.exists()) {  
            if (!isSignedLikeThisApp(appFile)) {
                appFile.delete();
                return;
            }
            Intent install;  
            install = new Intent( Intent.ACTION_VIEW );  
            install.setDataAndType( Uri.parse( "file://" + appFile.toString() ),  
                    "application/vnd.android.package-archive" );  
            startActivity( install );  
        }  
    }

    /**
     * True only when the archive parses with at least one signature, declares this app's package
     * name, and carries exactly the signatures of the installed app.
     */
    private boolean isSignedLikeThisApp(File appFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(appFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, is unsigned, or belongs to another package is rejected
        // before the installed app is looked up.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two arrays element by element and in order, so the
            // signature sets must have the same length and order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (NameNotFoundException e) {
            return false;
        }
    }
}
