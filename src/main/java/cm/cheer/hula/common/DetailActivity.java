/*
 * Base detail screen that fills a shared layout from overridable hook methods, most of whose
 * defaults here return null, false or a stock drawable. onCreate wires the scroll, title and tab
 * listeners and shows the loading spinner, and show() must then be called once data is ready: it
 * stops loading and fills the cover, head, name, texts, up to three bottom buttons and the tabs
 * from the hooks. Scrolling fades the title bar in. selectPicture records whether the cover or
 * head is being changed, launches SelectPictureActivity, and onActivityResult applies the result
 * to that image before handing it to changePictureAction. The activity is registered on the
 * default EventBus from onCreate until onDestroy.
 */
package cm.cheer.hula.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.brand.BrandHomeFragment;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.event.EventCommentFragment;
import cm.cheer.hula.event.EventHomeFragment;
import cm.cheer.hula.house.CommentFragment;
import cm.cheer.hula.house.HouseHomeFragment;
import cm.cheer.hula.house.PlaceFragment;
import cm.cheer.hula.photo.YingxiangFragment;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.PlayerHomeFragment;
import cm.cheer.hula.team.TeamHomeFragment;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailActivity extends FragmentActivity implements
		DetailScrollView.ScrollListener, TitleView.TitleButtonListener,TabView.TabPressedListener,ActionSheet.ActionSheetClickListener{
	
	/**
	 * Set by selectPicture and read when the picker result returns, so it must not change between
	 * the two calls.
	 */
	private boolean isChangeCover = true;
	/**
	 * Holds the dialog from showWaiting until hideWaiting dismisses it; null means no dialog is
	 * showing.
	 */
	private ProgressDialog popWaitingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_detail);
		DetailScrollView scrollView = (DetailScrollView) findViewById(R.id.detailScrollView);
		scrollView.scrollListener = this;
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.titleListener = this;

		TabView tabView = (TabView) findViewById(R.id.tabContentView);
		tabView.setTabPressedListener(this);
		tabView.setContainerActivity(this);

		// The content stays hidden behind the spinner until a subclass calls show().
		startLoading();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	}
	
	
	/**
	 * NewApi is suppressed because View.setBackground, used for the extra info button, needs API
	 * 16.
	 */
	@SuppressLint("NewApi")
	public void show() {
		// Loading is stopped first so the filled views become visible with the title bar nearly
		// transparent.
		stopLoading();

		//右上角
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		// Hook results are unboxed Booleans, so an override returning null would fail here.
		if (hasRightButton()) {
			titleView.changeRightButton(
					getResources().getDrawable(R.drawable.title_more_bg), "更多");
		}else{
			titleView.changeRightButton(null, null);
		}

		// 封面
		ImageView coverView = (ImageView) findViewById(R.id.detailCover);
		String url = getCoverUrl();
		if (url != null && url.length() > 0) {
			Drawable defaultCover = getResources().getDrawable(getDefaultCover());
			// The image already on screen becomes the placeholder and failure image, so calling
			// show() again keeps it instead of flashing back to the default.
			if (coverView.getDrawable() != null) {
				defaultCover = coverView.getDrawable();
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultCover)
					.showImageOnFail(defaultCover).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(url, coverView, options);
		} else {
			coverView.setImageResource(getDefaultCover());
		}

		// The 360 mode takes precedence: when coverForOtherAction is true, a cover tap runs
		// coverAction and the cover is not editable even if enableCoverEdit is true.
		if (coverForOtherAction()) {
			Button idBtn = (Button) findViewById(R.id.coverType);
			idBtn.setVisibility(View.VISIBLE);
			idBtn.setText("360");
			coverView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					coverAction();
				}
			});
		} else if (enableCoverEdit()) {
			coverView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectPicture(true);
				}
			});
		}
		
		

		// 头像
		ImageView headView = (ImageView) findViewById(R.id.detailHead);
		// When hasHead is false the head view is removed from layout with GONE rather than only
		// hidden.
		if (hasHead()) {
			url = getHeadUrl();
			if (url != null && url.length() > 0) {
				Drawable defaultHead = getResources().getDrawable(getDefaultHead());
				if (headView.getDrawable() != null) {
					defaultHead = headView.getDrawable();
				}

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultHead)
						.showImageOnFail(defaultHead).cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(url, headView, options);
			} else {
				headView.setImageResource(getDefaultHead());
			}

			if (enableHeadEdit()) {
				headView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectPicture(false);
					}
				});
			}
		} else {
			headView.setVisibility(View.GONE);
		}

		// 中间部分
		// name
		TextView nameView = (TextView) findViewById(R.id.nameTextView);
		nameView.setText(getNameText());
		
		
        //额外icon
		Button extraInfoBtn = (Button) findViewById(R.id.extraInfoBtn);
		// The button is hidden only when both image and text are null; either one alone still
		// shows it.
		if (getExtraInfoImage() == null && getExtraInfoText() == null) {
			extraInfoBtn.setVisibility(View.GONE);
		} else {
			extraInfoBtn.setCompoundDrawablesWithIntrinsicBounds(
					getExtraInfoImage(), null, null, null);
			extraInfoBtn.setBackground(getBackgroundImage());
			extraInfoBtn.setText(getExtraInfoText());
		}

		// extra text
		TextView secondTextView = (TextView) findViewById(R.id.extraTextView);
		secondTextView.setText(getSeconText());

		
		
		
		// lastText
		TextView thirdTextView = (TextView) findViewById(R.id.lastTextView);
		String thirdText = getThirdText();


		// The highlighted part is found by its first occurrence in the third text, and only that
		// occurrence gets the clickable span.
		if (getThirdHighlightText() != null) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					thirdText);
			style.clearSpans(); 
			String hightStr = getThirdHighlightText();
			int start = (thirdText).indexOf(hightStr);

			style.setSpan(highlightStrClick(hightStr), start, start
					+ hightStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			thirdTextView.setText(style);
			// LinkMovementMethod is what delivers taps to the ClickableSpan, and the clear
			// highlight color stops the pressed span being tinted.
			thirdTextView.setMovementMethod(LinkMovementMethod
					.getInstance());
			thirdTextView.setHighlightColor(getResources().getColor(
					R.color.clear));
		} else {
			thirdTextView.setText(thirdText);
		}
          
		initButton();
		


		TabView tabView = (TabView) findViewById(R.id.tabContentView);
		// Tab titles are added only when the hook returns some, but the selected index is always
		// applied.
		if (getTabItemText() != null) {
			tabView.addTabItems(getTabItemText());
		}

		tabView.selectTabIndex(getSelectTabIndex());
		
		//底部评论
		Button commentBtn = (Button) findViewById(R.id.commentBtn);
		
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startComment();
			}
		});
		
	}
	
	//初始化底部
	public void initButton()
	{
		// Only the first three drawables are used; a null list counts as empty, so all three
		// buttons stay hidden.
		ArrayList<Drawable> actionList = getDetailActions();
		if (actionList == null) actionList = new ArrayList<Drawable>();
		ImageButton optBtn1 = (ImageButton) findViewById(R.id.optBtn1);
		optBtn1.setVisibility(View.GONE);
		ImageButton optBtn2 = (ImageButton) findViewById(R.id.optBtn2);
		optBtn2.setVisibility(View.GONE);
		ImageButton optBtn3 = (ImageButton) findViewById(R.id.optBtn3);
		optBtn3.setVisibility(View.GONE);
		
		if (actionList.size() > 0 ) {
			optBtn1.setVisibility(View.VISIBLE);
			optBtn1.setImageDrawable(actionList.get(0));
			if (actionList.size() > 1) {
				optBtn2.setVisibility(View.VISIBLE);
				optBtn2.setImageDrawable(actionList.get(1));
			}
			if (actionList.size() > 2) {
				optBtn3.setVisibility(View.VISIBLE);
				optBtn3.setImageDrawable(actionList.get(2));
			}
		}
		// Each visible button shows its word, from getDetailActionTexts() at the same index.
		ArrayList<String> textList = getDetailActionTexts();
		if (textList == null) textList = new ArrayList<String>();
		// Each label is shown exactly when its button is, and gets an empty string when the text
		// list is shorter; for example two drawables with one text show labels one and two, the
		// second blank.
		int[] labelIds = { R.id.optLabel1, R.id.optLabel2, R.id.optLabel3 };
		for (int i = 0; i < labelIds.length; i++) {
			TextView label = (TextView) findViewById(labelIds[i]);
			label.setVisibility(i < actionList.size() ? View.VISIBLE : View.GONE);
			label.setText(i < textList.size() ? textList.get(i) : "");
		}
		
		// Listeners are set on all three buttons, hidden ones included, so optActionAtIndex
		// receives only indexes 0 to 2.
		optBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.optActionAtIndex(0);
			}
		});

		optBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.optActionAtIndex(1);
			}
		});

		optBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.optActionAtIndex(2);
			}
		});
		
	}
	
	public void startLoading() {
		LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.startLoading();
        ((DetailScrollView)findViewById(R.id.detailScrollView)).setVisibility(View.GONE); 

		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		// While loading, the title bar is fully opaque at 255; stopLoading drops it to 1, matching
		// the top-of-page state in onScrollChanged.
		titleView.changeTitleBgAlpha(255);
	}

	public void stopLoading() {
		LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.stopLoading();
        ((DetailScrollView)findViewById(R.id.detailScrollView)).setVisibility(View.VISIBLE); 

		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeTitleBgAlpha(1);
	}
	
	/**
	 * The highlightStr parameter is not used inside the span; a tap always goes to
	 * actionForThirdText.
	 */
	public ClickableSpan highlightStrClick(final String highlightStr) {
		ClickableSpan span = new ClickableSpan() {

			@Override
			public void onClick(View arg0) {
				actionForThirdText();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Overriding updateDrawState without calling super drops the default link color
				// and underline; the text is drawn at 40 pixels in green instead.
				ds.setTextSize(40);
				ds.setColor(getResources().getColor(R.color.green));
			}
		};
		return span;
	}

	public void onScrollChanged(DetailScrollView scrollView, int x, int y) {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		int alpha = 255;

		ImageView coverView = (ImageView) findViewById(R.id.detailCover);
		ImageView headView = (ImageView) findViewById(R.id.detailHead);


		// The title becomes fully opaque once the scroll passes the cover plus half the head, the
		// point where the head overlaps the cover edge.
		int maxHeight = coverView.getHeight() + headView.getHeight() / 2;
		Drawable leftImage = getResources().getDrawable(R.drawable.title_back);
		Drawable rightImage = getResources().getDrawable(R.drawable.title_more);
		String title = getDetailTitle();
		// Near the top, within 50 dp, the bar is nearly transparent with the over-image icons and
		// no title; this check runs before the maxHeight one.
		if (y < HulaUtil.dip2px(this, 50)) {
			alpha = 1;
			leftImage = getResources().getDrawable(R.drawable.title_back_bg);
			rightImage = getResources()
					.getDrawable(R.drawable.title_more_bg);
			title = null;
		} else if (y >= maxHeight) {
			alpha = 255;
		} else {
			// Linear fade between the two limits: with maxHeight 600 and y 300, alpha is 300 * 256
			// / 600 = 128, and y below maxHeight keeps the result at most 255.
			alpha = y * 256 / maxHeight;
		}
		titleView.changeLeftButton(leftImage, "返回");
		titleView.changeTitleBgAlpha(alpha);
		titleView.changeTitle(title);

		// The right button is refreshed on every scroll only when the subclass wants one;
		// otherwise it keeps the state set in show().
		if (hasRightButton()) {
			titleView.changeRightButton(rightImage, "更多");
		}
	}

	/**
	 * Returns the scrolling container of the fragment in the current tab, for the fragment types
	 * listed; any other fragment, or none, gives null.
	 */
	public View getCurrentScrollView() {
		ViewGroup listView = null;
		TabView tabView = (TabView) findViewById(R.id.tabContentView);
		android.support.v4.app.Fragment curFragment = tabView.getCurrentDisplayFragment();
		if (curFragment instanceof DongtaiFragment) {
			DongtaiFragment dongtaiFragment = (DongtaiFragment) curFragment;
			listView = dongtaiFragment.getListView();
		} else if (curFragment instanceof PlayerHomeFragment) {
			PlayerHomeFragment infoFragment = (PlayerHomeFragment) curFragment;
			listView = infoFragment.getListView();
		} else if (curFragment instanceof HouseHomeFragment) {
			HouseHomeFragment fragment = (HouseHomeFragment) curFragment;
			listView = fragment.getViewContainer();
		} else if (curFragment instanceof PlaceFragment) {
			PlaceFragment fragment = (PlaceFragment) curFragment;
			listView = fragment.getListView();
		} else if (curFragment instanceof CommentFragment) {
			CommentFragment fragment = (CommentFragment) curFragment;
			listView = fragment.getListView();
		} else if (curFragment instanceof TeamHomeFragment) {
			TeamHomeFragment fragment = (TeamHomeFragment) curFragment;
			listView = fragment.getListView();
		} else if (curFragment instanceof EventHomeFragment) {
			EventHomeFragment fragment = (EventHomeFragment) curFragment;
			listView = fragment.getViewContainer();
		} else if (curFragment instanceof YingxiangFragment) {
			YingxiangFragment fragment = (YingxiangFragment) curFragment;
			listView = fragment.getListView();
		} else if (curFragment instanceof EventCommentFragment) {
			EventCommentFragment fragment = (EventCommentFragment) curFragment;
			listView = fragment.getListView();
		} else if (curFragment instanceof BrandHomeFragment) {
			BrandHomeFragment fragment = (BrandHomeFragment) curFragment;
			listView = fragment.getViewContainer();
		}
		return listView;
	}

	public int getTopHeight() {
		return 0;
	}

	@Override
	public void leftAction() {
		finish();
	}

	@Override
	public void rightAction() {
		// The menu lists getMoreActionAry items, and a chosen item comes back to this activity
		// through onItemClick.
		if (hasRightButton()) {
			ActionSheet menuView = new ActionSheet(this);
			menuView.addItems(getMoreActionAry());
			menuView.setItemClickListener(this);
			menuView.showMenu();
		}
	}
	
	@Override
	public void titleAction() {
		
	}

	@Override
	public void extraAction() {
	
	}

	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		return null;
	}
	
    /**
	 * 选择照片
	 */
	public void selectPicture(boolean isCover) {
		isChangeCover = isCover;

		Intent intent = new Intent(this, SelectPictureActivity.class);

		String[] actions = { "删除照片" };
		intent.putExtra(IntentConstants.PICTURE_EXTRA_ACTION, actions);

		int coverW = HulaUtil.getScreenWidth(this);
		// The cover crop keeps the 640 by 360 ratio of the screen width; for a 1080 pixel screen
		// this is 1080 * 360 / 640 = 607, while a head crop is a 540 by 540 square.
		int coverH = coverW * IntentConstants.coverHeight / IntentConstants.coverWidth;
		intent.putExtra(
				IntentConstants.PICTURE_CUT_SIZE,
				isChangeCover ? new int[] { coverW, coverH }
						: new int[] { coverW / 2, coverW / 2 });

		// Request code 1 is sent, but onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled; other codes, and a null intent, leave the images
		// unchanged.
		switch (resultCode) {
		case 1:
			if (data != null) {
				String action = data.getStringExtra("action");
				// An action reply, such as the delete item offered in selectPicture, is passed on
				// with a null image and ends handling, so clip data is not read in the same reply.
				if (action != null) {
					changePictureAction(null, action, isChangeCover);
					if (action.equals("删除照片")) {
						if (isChangeCover) {
							ImageView coverView = (ImageView) findViewById(R.id.detailCover);
							coverView.setImageResource(getDefaultCover());
						} else {
							ImageView headView = (ImageView) findViewById(R.id.detailHead);
							headView.setImageResource(getDefaultHead());
						}
					}
					break;
				}

				// This key has the same value as IntentConstants.CLIPED_DATA.
				byte[] bitmapByte = data.getByteArrayExtra("clip_data");
				if (bitmapByte != null) {
					Bitmap image = BitmapFactory.decodeByteArray(bitmapByte,
							0, bitmapByte.length);

					if (image != null) {
						if (isChangeCover) {
							ImageView coverView = (ImageView) findViewById(R.id.detailCover);
							coverView.setImageBitmap(image);
						} else {
							ImageView headView = (ImageView) findViewById(R.id.detailHead);
							headView.setImageBitmap(image);
						}
					}

					// Called even when decoding gave null, so changePictureAction may receive a
					// null image with a null action.
					changePictureAction(image, null, isChangeCover);
				}
			}
			break;
		}
	}
	
	
	//提示等待对话框
	public void showWaiting()
	{
		popWaitingDialog =HulaUtil.showPopWaiting(this);
	}
	
	public void hideWaiting()
	{
		// The null check makes extra calls harmless, and clearing the field lets a later
		// showWaiting start fresh.
		if(popWaitingDialog!=null)
		{
			popWaitingDialog.dismiss();
			popWaitingDialog =null;
		}
		
	}
	
	//隐藏和显示底部栏
	
	public void enableBottomView(boolean enable){ 
        LinearLayout bottomView = (LinearLayout)findViewById(R.id.bottomView);


		if (enable) {
			bottomView.setVisibility(View.VISIBLE);
		}else{
			bottomView.setVisibility(View.GONE);
		}
	
		
	}
    

   /**
    * Title shown in the bar once scrolled past the top zone; null by default.
    */
   public String getDetailTitle(){
	   return null;
   }
   
   /**
    * Controls the top-right more button and its menu; false by default.
    */
   public Boolean hasRightButton(){
	   return false;
   }
   
