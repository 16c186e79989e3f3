/*
 * Builds the discover tab from server content. onViewCreated registers with EventBus, wires four
 * shortcut buttons and requests the content; onEventMainThread takes the reply and calls
 * showDiscoverContent. That method fills three areas from the reply's three lists: a looping top
 * pager, a column of wide images and a two-column grid. Each item opens a screen chosen by its
 * content kind. A one-shot Timer posts message 1 to advance the pager, and every page selection
 * restarts it, so scrolling repeats every 30 seconds.
 */
package cm.cheer.hula;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.HulaViewPager;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.dongtai.DongtaiDetailActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.event.TabEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.house.TabHouseActivity;
import cm.cheer.hula.player.FindPlayerActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.DiscoverInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.team.TabTeamActivity;
import cm.cheer.hula.team.TeamDetailActivity;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverFragment extends Fragment
{
	/**
	 * Filled from the GetDiscoverContent reply: index 0 feeds the top pager, index 1 the middle
	 * images and index 2 the bottom grid.
	 */
	private ArrayList<ArrayList<DiscoverInfo>> customDiscoverAry = null;							// 自定义的 content
	/**
	 * Holds only the real banner pages, without the two wrap-around copies, so its size is the
	 * banner count used in the page arithmetic.
	 */
	private ArrayList<View> topViewAry = new ArrayList<View>();		// topView used for pager
	private Timer autoScrollTimer = null;		// 自动滚动的timer
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
			{
				// 跳转到新的topView
				HulaViewPager topView = (HulaViewPager) getActivity().findViewById(R.id.topViewPager);
				TopPagerAdapter adapter = (TopPagerAdapter) topView.getAdapter();
				if (adapter.getCount() > 2)
				{
					int index = topView.getCurrentItem();
					// Moves one page to the right, wrapping within the real pages 1..n while the
					// adapter holds n + 2. With 3 banners (count 5), item 1 becomes 2, item 2
					// becomes 3, and item 3 becomes 3 % 3 + 1 = 1.
					index = index % (adapter.getCount() - 2) + 1;
					topView.setCurrentItem(index, true);
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_discover, container, false);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		EventBus.getDefault().register(this);
		
		initUI(view);
		
		// The request is sent after register, so the reply event cannot arrive before this
		// fragment subscribes.
		CustomInterface.getDefault_2().GetDiscoverContent(0);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		EventBus.getDefault().unregister(this);
		
		// The timer is started again by showDiscoverContent once the new view gets its content.
		if (autoScrollTimer != null)
		{
			autoScrollTimer.cancel();
		}
		autoScrollTimer = null;
		// Drops a scroll message the timer has already posted, so the handler does not look for a
		// pager in a destroyed view.
		handler.removeMessages(1);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		
		if (autoScrollTimer != null)
		{
			autoScrollTimer.cancel();
		}
		autoScrollTimer = null;
	}
	
	private void initUI(View view)
	{
		OnClickListener onButtonListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// All four buttons share one listener; the view id picks the target screen.
				discoverBtnPressed(v.getId());		
			}
		};
		
		// 选手
		Button playerBtn = (Button) view.findViewById(R.id.discover_player);
		playerBtn.setOnClickListener(onButtonListener);
		
		// 活动
		Button actyBtn = (Button) view.findViewById(R.id.discover_acty);
		actyBtn.setOnClickListener(onButtonListener);
		
		// 房产
		Button houseBtn = (Button) view.findViewById(R.id.discover_house);
		houseBtn.setOnClickListener(onButtonListener);
		
		// 队伍
		Button teamBtn = (Button) view.findViewById(R.id.discover_team);
		teamBtn.setOnClickListener(onButtonListener);
	}
	
	// 开始自动滚动
	private void startAutoTimer()
	{
		// Cancelling first keeps only one pending task, since every page selection calls this
		// method again.
		if (autoScrollTimer != null)
		{
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		
		TimerTask task = new TimerTask()
		{
			
			@Override
			public void run() 
			{
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		
		autoScrollTimer = new Timer();
		// The task runs once. Repetition comes from onPageSelected calling startAutoTimer after
		// each page change, including the change the handler itself causes.
		autoScrollTimer.schedule(task, 30 * 1000);		// 30s 跳转
	}
	
	/**
	 * Requires customDiscoverAry to hold at least three lists. An empty list hides its area;
	 * otherwise the area is built from newly created views.
	 */
	private void showDiscoverContent()
	{
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		HulaViewPager topView = (HulaViewPager) getActivity().findViewById(R.id.topViewPager);
		View lineView = getActivity().findViewById(R.id.scrollLine);
		
		// topView
		ArrayList<DiscoverInfo> topAry = customDiscoverAry.get(0);
		if (topAry.size() == 0)
		{
			topView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		else 
		{
			// 最后一张， 第一张， ...，最后一张， 第一张
			ArrayList<RelativeLayout> extraViewAry = new ArrayList<RelativeLayout>();
			// Builds n + 2 pages: a copy of the last banner, the n banners, then a copy of the
			// first. With 3 banners, i runs from -1 to 3 and the pages show banners 2, 0, 1, 2, 0.
			for (int i = -1; i < topAry.size() + 1; i++)
			{
				int index = i;
				if (index == -1)
				{
					index = topAry.size() - 1;
				}
				else if (index == topAry.size())
				{
					index = 0;
				}
				
				final DiscoverInfo info = topAry.get(index);
				
				RelativeLayout topicView = new RelativeLayout(getActivity());
				
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ScaleType.CENTER_CROP);
				
				// get bitmap 
				ImageLoader.getInstance().displayImage(info.picUrl, imageView, defaultOptions);
				
				// topicView
				int picWidth = HulaUtil.getScreenWidth(getActivity());
				// Keeps the image's aspect ratio at full screen width. For a 600 by 300 image on a
				// 1080-wide screen, 300 * 1080 / 600 = 540. Multiplying first stops integer
				// division from cutting the ratio down to a whole number.
				int picHeight = info.height * picWidth / info.width;
				topicView.addView(imageView, picWidth, picHeight);
				
				// 透明背景
				ImageView transBgView = new ImageView(getActivity());
				transBgView.setImageDrawable(getResources().getDrawable(R.drawable.gradully_tansparent));
				// A 30dp image strip at the bottom edge, added before the title so that the title
				// is drawn over it.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, HulaUtil.dip2px(getActivity(), 30));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				topicView.addView(transBgView, params);
				
				TextView titleView = new TextView(getActivity());
				titleView.setText(info.title);
				titleView.setTextColor(getResources().getColor(R.color.white));
				titleView.setTextSize(14);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, HulaUtil.dip2px(getActivity(), 30));
				params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params1.leftMargin = HulaUtil.dip2px(getActivity(), 10);
				topicView.addView(titleView, params1);
				
				topicView.setOnClickListener(new OnClickListener() 
				{
					
					@Override
					public void onClick(View view)
					{
						showDiscoverContentAction(info);
					}
				});
				
				// Only the real banners go into topViewAry; the two copies exist only in the
				// adapter's list.
				if (i >= 0 && i < topAry.size())
				{
					topViewAry.add(topicView);
				}
				
				extraViewAry.add(topicView);
			}
			
			TopPagerAdapter adapter = new TopPagerAdapter(topView, extraViewAry);
			// The adapter is also the page listener, so it can jump off the copy pages and resize
			// the scroll line.
			topView.setOnPageChangeListener(adapter);
			topView.setAdapter(adapter);
			
			// With a single banner, the pager stays on item 0 and no timer starts. Otherwise the
			// pager opens on item 1, the first real banner, because item 0 is the copy of the
			// last.
			if (topViewAry.size() > 1)
			{
				// 开启自动跳转
				topView.setCurrentItem(1);
				
				// 滚动条
				LayoutParams lineParams = lineView.getLayoutParams();
				// The line's width is one page's share of the pager width, marking the first of
				// the n banners.
				lineParams.width = topView.getWidth() / topViewAry.size();
				lineView.setLayoutParams(lineParams);
				
				startAutoTimer();
			}
		}
		
		// midView
		LinearLayout midView = (LinearLayout) getActivity().findViewById(R.id.midContentView);
		ArrayList<DiscoverInfo> midAry = customDiscoverAry.get(1);
		if (midAry.size() == 0)
		{
			midView.setVisibility(View.GONE);
		}
		else 
		{
			for (int i = 0; i < midAry.size(); i++)
			{
				final DiscoverInfo info = midAry.get(i);
				
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				ImageLoader.getInstance().displayImage(info.picUrl, imageView, defaultOptions);
				
				int picWidth = HulaUtil.getScreenWidth(getActivity());
				// Uses the same aspect-ratio sizing at full screen width as the top banners.
				int picHeight = info.height * picWidth / info.width;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
				layoutParams.topMargin = 5;
				midView.addView(imageView, layoutParams);
				
				imageView.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View view)
					{
						showDiscoverContentAction(info);
					}
				});
			}
		}
		
		// bottom view
		LinearLayout bottomView = (LinearLayout) getActivity().findViewById(R.id.bottomContentView);
		ArrayList<DiscoverInfo> bottomAry = customDiscoverAry.get(2);
		if (bottomAry.size() == 0)
		{
			bottomView.setVisibility(View.GONE);
		}
		else 
		{
			for (int i = 0; i < bottomAry.size(); i++)
			{
				// Each pass builds one row: the left item, a one-pixel vertical line, and the
				// right item if one remains. Adding the right item advances i past it.
				if (i % 2 == 0)
				{
					// new views
					LinearLayout itemView = new LinearLayout(getActivity());
					itemView.setOrientation(LinearLayout.HORIZONTAL);
					bottomView.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					// 2个 player view
					// left player
					DiscoverInfo leftInfo = bottomAry.get(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					itemView.addView(discoverPlayerView(leftInfo), params);
					
					// vercial line
					View line = new View(getActivity());
					line.setBackgroundColor(getResources().getColor(R.color.line));
					// The line is added even when no right item follows, so a lone last item still
					// has a divider on its right.
					itemView.addView(line, 1, LinearLayout.LayoutParams.MATCH_PARENT);
					
					// right 
					if (i < bottomAry.size() - 1)
					{
						i++;
						DiscoverInfo rightInfo = bottomAry.get(i);
						LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						itemView.addView(discoverPlayerView(rightInfo), rightParams);
					}
					
					// A horizontal line follows every row except the last. With 5 items the rows
					// are (0,1), (2,3) and (4); i ends those rows at 1, 3 and 4, so lines follow
					// only the first two rows.
					if (i != bottomAry.size() - 1)
					{
						// 换行
						View horLine = new View(getActivity());
						horLine.setBackgroundColor(getResources().getColor(R.color.line));
						bottomView.addView(horLine, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					}
				}
			}
		}
	}
	
	// 选手视图
	private LinearLayout discoverPlayerView(final DiscoverInfo player)
	{
		// Builds one grid cell: a 40dp round head image above the name. A click on the cell opens
		// the item the same way as any other discover entry.
		LinearLayout playerView = new LinearLayout(getActivity());
		playerView.setOrientation(LinearLayout.VERTICAL);
		
		// headView
		RoundImageView headView = new RoundImageView(getActivity());
		
		// The default head drawable shows until the download finishes.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoader.getInstance().displayImage(player.picUrl, headView, defaultOptions);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				HulaUtil.dip2px(getActivity(), 40), HulaUtil.dip2px(getActivity(), 40));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = HulaUtil.dip2px(getActivity(), 10);
		params.bottomMargin = HulaUtil.dip2px(getActivity(), 10);
		playerView.addView(headView, params);
		
		// nameView
		TextView nameView = new TextView(getActivity());
		nameView.setText(player.objectName);
		nameView.setTextColor(getResources().getColor(R.color.normal_text));
		nameView.setTextSize(14);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.bottomMargin = 20;
		playerView.addView(nameView, params1);
		
		playerView.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View view)
			{
				showDiscoverContentAction(player);
			}
		});
		
		return playerView;
	}
	
	private void discoverBtnPressed(int btnId)
	{
		if (btnId == R.id.discover_player)
		{
			// 选手
			getActivity().startActivity(new Intent(getActivity(), FindPlayerActivity.class));
		}
		else if (btnId == R.id.discover_acty)
		{
			// 活动
			getActivity().startActivity(new Intent(getActivity(), TabEventActivity.class));
		}
		else if (btnId == R.id.discover_house)
		{
			// 房产
			getActivity().startActivity(new Intent(getActivity(), TabHouseActivity.class));
		}
		else if (btnId == R.id.discover_team)
		{
			// 队伍
			getActivity().startActivity(new Intent(getActivity(), TabTeamActivity.class));
		}
	}
	
	// 点击关注视图
	private void showDiscoverContentAction(final DiscoverInfo info)
	{
		// evt Id
		if (info.contentKind.equals("Evt"))
		{
			// Kinds Evt, Property, Ply and Team build an info object that holds only the id. Post
			// and Other use intent extras instead, and any kind not matched here does nothing.
			EventInfo event = new EventInfo();
			event.eventId = info.contentId;
			
			// Set before startActivity. The detail intent carries no extras, so this shared holder
			// is the only thing that carries the id.
			IntentData.getDefault().dataObject = event;
			getActivity().startActivity(new Intent(getActivity(), DetailEventActivity.class));
		}
		
		// HouseId 
		else if (info.contentKind.equals("Property"))
		{
			HouseInfo house = new HouseInfo();
			house.houseId = info.contentId;
			
			IntentData.getDefault().dataObject = house;
			getActivity().startActivity(new Intent(getActivity(), HouseDetailActivity.class));
		}
		
		// playerId
		else if (info.contentKind.equals("Ply"))
		{
			PlayerInfo player = new PlayerInfo();
			player.playerId = info.contentId;
			
			IntentData.getDefault().dataObject = player;
			getActivity().startActivity(new Intent(getActivity(), PlayerDetailActivity.class));
		}
		
		// postId
		else if (info.contentKind.equals("Post"))
		{
			Intent intent = new Intent(getActivity(), DongtaiDetailActivity.class);
			intent.putExtra("id", info.contentId);
			
			getActivity().startActivity(intent);
		}
		
		// teamId
		else if (info.contentKind.equals("Team"))
		{
			TeamInfo team = new TeamInfo();
			team.teamId = info.contentId;
			
			IntentData.getDefault().dataObject = team;
			getActivity().startActivity(new Intent(getActivity(), TeamDetailActivity.class));
		}
		
		else if (info.contentKind.equals("Other"))
		{
			LogUtils.i("走了info.contentKind.equals(DiscoverInfo.discoverOther)");
			Intent intent;
			// One fixed address is opened with a VIEW intent, so the system picks the app that
			// handles it. Every other address loads in WebActivity, together with the item's
			// title.
			if ("http://wx.portal.example/evt/xxayh".equals(info.contentId)) {
			     intent = new Intent();        
		         intent.setAction("android.intent.action.VIEW");    
		         Uri content_url = Uri.parse(info.contentId);   
		         intent.setData(content_url);  
		   
			} else {
				intent = new Intent(getActivity(), WebActivity.class);
				
				intent.putExtra("url", info.contentId);
				intent.putExtra("title", info.title);
			}
			
			getActivity().startActivity(intent);
		}
	}
	
	public void onEventMainThread(QueryResult result)
	{
		// 发现页面内容
		if (result.mainType.equals("GetDiscoverContent"))
		{
			// Unchecked cast: resultAry is expected to be a list of lists, because
			// showDiscoverContent reads indexes 0 to 2.
			customDiscoverAry = (ArrayList<ArrayList<DiscoverInfo>>) result.resultAry;
			showDiscoverContent();
		}
	}

	/**
	 * Serves a fixed list of prebuilt page views, with each view acting as its own page key. As
	 * the page listener, it turns the wrap-around copies into the real pages they show and resizes
	 * the scroll line.
	 */
	private class TopPagerAdapter extends PagerAdapter implements OnPageChangeListener
	{
		private ViewPager mViewPager = null;
		private ArrayList<RelativeLayout> mViews = new ArrayList<RelativeLayout>();
		
		public TopPagerAdapter(ViewPager viewPager, ArrayList<RelativeLayout> viewAry)
		{
			mViewPager = viewPager;
			mViews = viewAry;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the container, but the view stays in mViews, so
			// instantiateItem can add the same view again later.
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int selected) {
			// 先启动autotimer 
			if (mViews.size() > 1)
			{
				// Restarting here pushes the next automatic scroll to 30 seconds after any page
				// change, whether manual or automatic.
				startAutoTimer();
				// view pager actions
				int position = selected;
				// Landing on a copy jumps, without animation, to the real page it shows. With 3
				// banners, item 0 goes to 3 and item 4 goes to 1.
				if (position < 1)
				{
					position = topViewAry.size();
					mViewPager.setCurrentItem(position, false);
				}
				else if (position > topViewAry.size())
				{
					position = 1;
					mViewPager.setCurrentItem(position, false);
				}
				
				View lineView = getActivity().findViewById(R.id.scrollLine);
				LayoutParams lineParams = lineView.getLayoutParams();
				// The division happens before the multiplication. A 720-wide pager with 3 banners
				// gives 240 per page, so position 2 sets the line to 480.
				lineParams.width = mViewPager.getWidth() / topViewAry.size() * position;
				lineView.setLayoutParams(lineParams);
			}
		}
	}
}
