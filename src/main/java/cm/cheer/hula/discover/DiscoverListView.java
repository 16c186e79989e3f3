/*
 * Shows a scrolling discover feed: a list whose rows are drawn by kind, with an optional looping
 * image carousel added as the list header. The owner pushes data in through refreshWithDiscover
 * and reloadWithMoreDiscovers. The list's pull-to-refresh and load-more gestures go out through
 * the two listener interfaces and are closed with refreshFinish and loadMoreFinish.
 * DiscoverAdapter picks one of ten row kinds from each item's pattern string, builds or reuses a
 * holder, then binds text, images and tap targets that open detail screens. The carousel pads its
 * pages with a copy of the last item in front and of the first at the end. A one-shot Timer posts
 * to a Handler to advance it; the timer is rearmed on every page change and stopped when the view
 * leaves the window.
 */
package cm.cheer.hula.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.WebActivity;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.HulaViewPager;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.dongtai.TalkListActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.event.TabEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.search.SearchActivity;
import cm.cheer.hula.server.DiscoverListInfo;
import cm.cheer.hula.server.DiscoverObjInfo;
import cm.cheer.hula.team.TeamDetailActivity;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the AutoListView's load and refresh listener itself, so the list's gestures arrive in
 * onLoad and onRefresh below and are passed on to whichever listeners the owner set.
 */