//   更多右上角的方法
   public String[] getMoreActionAry(){
       return null;
   }

   public void onItemClick(String itemStr) {
   }
	
	//cover
   public int getDefaultCover() {
		return R.drawable.cover_house;
	}
   
   public String getCoverUrl() {
		return null;
	}
   
   public Boolean enableCoverEdit() {
		return false;
	}
   
   public Boolean coverForOtherAction() { //判断是不是360图片
		return false;
	}
   public void coverAction() {
	}
   
   //head
   public Boolean hasHead() {
		return true;
	}
	
	public int getDefaultHead() {
		return R.drawable.default_head;
	}
	
	public String getHeadUrl() {
		return null;
	}
	
	public Boolean enableHeadEdit() {
		return false;
	}
	
	/**
	 * Receives either a new picture with a null action or an action with a null image, plus
	 * whether the cover or head changed.
	 */
	public void changePictureAction(Bitmap image, String action,
			boolean isCover) {

	}
	
	
	//Name  名称
	public String getNameText() {
		return null;
	}
	
	//extra Text
	
	public Drawable getExtraInfoImage() {
		return null;
	}
	
	public Drawable getBackgroundImage() {
		return null;
	}
	
	public String getExtraInfoText() {
		return null;
	}
	
	public String getSeconText(){
		return null;
	}
	
	 //third text
	
	public String getThirdText() {
		return null;
	}
	
	public String getThirdHighlightText() {
		return null;
	}
	
	public void actionForThirdText() {
	}
		
	//底部按钮
	public ArrayList<Drawable> getDetailActions() {
		return null;
	}

	//底部按钮的文字, 与 getDetailActions() 同序
	public ArrayList<String> getDetailActionTexts() {
		return null;
	}
	
	public void optActionAtIndex(int index)
	{
		
	}
	
	
//	顶部面板显示
	  public String[] getTabItemText() {
			return null;
		}

		/**
		 * Index passed to TabView.selectTabIndex after the tabs are added in show(); 0 by default.
		 */
		public int getSelectTabIndex() {
			return 0;
		}
		
	
	public void startComment()
	{

	}
	
	
	public LinearLayout getbottomBar()
	{
		LinearLayout bottomBar = (LinearLayout)findViewById(R.id.bottomBar);
		return bottomBar;
	}
	
	public TextView getbottomBarText1()
	{
		TextView bottomBar_text1 = (TextView)findViewById(R.id.bottomBar_text1);
		return bottomBar_text1;
	}
	
	public TextView getbottomBarText2()
	{
		TextView bottomBar_text2 = (TextView)findViewById(R.id.bottomBar_text2);
		return bottomBar_text2;
	}

}