public class DiscoverListView extends LinearLayout implements AutoListView.OnLoadListener,
															AutoListView.OnRefreshListener {
	/**
	 * Pull-to-refresh and load-more list inflated from discover_list; every row and the carousel
	 * header live inside it.
	 */
	private AutoListView listView;
	/**
	 * Only TEAM_LIST_REQUEST changes behaviour in this class: it suppresses the list redraw in
	 * onEventMainThread, while the other three values act alike here.
	 */
	public enum TeamListType {
		TEAM_LIST_NORMAL,		//普通列表
		TEAM_LIST_NEARBY,		//附近球队
		TEAM_LIST_REQUEST,		//等我处理 
		TEAM_LIST_LIKE		//关注列表
	}
	
	/**
	 * Static, so every instance and every caller share one page counter; nothing in this class
	 * advances it, restorePageIndex puts it back to 1, and onLoad reports its current value to the
	 * load-more listener.
	 */
	public static int pageIndex = 1;
	/**
	 * Defaults to the normal list, which lets the request-team event redraw the rows.
	 */
	private TeamListType listType = TeamListType.TEAM_LIST_NORMAL;
	private DiscoverAdapter discoverAdapter = null;
	/**
	 * Both listeners may stay null; onLoad and onRefresh then do nothing, and the list is left
	 * waiting for loadMoreFinish or refreshFinish.
	 */
	private OnLoadMoreDiscoverListener loadMoreListener = null;
	private RefreshDiscoverListener refreshListener = null;
	
	private View headerView;	//头部轮播图
	
	private ArrayList<DiscoverListInfo> discoverAry = null; 
	
	/**
	 * Inflates discover_list with this view as parent, so the list becomes a child of this
	 * LinearLayout, then attaches the adapter and makes this view the receiver of the list's load
	 * and refresh callbacks.
	 */
	public DiscoverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.discover_list, this);
		
		listView = (AutoListView) findViewById(R.id.discoverAutoListView);
		listView.setPageSize(10);
		discoverAdapter = new DiscoverAdapter(this.getContext());
		listView.setAdapter(discoverAdapter);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		// The carousel rearms its timer on every page change, so it is stopped here with the view.
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}
		autoScrollTimer = null;
		// Drops any advance message the timer already posted but the handler has not run yet, so
		// the pager is not moved after detach.
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Only read by onEventMainThread, which skips its redraw for TEAM_LIST_REQUEST.
	 */
	public void setListType(TeamListType type) {
		listType = type;
	}
	
	public ListView getListView() {
		return listView;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreDiscoverListener listener) {
		this.loadMoreListener = listener;
	}
	
	public void setRefreshListener(RefreshDiscoverListener listener) {
		this.refreshListener = listener;
	}
	
	/**
	 * The owner calls this after appending a page so the list leaves its loading-more state;
	 * onLoad never does it by itself.
	 */
	public void loadMoreFinish() {
		Log.i("devlog", "走了loadMoreFinish");
		listView.onLoadComplete();
	}
	
	/**
	 * The owner calls this after a refresh result is applied; onRefresh never ends the refresh by
	 * itself.
	 */
	public void refreshFinish() {
		Log.i("devlog", "走了refreshFinish");
		listView.onRefreshComplete();
	}

	/**
	 * Resets the shared static counter, which affects every instance at once.
	 */
	public void restorePageIndex() {
		pageIndex = 1;
	}
	
	//返回最后一项
	public DiscoverListInfo lastDiscoverItem() {
		// Throws IndexOutOfBoundsException when the adapter holds no rows, since the index
		// size()-1 is then -1.
		return discoverAdapter.discoverAry.get((discoverAdapter.discoverAry.size()-1));
	}
	
	/**
	 * Appends after the rows already shown and redraws; items are kept as given, duplicates
	 * included.
	 */
	public void reloadWithMoreDiscovers(ArrayList<DiscoverListInfo> discover) {
		discoverAdapter.addDiscover(discover);
		discoverAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces every row with the new list and redraws, the path for a pull-to-refresh result.
	 */
	public void refreshWithDiscover(ArrayList<DiscoverListInfo> discover) {
		discoverAdapter.refreshDiscover(discover);
		discoverAdapter.notifyDataSetChanged();
	}
	
	//添加头部轮播图，首尾各多放一页用于循环滚动
	public void addHead(ArrayList<DiscoverObjInfo> topAry) { 
		LogUtils.i("给发现页面添加头部的轮播图");
		// Each call inflates a fresh header and adds it to the list in front of the adapter rows,
		// so list positions include the header.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_discover_header, null);
		listView.addHeaderView(headerView);
		
		// Carousel images are cached in memory and on disk and decoded as RGB_565, two bytes a
		// pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder().
				cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// A list header is not laid out (not a child) yet, so its views are looked up in it.
		topView = (HulaViewPager) headerView.findViewById(R.id.topViewPager_new);
		lineView = headerView.findViewById(R.id.scrollLine_new);
		
		// With no carousel items the pager and its progress line are hidden and no timer starts.
		if (topAry.size() == 0) {
			topView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		else {
			
			// Holds every pager page including the two padding copies, while topViewAry holds only
			// the real ones.
			ArrayList<RelativeLayout> extraViewAry = new ArrayList<RelativeLayout>();
			// Runs from -1 to size, giving size+2 pages. For three items a, b, c, i=-1 maps to
			// index 2 and i=3 maps to 0, so the pages are c, a, b, c, a; a swipe past either end
			// lands on a copy that onPageSelected swaps for the real page.
			for (int i = -1; i < topAry.size() + 1; i++) {
				int index = i;
				if (index == -1)
					index = topAry.size() - 1;
				else if (index == topAry.size())
					index = 0;
				
				// Final so the click listener below can capture it; each page, copies included,
				// captures its own item.
				final DiscoverObjInfo info = topAry.get(index);
				
				//头部轮播逻辑的的view
				RelativeLayout topicView = new RelativeLayout(getContext());
				//轮播图的图片
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				ImageLoader.getInstance().displayImage(info.picInfo.picPath, imageView, options);
				// Height keeps the picture's aspect ratio at full screen width, in integer
				// arithmetic: a 750 by 400 picture on a 1080 px screen gives 1080*400/750 = 576
				// px. A zero picWidth throws ArithmeticException.
				int picWidth = HulaUtil.getScreenWidth(getContext());
				int picHeight = picWidth * info.picInfo.PicHeight / info.picInfo.picWidth;
				topicView.addView(imageView, picWidth, picHeight);
				
				// A strip 30 dp tall holding the gradient drawable, pinned to the page bottom over
				// the picture.
				ImageView transBgView = new ImageView(getContext());
				transBgView.setImageDrawable(getResources().getDrawable(R.drawable.gradully_tansparent));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, HulaUtil.dip2px(getContext(), 30));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				topicView.addView(transBgView, params);
				
				
				//对轮播图设置OnClickListener 
				topicView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens WebActivity with the item's url and name; because the listener
						// holds info, a padding copy opens the same target as the page it copies.
						Intent intent = new Intent(getContext(), WebActivity.class);		
						intent.putExtra("url", info.objUrl);
						intent.putExtra("title", info.objName);
						getContext().startActivity(intent);
					}
				});
				// Only the real pages, i from 0 to size-1, go into topViewAry, whose size the
				// handler and onPageSelected use as the number of real pages.
				if (i >= 0 && i < topAry.size())
					topViewAry.add(topicView);
				extraViewAry.add(topicView);
				
			}
			// The adapter is also its own page-change listener, so selection changes drive the
			// loop jumps, the progress line and the timer.
			TopPagerAdapter adapter = new TopPagerAdapter(topView, extraViewAry);
			topView.setOnPageChangeListener(adapter);
			topView.setAdapter(adapter);
			// Needs at least two real items; with one, the pager stays on page 0, a copy of that
			// item, and no timer starts.
			if(topViewAry.size() > 1) {
				// Page 1 is the first real item, skipping the leading copy of the last.
				topView.setCurrentItem(1);
				ViewGroup.LayoutParams lineParams = lineView.getLayoutParams();
				// The progress line starts at one segment, the pager width divided by the number
				// of real pages, e.g. 1080/3 = 360 px.
				lineParams.width = topView.getWidth() / topViewAry.size();
				lineView.setLayoutParams(lineParams);
				// Arms the first advance 30 seconds out.
				startAutoTimer();
			}
		}
	}
	
	
	/**
	 * Real carousel pages only, filled by addHead; its size is the page count used for wrapping
	 * and for the progress line.
	 */
	private ArrayList<View> topViewAry = new ArrayList<View>();
	private HulaViewPager topView;
	/**
	 * Thin bar under the pager whose width grows with the selected page.
	 */
	private View lineView;
	/**
	 * One-shot timer, replaced on each startAutoTimer call and cancelled on detach; null when none
	 * is armed.
	 */
	private Timer autoScrollTimer = null;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) 
        { 
            switch(msg.what) 
            { 
                case 1:
                { 
					TopPagerAdapter adapter = (TopPagerAdapter) topView.getAdapter();
					// More than two pages means at least one real page plus the two copies.
					if (adapter.getCount() > 2) {
						int index = topView.getCurrentItem();
						// Advances through real pages 1..n and wraps: with n=3 (count 5), 1 goes
						// to 2, 2 to 3, and 3 to 3%3+1 = 1. The move is animated, and the
						// resulting onPageSelected rearms the timer.
						index = index % (adapter.getCount() - 2) + 1;
						topView.setCurrentItem(index, true);
						break; 
					}
					break; 
                }
            }
            // Other message codes reach the base handler, which does nothing with them.
            super.handleMessage(msg); 
        }
    };
	
    /**
     * Cancels any armed timer first, so at most one advance is pending, then schedules a single
     * run 30 seconds out. It does not repeat; onPageSelected calls this on every page change, so
     * the carousel advances 30 seconds after the last change, whether it came from a swipe or from
     * the timer.
     */
    private void startAutoTimer() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		TimerTask task = new TimerTask() { 
            public void run() { 
                Message message = new Message(); 
                message.what = 1; 
                handler.sendMessage(message); 
            } 
        }; 
    	autoScrollTimer = new Timer();
    	autoScrollTimer.schedule(task, 30000);
    }
	
	 /**
	  * Serves the prebuilt page list, padding copies included, and handles page selection so the
	  * loop jumps, timer and progress line stay in step.
	  */
	 private class TopPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {  
		private ViewPager mViewPager = null; 
		private ArrayList<RelativeLayout> mViews = new ArrayList<RelativeLayout>();
		
		/**
		 * Keeps the list it is given; addHead builds it once and does not change it afterwards.
		 */
		public TopPagerAdapter(ViewPager viewPager, ArrayList<RelativeLayout> viewAry) {
			mViewPager = viewPager;
			mViews = viewAry;
		}
		
		@Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {  
	        container.removeView(mViews.get(position)); 
	    }  
	      
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {  
			// The page view itself is the key object, which isViewFromObject compares by identity.
			container.addView(mViews.get(position));
	    	return mViews.get(position);  
	    }  
		
		
	    @Override  
	    public int getCount() {  
	        return mViews.size();  
	    }  
	      
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;
	    }

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// mViews has at least three pages whenever addHead built any, so this runs for every
			// selection of a populated carousel.
			if (mViews.size() > 1) {
				startAutoTimer();
				
				if (position < 1) {
					position = topViewAry.size();
					mViewPager.setCurrentItem(position, false);
				}
				else if(position > topViewAry.size()) {
					mViewPager.setCurrentItem(1, false);
					position = 1;
				}
				ViewGroup.LayoutParams lineParams = lineView.getLayoutParams();
				// Width covers position segments: with a 1080 px pager and 3 real pages, page 2
				// gives (1080/3)*2 = 720 px and page 3 the full 1080; dividing first drops any
				// remainder per segment.
				lineParams.width = (mViewPager.getWidth() / topViewAry.size()) * position;
				lineView.setLayoutParams(lineParams);
			}
		}
    }  
	
	
	
	//收到请求球队的通知时刷新列表显示
	public void onEventMainThread(String action) {
		// EventBus delivers every posted String here on the main thread; only ntfRequestTeam
		// triggers a redraw, and not in TEAM_LIST_REQUEST mode. The redraw rebinds rows from data
		// already held and fetches nothing.
		if (action.equals("ntfRequestTeam") && 
			listType != TeamListType.TEAM_LIST_REQUEST) {
			discoverAdapter.notifyDataSetChanged();
		}      
	}
	
	public void MovetoTop() {
		// Position 0 is the carousel header when addHead has run, otherwise the first row.
		listView.setSelection(0);
	}
	
	@Override
	public void onLoad() {
		if (loadMoreListener != null) {
			loadMoreListener.loadMoreDiscover(pageIndex);
		}
	}
	
	@Override
	public void onRefresh() {
		// Completion must come back through refreshFinish.
		if (refreshListener != null) {
			refreshListener.refreshDiscover();
		}
	}
	
/**
 * Receives the current value of the static pageIndex when the list asks for more rows.
 */
public interface OnLoadMoreDiscoverListener {
		public void loadMoreDiscover(int pageIndex);
	}
	
	/**
	 * Called with no arguments when the list is pulled to refresh.
	 */
	public interface RefreshDiscoverListener {
		public void refreshDiscover();
	}
	
	/**
	 * Keeps its own row list. The getContext and getResources calls inside it resolve to the
	 * enclosing view, since BaseAdapter has neither.
	 */
	private class DiscoverAdapter extends BaseAdapter {
		
		/**
		 * Starts empty and is changed only by addDiscover and refreshDiscover; the list reads it
		 * through getCount and getView.
		 */
		ArrayList<DiscoverListInfo> discoverAry = new ArrayList<DiscoverListInfo>(); 
		
		Context mContext;
				
		/**
		 * Row kinds 0 to 9. ListView requires each value from getItemViewType to lie in
		 * 0..getViewTypeCount()-1, and reuses a row only for a position of the same kind, which
		 * keeps the holder casts in getView valid.
		 */
		final int TYPE_EVENTSET =0 ;
		final int TYPE_TALKSET=1;
		final int TYPE_STARSET= 2;
		final int TYPE_EVT= 3;
		final int TYPE_BRAND= 4;
		final int TYPE_TALK= 5;
		final int TYPE_PLY= 6;
		final int TYPE_SITE= 7;
		final int TYPE_TEAM= 8;
		final int TYPE_AD= 9;
				
		
		public DiscoverAdapter(Context context) {
			this.mContext = context;
		}
		
		public void addDiscover(ArrayList<DiscoverListInfo> discover) {
			// Adds after the existing rows; the caller must call notifyDataSetChanged, as
			// reloadWithMoreDiscovers does.
			discoverAry.addAll(discover);
			LogUtils.i("将数据从服务器添加到listview");
		}
		
		public void refreshDiscover(ArrayList<DiscoverListInfo> discover) {
			// Clear then add, so the row list ends up equal to the given list.
			discoverAry.clear();
			discoverAry.addAll(discover);
			LogUtils.i("将数据从服务器添加到listview");
		}
		
		@Override
		public int getCount() {
			// discoverAry is created with the adapter, so before any data arrives this reports
			// zero rows.
			return discoverAry != null ? discoverAry.size() : 5;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Maps the server's pattern string to a row kind, e.g. PlyItem gives 6. The constant
			// is compared first, so a null or unknown pattern falls back to TYPE_TALK.
			String type =  discoverAry.get(position).pattern;
			LogUtils.i("第"+position+"条item的type= "+type);
			return "EvtSet".equals(type) ? TYPE_EVENTSET : 
				"TopicSet".equals(type) ? TYPE_TALKSET :
					"LogoSet".equals(type) ? TYPE_STARSET :
						"EvtItem".equals(type) ? TYPE_EVT :
							"LgItem".equals(type) ? TYPE_BRAND :
								"TopicItem".equals(type) ? TYPE_TALK :
									"PlyItem".equals(type) ? TYPE_PLY :
										"SiteItem".equals(type) ? TYPE_SITE :
											"TeamItem".equals(type) ? TYPE_TEAM : 
												"AdSet".equals(type) ? TYPE_AD : TYPE_TALK;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must stay equal to the number of TYPE_ constants, ten, or the list could hand a row
			// of one kind to another.
			return 10;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null; rows are bound from discoverAry directly, not through getItem.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			// Row id is its position, so ids shift when rows are inserted or cleared.
			return position;
		}
		
		/**
		 * Shared with the bind methods below; getView rebuilds them before binding each row.
		 */
		private DisplayImageOptions options_event;
		private DisplayImageOptions options_star;
		private DisplayImageOptions options_team;
		/**
		 * Badge and marker drawables used by the bind methods; bounds are set in getView because
		 * setCompoundDrawables draws a drawable at its own bounds.
		 */
		private Drawable v_star,v_brand,v_house,v_team;
		private Drawable map,position2,time;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				
			ViewHolder_eventset holder_eventset = null;
			ViewHolder_talkset holder_talkset = null;
			ViewHolder_star holder_star = null;
			ViewHolder_player holder_one = null;
			ViewHolder_talkitem holder_talkitem =null;
			ViewHolder_team holder_team = null;
			ViewHolder_site holder_site= null;
			ViewHolder_brand holder_brand= null;
			ViewHolder_event holder_event= null;
			
			int type = getItemViewType(position);
			DiscoverListInfo item = discoverAry.get(position);
			
			//图片显示
			options_star = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.default_head)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			options_event = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.cover_activity)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			options_team = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.cover_team)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			// With empty bounds setCompoundDrawables would give the badge no size, so each is
			// sized to its minimum width and height.
			v_star = getResources().getDrawable(R.drawable.v_star);
			v_star.setBounds(0,0, v_star.getMinimumWidth(), v_star.getMinimumHeight());
			v_brand = getResources().getDrawable(R.drawable.v_brand);
			v_brand.setBounds(0,0, v_brand.getMinimumWidth(), v_brand.getMinimumHeight());
			v_house = getResources().getDrawable(R.drawable.v_house);
			v_house.setBounds(0,0, v_house.getMinimumWidth(), v_house.getMinimumHeight());
			v_team = getResources().getDrawable(R.drawable.v_team);
			v_team.setBounds(0,0, v_team.getMinimumWidth(), v_team.getMinimumHeight());
			
			map = getResources().getDrawable(R.drawable.map_marker_select);
			map.setBounds(0,0, map.getMinimumWidth(), map.getMinimumHeight());
			position2=getResources().getDrawable(R.drawable.position2);
			time=getResources().getDrawable(R.drawable.time);
			
			// No recycled row: inflate the layout for this kind and store its holder in the view's
			// tag for later reuse.
			if (convertView == null) {
				switch (type) {
				case TYPE_EVENTSET:
					LogUtils.i("TYPE_EVENTSET");
					holder_eventset =new ViewHolder_eventset();
					convertView = View.inflate(mContext, R.layout.list_item_discover_event, null) ;		

					holder_eventset.event_titleTextView = (TextView)convertView.findViewById(R.id.discoverevent_title);
					holder_eventset.event_img1 = (ImageView)convertView.findViewById(R.id.discoverevent_img1);
					holder_eventset.event_img2 = (ImageView)convertView.findViewById(R.id.discoverevent_img2);
					holder_eventset.event_img3 = (ImageView)convertView.findViewById(R.id.discoverevent_img3);
					holder_eventset.event_img4 = (ImageView)convertView.findViewById(R.id.discoverevent_img4);
					holder_eventset.event_text1 = (TextView)convertView.findViewById(R.id.discoverevent_text1);
					holder_eventset.event_text2 = (TextView)convertView.findViewById(R.id.discoverevent_text2);
					holder_eventset.event_text3 = (TextView)convertView.findViewById(R.id.discoverevent_text3);
					holder_eventset.event_text4 = (TextView)convertView.findViewById(R.id.discoverevent_text4);
					holder_eventset.event_item1 = convertView.findViewById(R.id.discoverevent_item1);
					holder_eventset.event_item2 = convertView.findViewById(R.id.discoverevent_item2);
					holder_eventset.event_item3 = convertView.findViewById(R.id.discoverevent_item3);
					holder_eventset.event_item4 = convertView.findViewById(R.id.discoverevent_item4);
					
					convertView.setTag(holder_eventset);
					break;
				case TYPE_TALKSET:
					LogUtils.i("TYPE_TALKSET");
					holder_talkset = new ViewHolder_talkset();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_talk, null) ;
					holder_talkset.talkset_title = (TextView)convertView.findViewById(R.id.discovertalk_title);
					holder_talkset.talkset_text11 = (TextView)convertView.findViewById(R.id.discover_talk1_text1);
					holder_talkset.talkset_text12 = (TextView)convertView.findViewById(R.id.discover_talk1_text2);
					holder_talkset.talkset_text21 = (TextView)convertView.findViewById(R.id.discover_talk2_text1);
					holder_talkset.talkset_text22 = (TextView)convertView.findViewById(R.id.discover_talk2_text2);
					holder_talkset.talkset_text31 = (TextView)convertView.findViewById(R.id.discover_talk3_text1);
					holder_talkset.talkset_text32 = (TextView)convertView.findViewById(R.id.discover_talk3_text2);
					holder_talkset.talkset_img1 = (ImageView)convertView.findViewById(R.id.discovertalk_img1);
					holder_talkset.talkset_img2 = (ImageView)convertView.findViewById(R.id.discovertalk_img2);
					holder_talkset.talkset_img3 = (ImageView)convertView.findViewById(R.id.discovertalk_img3);
					holder_talkset.talkset_item1 = convertView.findViewById(R.id.discovertalk_item1);
					holder_talkset.talkset_item2 = convertView.findViewById(R.id.discovertalk_item2);
					holder_talkset.talkset_item3 = convertView.findViewById(R.id.discovertalk_item3);
					
					convertView.setTag(holder_talkset);
					break;
				case TYPE_STARSET:
					LogUtils.i("TYPE_STARSET");
					holder_star = new ViewHolder_star();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_star, null) ;
					holder_star.star_title = (TextView)convertView.findViewById(R.id.discoverstar_title);
					holder_star.star_item1= convertView.findViewById(R.id.discoverstar_item1);
					holder_star.star_item2= convertView.findViewById(R.id.discoverstar_item2);
					holder_star.star_item3= convertView.findViewById(R.id.discoverstar_item3);
					holder_star.star_item4= convertView.findViewById(R.id.discoverstar_item4);
					holder_star.star_item5= convertView.findViewById(R.id.discoverstar_item5);
					holder_star.star_item6= convertView.findViewById(R.id.discoverstar_item6);
					holder_star.star_img1 = (ImageView)convertView.findViewById(R.id.discoverstar_img1);
					holder_star.star_img2 = (ImageView)convertView.findViewById(R.id.discoverstar_img2);
					holder_star.star_img3 = (ImageView)convertView.findViewById(R.id.discoverstar_img3);
					holder_star.star_img4 = (ImageView)convertView.findViewById(R.id.discoverstar_img4);
					holder_star.star_img5 = (ImageView)convertView.findViewById(R.id.discoverstar_img5);
					holder_star.star_img6 = (ImageView)convertView.findViewById(R.id.discoverstar_img6);
					holder_star.star_text11 = (TextView)convertView.findViewById(R.id.discoverstar_text11);
					holder_star.star_text12 = (TextView)convertView.findViewById(R.id.discoverstar_text12);
					holder_star.star_text21 = (TextView)convertView.findViewById(R.id.discoverstar_text21);
					holder_star.star_text22 = (TextView)convertView.findViewById(R.id.discoverstar_text22);
					holder_star.star_text31 = (TextView)convertView.findViewById(R.id.discoverstar_text31);
					holder_star.star_text32 = (TextView)convertView.findViewById(R.id.discoverstar_text32);
					holder_star.star_text41 = (TextView)convertView.findViewById(R.id.discoverstar_text41);
					holder_star.star_text42 = (TextView)convertView.findViewById(R.id.discoverstar_text42);
					holder_star.star_text51 = (TextView)convertView.findViewById(R.id.discoverstar_text51);
					holder_star.star_text52 = (TextView)convertView.findViewById(R.id.discoverstar_text52);
					holder_star.star_text61 = (TextView)convertView.findViewById(R.id.discoverstar_text61);
					holder_star.star_text62 = (TextView)convertView.findViewById(R.id.discoverstar_text62);
					
					convertView.setTag(holder_star);
					break;
				// Event, brand, player, site and team rows share list_item_discover_one, each with
				// its own holder type, so these rows are told apart by view type and not by
				// layout.
				case TYPE_EVT:
					holder_event= new ViewHolder_event();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_one, null) ;
					holder_event.event_background = (ImageView)convertView.findViewById(R.id.discoverone_background);
					holder_event.event_guanzhu = (ImageView)convertView.findViewById(R.id.discoverone_guanzhu);
					holder_event.event_headimg = (ImageView)convertView.findViewById(R.id.discoverone_headimg);
					holder_event.event_headtext1= (TextView)convertView.findViewById(R.id.discoverone_headtext1);
					holder_event.event_headtext2= (TextView)convertView.findViewById(R.id.discoverone_headtext2);
					holder_event.event_head=convertView.findViewById(R.id.discoverone_head);
					holder_event.event_star=convertView.findViewById(R.id.discoverone_star);
					holder_event.event_event=convertView.findViewById(R.id.discoverone_event);
					holder_event.event_starview =(LinearLayout)convertView.findViewById(R.id.discoverone_starview);
					holder_event.event_eventtext1= (TextView)convertView.findViewById(R.id.discoverone_eventtext1);
					holder_event.event_eventtext2= (TextView)convertView.findViewById(R.id.discoverone_eventtext2);
					holder_event.event_eventtext3= (TextView)convertView.findViewById(R.id.discoverone_eventtext3);
					
					convertView.setTag(holder_event);
					break;
				case TYPE_BRAND:
					holder_brand = new ViewHolder_brand();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_one, null) ;
					holder_brand.brand_background = (ImageView)convertView.findViewById(R.id.discoverone_background);
					holder_brand.brand_guanzhu = (ImageView)convertView.findViewById(R.id.discoverone_guanzhu);
					holder_brand.brand_headimg = (ImageView)convertView.findViewById(R.id.discoverone_headimg);
					holder_brand.brand_headtext1= (TextView)convertView.findViewById(R.id.discoverone_headtext1);
					holder_brand.brand_headtext2= (TextView)convertView.findViewById(R.id.discoverone_headtext2);
					holder_brand.brand_head=convertView.findViewById(R.id.discoverone_head);
					holder_brand.brand_star=convertView.findViewById(R.id.discoverone_star);
					holder_brand.brand_event=convertView.findViewById(R.id.discoverone_event);
					holder_brand.brand_starview =(LinearLayout)convertView.findViewById(R.id.discoverone_starview);
					holder_brand.brand_eventtext1= (TextView)convertView.findViewById(R.id.discoverone_eventtext1);
					holder_brand.brand_eventtext2= (TextView)convertView.findViewById(R.id.discoverone_eventtext2);
					holder_brand.brand_eventtext3= (TextView)convertView.findViewById(R.id.discoverone_eventtext3);
					
					convertView.setTag(holder_brand);
					break;
				case TYPE_TALK:
					LogUtils.i("TYPE_TALK");
					holder_talkitem= new ViewHolder_talkitem();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_talkitem, null) ;			
					holder_talkitem.talkitem_head = (ImageView)convertView.findViewById(R.id.discovertalkitem_head);
					holder_talkitem.talkitem_name = (TextView)convertView.findViewById(R.id.discovertalkitem_name);
					holder_talkitem.talkitem_text2 = (TextView)convertView.findViewById(R.id.discovertalkitem_text2);
					holder_talkitem.touming = convertView.findViewById(R.id.discovertalkitem_touming);
					
					convertView.setTag(holder_talkitem);
					break;
				case TYPE_PLY:
					LogUtils.i("TYPE_PLY");
					holder_one = new ViewHolder_player();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_one, null) ;
					holder_one.one_background = (ImageView)convertView.findViewById(R.id.discoverone_background);
					holder_one.one_guanzhu = (ImageView)convertView.findViewById(R.id.discoverone_guanzhu);
					holder_one.one_headimg = (ImageView)convertView.findViewById(R.id.discoverone_headimg);
					holder_one.one_headtext1= (TextView)convertView.findViewById(R.id.discoverone_headtext1);
					holder_one.one_headtext2= (TextView)convertView.findViewById(R.id.discoverone_headtext2);
					holder_one.one_head=convertView.findViewById(R.id.discoverone_head);
					holder_one.one_star=convertView.findViewById(R.id.discoverone_star);
					holder_one.one_event=convertView.findViewById(R.id.discoverone_event);
					holder_one.one_starview =(LinearLayout)convertView.findViewById(R.id.discoverone_starview);
					
					convertView.setTag(holder_one);
					break;
				case TYPE_SITE:
					holder_site = new ViewHolder_site();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_one, null) ;
					holder_site.site_background = (ImageView)convertView.findViewById(R.id.discoverone_background);
					holder_site.site_guanzhu = (ImageView)convertView.findViewById(R.id.discoverone_guanzhu);
					holder_site.site_headimg = (ImageView)convertView.findViewById(R.id.discoverone_headimg);
					holder_site.site_headtext1= (TextView)convertView.findViewById(R.id.discoverone_headtext1);
					holder_site.site_headtext2= (TextView)convertView.findViewById(R.id.discoverone_headtext2);
					holder_site.site_head=convertView.findViewById(R.id.discoverone_head);
					holder_site.site_star=convertView.findViewById(R.id.discoverone_star);
					holder_site.site_event=convertView.findViewById(R.id.discoverone_event);
					holder_site.site_starview =(LinearLayout)convertView.findViewById(R.id.discoverone_starview);
					holder_site.site_eventtext1= (TextView)convertView.findViewById(R.id.discoverone_eventtext1);
					holder_site.site_eventtext2= (TextView)convertView.findViewById(R.id.discoverone_eventtext2);
					holder_site.site_eventtext3= (TextView)convertView.findViewById(R.id.discoverone_eventtext3);
					
					convertView.setTag(holder_site);
					break;
				case TYPE_TEAM:
					LogUtils.i("TYPE_TEAM");
					holder_team = new ViewHolder_team();
					
					convertView = View.inflate(mContext, R.layout.list_item_discover_one, null) ;
					holder_team.team_background = (ImageView)convertView.findViewById(R.id.discoverone_background);
					holder_team.team_guanzhu = (ImageView)convertView.findViewById(R.id.discoverone_guanzhu);
					holder_team.team_headimg = (ImageView)convertView.findViewById(R.id.discoverone_headimg);
					holder_team.team_headtext1= (TextView)convertView.findViewById(R.id.discoverone_headtext1);
					holder_team.team_headtext2= (TextView)convertView.findViewById(R.id.discoverone_headtext2);
					holder_team.team_head=convertView.findViewById(R.id.discoverone_head);
					holder_team.team_star=convertView.findViewById(R.id.discoverone_star);
					holder_team.team_event=convertView.findViewById(R.id.discoverone_event);
					holder_team.team_starview =(LinearLayout)convertView.findViewById(R.id.discoverone_starview);
					holder_team.team_eventtext1= (TextView)convertView.findViewById(R.id.discoverone_eventtext1);
					holder_team.team_eventtext2= (TextView)convertView.findViewById(R.id.discoverone_eventtext2);
					holder_team.team_eventtext3= (TextView)convertView.findViewById(R.id.discoverone_eventtext3);
					
					convertView.setTag(holder_team);
					break;
				case TYPE_AD:
					// Ad sets are shown in the header carousel; a row for one stays empty.
					convertView = new View(mContext);
					break;
				}
			}
			
			else	{
				// Recycled row: the list passes only rows of the same kind, so the tag holds the
				// holder class built for it.
				switch (type) {
				case TYPE_EVENTSET:
					LogUtils.i("复用TYPE_EVENTSET");
					holder_eventset = (ViewHolder_eventset)convertView.getTag();
					break;
				case TYPE_TALKSET:
					LogUtils.i("复用TYPE_TALKSET");
					holder_talkset = (ViewHolder_talkset)convertView.getTag();
					break;
				case TYPE_STARSET:
					LogUtils.i("复用TYPE_STARSET");
					holder_star = (ViewHolder_star)convertView.getTag();
					break;
				case TYPE_EVT:
					LogUtils.i("复用TYPE_EVT");
					holder_event = (ViewHolder_event)convertView.getTag();
					break;
				case TYPE_BRAND:
					LogUtils.i("复用TYPE_BRAND");
					holder_brand = (ViewHolder_brand)convertView.getTag();
					break;
				case TYPE_TALK:
					LogUtils.i("复用TYPE_TALK");
					holder_talkitem = (ViewHolder_talkitem)convertView.getTag();
					break;
				case TYPE_PLY:
					LogUtils.i("复用TYPE_PLY");
					holder_one = (ViewHolder_player)convertView.getTag();
					break;
				case TYPE_SITE:
					LogUtils.i("复用TYPE_SITE");
					holder_site = (ViewHolder_site)convertView.getTag();
					break;
				case TYPE_TEAM:
					LogUtils.i("复用TYPE_TEAM");
					holder_team = (ViewHolder_team)convertView.getTag();
					break;
				case TYPE_AD:
					break;
				}
			}
			
			// Binding runs for new and recycled rows alike, so each bind method must set every
			// field it uses, click listeners and visibility included.
			switch (type) {
			case TYPE_EVENTSET:
				LogUtils.i("给TYPE_EVENTSET赋值");
				setTYPE_EVENTSETitem(holder_eventset, item);
				break;
			case TYPE_TALKSET:
				LogUtils.i("给TYPE_TALKSET赋值");
				setTYPE_TALKSETitem(holder_talkset, item);
				break;
			case TYPE_STARSET:
				LogUtils.i("给TYPE_STARSET赋值");
				setTYPE_STARSETitem(holder_star, item);
				break;
			case TYPE_EVT:
				LogUtils.i("给TYPE_EVT赋值");
				steTYPE_EVTitem(holder_event, item,convertView);
				break;
			case TYPE_BRAND:
				LogUtils.i("给TYPE_BRAND赋值");
				setTYPE_BRANDitem(holder_brand, item,convertView);
				break;
			case TYPE_TALK:
				LogUtils.i("给TYPE_TALK赋值");
				setTYPE_TALKitem(holder_talkitem, item,convertView);
				break;
			case TYPE_PLY:
				LogUtils.i("给TYPE_PLY赋值");
				setTYPE_PLYitem(holder_one, item,convertView);
				break;
			case TYPE_SITE:
				LogUtils.i("给TYPE_SITE赋值");
				setTYPE_SITEitem(holder_site,item,convertView);
				break;
			case TYPE_TEAM:
				LogUtils.i("给TYPE_TEAM赋值");
				setTYPE_TEAMitem(holder_team,item,convertView);
				break;
			case TYPE_AD:
				break;
			}
			return convertView;
		}

		//赛事
		private void steTYPE_EVTitem(ViewHolder_event holder_event,
				final DiscoverListInfo item, View convertView) {
			// Shows the picture as background with the event placeholder; attr2 goes to the second
			// line and attr1 to the third.
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath,
					holder_event.event_background, options_event);
			
			// The listener is replaced on every bind, so a recycled row opens the item it now
			// shows, passing objId as id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DetailEventActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
			
			holder_event.event_event.setVisibility(View.VISIBLE);
			holder_event.event_eventtext1.setText(item.itemInfo.objName);
			holder_event.event_eventtext2.setText(item.itemInfo.attr2);
			holder_event.event_eventtext3.setText(item.itemInfo.attr1);
		}

		//球员 
		private void setTYPE_PLYitem(ViewHolder_player holder_one,final DiscoverListInfo item, View convertView) {
			// Clears the tags left by the row's previous item before adding this item's.
			holder_one.one_starview.removeAllViews();
					
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath,
					holder_one.one_background, options_event);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PlayerDetailActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
			holder_one.one_head.setVisibility(View.VISIBLE);
			holder_one.one_star.setVisibility(View.VISIBLE);
			// The logo is loaded without options, so the loader's default options apply.
			ImageLoader.getInstance().displayImage(item.itemInfo.logoInfo.logPic.picPath, holder_one.one_headimg);
			holder_one.one_headtext1.setText(item.itemInfo.objName);
			holder_one.one_headtext2.setText(item.itemInfo.attr1);
			
			// Splits attr2 on the literal $$; split drops trailing empty pieces but keeps inner
			// ones, e.g. A$$$$B$$ gives A, an empty piece, and B.
			String[] temp = item.itemInfo.attr2.split("\\$\\$");
			
			// One params object is shared by every tag; the margins and padding are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);				
			params.setMargins(15, 10, 15, 10); 
			// Takes at most the first five pieces and skips empty ones, so the example above shows
			// tags A and B.
			for (int i = 0; i < temp.length && i < 5; i++) {
				if(temp[i].length()>0){
				TextView textView = new TextView(getContext());
				textView.setText(temp[i]);
				textView.setLayoutParams(params);
				textView.setPadding(5, 0, 5, 0);
				textView.setBackgroundResource(R.drawable.textview_border);
				holder_one.one_starview.addView(textView);
				}
			}
		}

		//品牌
		private void setTYPE_BRANDitem(ViewHolder_brand holder_brand,
				final DiscoverListInfo item, View convertView) {
			// Brand row: background with the event placeholder, logo with the head placeholder; a
			// tap opens the brand detail screen.
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath,
					holder_brand.brand_background, options_event);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BrandDetailActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
			holder_brand.brand_head.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.itemInfo.logoInfo.logPic.picPath, holder_brand.brand_headimg, options_star);
			holder_brand.brand_headtext1.setText(item.itemInfo.objName);
			holder_brand.brand_headtext2.setText(item.itemInfo.attr1);
			
		}

		//场馆
		private void setTYPE_SITEitem(ViewHolder_site holder_site,
				final DiscoverListInfo item, View convertView) {
			// Site row uses the team cover placeholder and puts the map marker to the right of the
			// second header line.
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath,
					holder_site.site_background, options_team);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), HouseDetailActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
			holder_site.site_head.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.itemInfo.logoInfo.logPic.picPath, holder_site.site_headimg, options_star);
			holder_site.site_headtext1.setText(item.itemInfo.objName);
			holder_site.site_headtext2.setText(item.itemInfo.attr1);
			// map was given bounds in getView, which setCompoundDrawables needs to draw it.
			holder_site.site_headtext2.setCompoundDrawables(null,null,map,null);
			
		}

		//球队
		private void setTYPE_TEAMitem(ViewHolder_team holder_team,
				final DiscoverListInfo item, View convertView) {
			// Team row: the same head block as the site row without the marker; a tap opens the
			// team detail screen.
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath,
					holder_team.team_background, options_team);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), TeamDetailActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
			holder_team.team_head.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.itemInfo.logoInfo.logPic.picPath, holder_team.team_headimg, options_star);
			holder_team.team_headtext1.setText(item.itemInfo.objName);
			holder_team.team_headtext2.setText(item.itemInfo.attr1);
			
						
		}

		//发言解析
		@SuppressLint("ResourceAsColor") 
		private void setTYPE_TALKitem(ViewHolder_talkitem holder_talkitem,
				final DiscoverListInfo item, View convertView) {
		
			// Talk row: picture as the head image with the head placeholder, name, and attr2 as
			// the body text.
			ImageLoader.getInstance().displayImage(item.itemInfo.picInfo.picPath, holder_talkitem.talkitem_head,options_star);
			holder_talkitem.talkitem_name.setText(item.itemInfo.objName);
			holder_talkitem.talkitem_text2.setText(item.itemInfo.attr2);
			// The overlay is tinted with the overcast color on every bind.
			holder_talkitem.touming.setBackgroundColor(getResources().getColor(R.color.overcast));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), TalkDetailActivity.class); 
					intent.putExtra("id",item.itemInfo.objId);
					getContext().startActivity(intent);
				}});
		}

		//球星墙解析
		private void setTYPE_STARSETitem(ViewHolder_star holder_star,
				final DiscoverListInfo item) {
			// Title tap opens search with key more.
			holder_star.star_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), SearchActivity.class); 
					intent.putExtra("key","more");
					getContext().startActivity(intent);
					}
			});
			
			
			// The star wall reads entries 0 to 5 of discoverSet, so a set with fewer than six
			// entries throws IndexOutOfBoundsException while binding.
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(0).picInfo.picPath, holder_star.star_img1,options_star);
			holder_star.star_title.setText(item.setInfo.title);
			holder_star.star_text11.setText(item.setInfo.discoverSet.get(0).objName);
			// Flag 1 adds the badge for the entry's kind to the right of the name (Ply star, Site
			// house, Team team, Lg brand); any other flag clears it.
			if("1".equals(item.setInfo.discoverSet.get(0).flag)){
			if("Ply".equals(item.setInfo.discoverSet.get(0).objKind)){
				holder_star.star_text11.setCompoundDrawables(null,null,v_star,null);
			}else if("Site".equals(item.setInfo.discoverSet.get(0).objKind)){
				holder_star.star_text11.setCompoundDrawables(null,null,v_house,null);
			}else if("Team".equals(item.setInfo.discoverSet.get(0).objKind)){
				holder_star.star_text11.setCompoundDrawables(null,null,v_team,null);
			}else if("Lg".equals(item.setInfo.discoverSet.get(0).objKind)){
				holder_star.star_text11.setCompoundDrawables(null,null,v_brand,null);
			}
			}else{
				holder_star.star_text11.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text12.setText(item.setInfo.discoverSet.get(0).subName);
			holder_star.star_item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The target screen is chosen from objKind at tap time; an unknown kind
					// returns without starting anything.
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(0).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(0).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(0).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(0).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(0).objId);
					getContext().startActivity(intent);
				}});
			
			// Entries 1 to 5 repeat entry 0's binding against their own views and indices.
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(1).picInfo.picPath, holder_star.star_img2,options_star);
			holder_star.star_text21.setText(item.setInfo.discoverSet.get(1).objName);
			if("1".equals(item.setInfo.discoverSet.get(1).flag)){
				if("Ply".equals(item.setInfo.discoverSet.get(1).objKind)){
					holder_star.star_text21.setCompoundDrawables(null,null,v_star,null);
				}else if("Site".equals(item.setInfo.discoverSet.get(1).objKind)){
					holder_star.star_text21.setCompoundDrawables(null,null,v_house,null);
				}else if("Team".equals(item.setInfo.discoverSet.get(1).objKind)){
					holder_star.star_text21.setCompoundDrawables(null,null,v_team,null);
				}else if("Lg".equals(item.setInfo.discoverSet.get(1).objKind)){
					holder_star.star_text21.setCompoundDrawables(null,null,v_brand,null);
				}
			}else{
				holder_star.star_text21.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text22.setText(item.setInfo.discoverSet.get(1).subName);
			holder_star.star_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(1).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(1).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(1).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(1).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(1).objId);
					getContext().startActivity(intent);
				}});
			
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(2).picInfo.picPath, holder_star.star_img3,options_star);
			holder_star.star_text31.setText(item.setInfo.discoverSet.get(2).objName);
			if("1".equals(item.setInfo.discoverSet.get(2).flag)){
				if("Ply".equals(item.setInfo.discoverSet.get(2).objKind)){
					holder_star.star_text31.setCompoundDrawables(null,null,v_star,null);
				}else if("Site".equals(item.setInfo.discoverSet.get(2).objKind)){
					holder_star.star_text31.setCompoundDrawables(null,null,v_house,null);
				}else if("Team".equals(item.setInfo.discoverSet.get(2).objKind)){
					holder_star.star_text31.setCompoundDrawables(null,null,v_team,null);
				}else if("Lg".equals(item.setInfo.discoverSet.get(2).objKind)){
					holder_star.star_text31.setCompoundDrawables(null,null,v_brand,null);
				}
			}else{
				holder_star.star_text31.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text32.setText(item.setInfo.discoverSet.get(2).subName);
			holder_star.star_item3.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(2).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(2).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(2).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(2).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(2).objId);
					getContext().startActivity(intent);
				}});
			
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(3).picInfo.picPath, holder_star.star_img4,options_star);
			holder_star.star_text41.setText(item.setInfo.discoverSet.get(3).objName);
			if("1".equals(item.setInfo.discoverSet.get(3).flag)){
				if("Ply".equals(item.setInfo.discoverSet.get(3).objKind)){
					holder_star.star_text41.setCompoundDrawables(null,null,v_star,null);
				}else if("Site".equals(item.setInfo.discoverSet.get(3).objKind)){
					holder_star.star_text41.setCompoundDrawables(null,null,v_house,null);
				}else if("Team".equals(item.setInfo.discoverSet.get(3).objKind)){
					holder_star.star_text41.setCompoundDrawables(null,null,v_team,null);
				}else if("Lg".equals(item.setInfo.discoverSet.get(3).objKind)){
					holder_star.star_text41.setCompoundDrawables(null,null,v_brand,null);
				}
			}else{
				holder_star.star_text41.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text42.setText(item.setInfo.discoverSet.get(3).subName);
			holder_star.star_item4.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(3).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(3).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(3).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(3).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(3).objId);
					getContext().startActivity(intent);
				}});
			
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(4).picInfo.picPath, holder_star.star_img5,options_star);
			holder_star.star_text51.setText(item.setInfo.discoverSet.get(4).objName);
			if("1".equals(item.setInfo.discoverSet.get(4).flag)){
				if("Ply".equals(item.setInfo.discoverSet.get(4).objKind)){
					holder_star.star_text51.setCompoundDrawables(null,null,v_star,null);
				}else if("Site".equals(item.setInfo.discoverSet.get(4).objKind)){
					holder_star.star_text51.setCompoundDrawables(null,null,v_house,null);
				}else if("Team".equals(item.setInfo.discoverSet.get(4).objKind)){
					holder_star.star_text51.setCompoundDrawables(null,null,v_team,null);
				}else if("Lg".equals(item.setInfo.discoverSet.get(4).objKind)){
					holder_star.star_text51.setCompoundDrawables(null,null,v_brand,null);
				}
			}else{
				holder_star.star_text51.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text52.setText(item.setInfo.discoverSet.get(4).subName);
			holder_star.star_item5.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(4).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(4).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(4).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(4).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(4).objId);
					getContext().startActivity(intent);
				}});
			
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(5).picInfo.picPath, holder_star.star_img6,options_star);
			holder_star.star_text61.setText(item.setInfo.discoverSet.get(5).objName);
			if("1".equals(item.setInfo.discoverSet.get(5).flag)){
				if("Ply".equals(item.setInfo.discoverSet.get(5).objKind)){
					holder_star.star_text61.setCompoundDrawables(null,null,v_star,null);
				}else if("Site".equals(item.setInfo.discoverSet.get(5).objKind)){
					holder_star.star_text61.setCompoundDrawables(null,null,v_house,null);
				}else if("Team".equals(item.setInfo.discoverSet.get(5).objKind)){
					holder_star.star_text61.setCompoundDrawables(null,null,v_team,null);
				}else if("Lg".equals(item.setInfo.discoverSet.get(5).objKind)){
					holder_star.star_text61.setCompoundDrawables(null,null,v_brand,null);
				}
			}else{
				holder_star.star_text61.setCompoundDrawables(null,null,null,null);
			}
			holder_star.star_text62.setText(item.setInfo.discoverSet.get(5).subName);
			holder_star.star_item6.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					Intent intent=null ;
					if("Ply".equals(item.setInfo.discoverSet.get(5).objKind)){
						intent = new Intent(getContext(), PlayerDetailActivity.class); 
					}else if("Site".equals(item.setInfo.discoverSet.get(5).objKind)){
						intent = new Intent(getContext(), HouseDetailActivity.class); 
					}else if("Team".equals(item.setInfo.discoverSet.get(5).objKind)){
						intent = new Intent(getContext(), TeamDetailActivity.class); 
					}else if("Lg".equals(item.setInfo.discoverSet.get(5).objKind)){
						intent = new Intent(getContext(), BrandDetailActivity.class); 
					}else{
						return;
					}
					intent.putExtra("id",item.setInfo.discoverSet.get(5).objId);
					getContext().startActivity(intent);
				}});
		}

		//赛事单元解析
		private void setTYPE_EVENTSETitem(ViewHolder_eventset holder_eventset,
				final DiscoverListInfo item) {
			// The event set reads entries 0 to 3, so fewer than four entries throw
			// IndexOutOfBoundsException.
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(0).picInfo.picPath, holder_eventset.event_img1,options_event);
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(1).picInfo.picPath, holder_eventset.event_img2,options_event);
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(2).picInfo.picPath, holder_eventset.event_img3,options_event);
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(3).picInfo.picPath, holder_eventset.event_img4,options_event);
			
			holder_eventset.event_titleTextView.setText(item.setInfo.title);
			holder_eventset.event_text1.setText(item.setInfo.discoverSet.get(0).objName);
			holder_eventset.event_text2.setText(item.setInfo.discoverSet.get(1).objName);
			holder_eventset.event_text3.setText(item.setInfo.discoverSet.get(2).objName);
			holder_eventset.event_text4.setText(item.setInfo.discoverSet.get(3).objName);
			
			// The title opens the event tab screen; each of the four tiles opens its event's
			// detail screen by objId.
			holder_eventset.event_titleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(mContext, TabEventActivity.class));
				}	});
			holder_eventset.event_item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DetailEventActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(0).objId);
					getContext().startActivity(intent);
				}	});
			holder_eventset.event_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DetailEventActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(1).objId);
					getContext().startActivity(intent);
				}	});
			holder_eventset.event_item3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DetailEventActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(2).objId);
					getContext().startActivity(intent);
				}	});
			holder_eventset.event_item4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), DetailEventActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(3).objId);
					getContext().startActivity(intent);
				}	});
		}
		
		//发言单元解析
		private void setTYPE_TALKSETitem(ViewHolder_talkset holder_talkset,
				final DiscoverListInfo item) {
			// The talk set always binds entries 0 and 1, so it needs at least two; the third tile
			// depends on the size.
			holder_talkset.talkset_title.setText(item.setInfo.title);
			holder_talkset.talkset_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Title opens the talk list with an empty key.
					Intent intent = new Intent(mContext, TalkListActivity.class);
					intent.putExtra("key", "");
					mContext.startActivity(intent);
				}	});
			
			// Talk set pictures use the team cover placeholder.
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(0).picInfo.picPath, holder_talkset.talkset_img1,options_team);
			holder_talkset.talkset_text11.setText(item.setInfo.discoverSet.get(0).objName);
			holder_talkset.talkset_text12.setText(item.setInfo.discoverSet.get(0).subName);
			holder_talkset.talkset_item1.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					Intent intent  = new Intent(getContext(), TalkDetailActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(0).objId);
					getContext().startActivity(intent);
				}	});
			
			ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(1).picInfo.picPath, holder_talkset.talkset_img2,options_team);
			holder_talkset.talkset_text21.setText(item.setInfo.discoverSet.get(1).objName);
			holder_talkset.talkset_text22.setText(item.setInfo.discoverSet.get(1).subName);
			holder_talkset.talkset_item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(getContext(), TalkDetailActivity.class); 
					intent.putExtra("id",item.setInfo.discoverSet.get(1).objId);
					getContext().startActivity(intent);
				}	});
			
			// Visibility is set both ways because rows are recycled: a row that hid its third tile
			// for a two-entry set must show it again for a longer one.
			if(item.setInfo.discoverSet.size()<3){
				holder_talkset.talkset_item3.setVisibility(View.GONE);
			}else{
				holder_talkset.talkset_item3.setVisibility(View.VISIBLE);
				// The third image is loaded without options, so unlike the first two it has no
				// team cover placeholder.
				ImageLoader.getInstance().displayImage(item.setInfo.discoverSet.get(2).picInfo.picPath, holder_talkset.talkset_img3);
				holder_talkset.talkset_text31.setText(item.setInfo.discoverSet.get(2).objName);
				holder_talkset.talkset_text32.setText(item.setInfo.discoverSet.get(2).subName);
				holder_talkset.talkset_item3.setOnClickListener(new View.OnClickListener() {
					@Override	
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), TalkDetailActivity.class); 
						intent.putExtra("id",item.setInfo.discoverSet.get(2).objId);
						getContext().startActivity(intent);
					}	});
			}
		}
		/**
		 * Holders cache the lookups made when a row is inflated, so a recycled row is bound
		 * without calling findViewById again.
		 */
		class ViewHolder_eventset{
			ImageView event_img1,event_img2,event_img3,event_img4;
			TextView event_titleTextView,event_text1,event_text2,event_text3,event_text4;
			View event_item1,event_item2,event_item3,event_item4;

		}
		class ViewHolder_talkset{
			ImageView talkset_img1,talkset_img2,talkset_img3;
			TextView talkset_title,talkset_text11,talkset_text12,talkset_text21,talkset_text22,talkset_text31,talkset_text32;
			View talkset_item1,talkset_item2,talkset_item3;
		}
		class ViewHolder_star{
			ImageView star_img1,star_img2,star_img3,star_img4,star_img5,star_img6;
			TextView star_title,star_text11,star_text12,star_text21,star_text22,star_text31,star_text32,
			star_text41,star_text42,star_text51,star_text52,star_text61,star_text62;
			View star_item1,star_item2,star_item3,star_item4,star_item5,star_item6;
		}
		/**
		 * The four holders for list_item_discover_one share that layout's view ids; each kind
		 * binds only some of the fields.
		 */
		class ViewHolder_event{
			ImageView event_background,event_guanzhu,event_headimg;
			TextView event_headtext1,event_headtext2,event_eventtext1,event_eventtext2,event_eventtext3;
			View event_head,event_star,event_event;
			LinearLayout event_starview;
		}
		class ViewHolder_brand{
			ImageView brand_background,brand_guanzhu,brand_headimg;
			TextView brand_headtext1,brand_headtext2,brand_eventtext1,brand_eventtext2,brand_eventtext3;
			View brand_head,brand_star,brand_event;
			LinearLayout brand_starview;
			
		}
		class ViewHolder_team{
			ImageView team_background,team_guanzhu,team_headimg;
			TextView team_headtext1,team_headtext2,team_eventtext1,team_eventtext2,team_eventtext3;
			View team_head,team_star,team_event;
			LinearLayout team_starview;
			
		}
		class ViewHolder_site{
			ImageView site_background,site_guanzhu,site_headimg;
			TextView site_headtext1,site_headtext2,site_eventtext1,site_eventtext2,site_eventtext3;
			View site_head,site_star,site_event;
			LinearLayout site_starview;
			
		}
		/**
		 * Its eventtext fields are never assigned; this kind fills the starview tag strip instead.
		 */
		class ViewHolder_player{
			ImageView one_background,one_guanzhu,one_headimg;
			TextView one_headtext1,one_headtext2,one_eventtext1,one_eventtext2,one_eventtext3;
			View one_head,one_star,one_event;
			LinearLayout one_starview;
			
		}
		/**
		 * getView assigns only talkitem_head, talkitem_name, talkitem_text2 and touming; the other
		 * fields stay null.
		 */
		class ViewHolder_talkitem {
			ImageView talkitem_head,talkitem_img1,talkitem_img2,talkitem_img3;
			TextView talkitem_name,talkitem_text1,talkitem_text2,talkitem_text3;
			View touming;
		}
	}
}
