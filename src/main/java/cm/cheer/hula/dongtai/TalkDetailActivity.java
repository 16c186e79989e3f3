/*
 * Shows one talk (topic): its blurred cover, logo, name, counters, HTML description, a feed
 * fragment for the talk, and follow and post buttons. onCreate takes the talk from the shared
 * IntentData slot or builds a stub from the "id" extra, then asks TalkInterface for the full
 * detail. The answer comes back as a TalkInfo event through EventBus, and that event fills the
 * page through show(). Follow state travels as ResultInfo events. The "override me" methods are
 * hooks that return defaults here and that show(), the scroll handler and the menu read.
 */
package cm.cheer.hula.dongtai;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentConstants;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.common.TalkScrollView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TalkInterface;
import cm.cheer.hula.utils.LogUtils;
import cm.cheer.hula.utils.StackBlurManager;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class TalkDetailActivity extends FragmentActivity implements TalkScrollView.TalkScrollListener,
		TitleView.TitleButtonListener, ActionSheet.ActionSheetClickListener {
	/**
	 * Created again for every cover bitmap that loads; it holds the source image used for the
	 * blurred copy.
	 */
	private StackBlurManager _stackBlurManager;
	/**
	 * Starts as the object passed by the caller, or a stub holding only talkId; it is replaced by
	 * the full object from the detail event. The event filter and every later view and request
	 * read its talkId.
	 */
	private TalkInfo detailTalk = null;
	/**
	 * Picks the crop size in selectPicture: a cover-ratio crop when true, a square of half the
	 * screen width when false.
	 */
	private boolean isChangeCover = true;
	private ProgressDialog popWaitingDialog = null;
	/**
	 * Assigned only inside show(), so initfollow() must not run before show().
	 */
	private TextView talk_btn1;
	/**
	 * Labels for the title "more" menu; a non-empty list is what makes the right title button
	 * appear.
	 */
	private ArrayList<String> moreStrAry = new ArrayList<String>();
	/**
	 * Created and added once, on the first show(); null until then.
	 */
	public DongtaiFragment dongtaiFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// Registration is needed before the detail request below, because its reply arrives as an
		// EventBus event; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_talk_detail);
		TalkScrollView scrollView = (TalkScrollView) findViewById(R.id.talk_detailScrollView);
		scrollView.scrollListener = this;
		TitleView titleView = (TitleView) findViewById(R.id.talk_titleView);
		titleView.titleListener = this;
		// The scroll view stays hidden behind the loading view until show() runs after the detail
		// reply.
		startLoading();

		detailTalk = (TalkInfo) IntentData.getDefault().dataObject;
		// The slot is cleared right after reading, so a later screen opened without setting it
		// does not pick up this talk.
		IntentData.getDefault().clear();
		if (detailTalk == null) {
			LogUtils.i("detailTalk == null");
			String talktId = getIntent().getStringExtra("id");
			if (talktId == null || talktId.length() == 0) {
				// With no object and no id, nothing is requested and the loading view stays up.
				return;
			}
			detailTalk = new TalkInfo();
			detailTalk.talkId = talktId;
			LogUtils.i("activity生成时的detailTalk.talkId=" + detailTalk.talkId);
		}
		// The full talk arrives later in onEventMainThread(TalkInfo).
		TalkInterface.getDefault_2().DetailTalk(detailTalk.talkId);

		if (this.getIntent().getStringExtra("ntfid") != null) {
			NotifyInterface.getDefault_2().DeleteNotify(this.getIntent().getStringExtra("ntfid"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gets every TalkInfo posted on the bus, on the main thread. Events for any other talkId are
	 * ignored, so only the reply for this screen's talk replaces the stub and fills the page.
	 */
	public void onEventMainThread(TalkInfo talk) {
		if (detailTalk == null || talk == null || talk.talkId == null || !talk.talkId.equals(detailTalk.talkId)) {
			return;
		}
		detailTalk = talk;
		initActions();
		// Follow state is queried only for a logged-in player; the answer comes back as a
		// ResultInfo event with action "ObjectIsFollowed".
		if (PlayerInterface.getDefault_2().loginPlayer != null) {
			ActInterface.getDefault_2().ObjectIsFollowed(detailTalk.talkId);
		}
		show();
	}

	/**
	 * After a follow or unfollow reply, it queries the state again rather than flipping it, so the
	 * button shows the value the server holds once the "ObjectIsFollowed" reply arrives.
	 */
	public void onEventMainThread(ResultInfo result) {

		if (result.action.equals("ObjectIsFollowed") && detailTalk != null && detailTalk.talkId.equals(result.content)) {
			detailTalk.isFollowed = result.isFollowed;
			initfollow();
		} else if (result.action.equals("DeleteFollowObject") || result.action.equals("FollowObject")) {
			if (PlayerInterface.getDefault_2().loginPlayer != null) {
				ActInterface.getDefault_2().ObjectIsFollowed(detailTalk.talkId);
			}
		}
	}

	private void initActions() {
		moreStrAry.clear();

	}

	@SuppressLint("NewApi")
	public void show() {
		// Hides the loading view and shows the content, with a near-transparent title bar over the
		// cover.
		stopLoading();
		TitleView titleView = (TitleView) findViewById(R.id.talk_titleView);
		if (hasRightButton()) {
			titleView.changeRightButton(getResources().getDrawable(R.drawable.title_more_bg), "更多");
		} else {
			titleView.changeRightButton(null, null);
		}

		final ImageView coverView = (ImageView) findViewById(R.id.talk_detailCover);

		if (getCoverUrl() != null && getCoverUrl().length() > 0) {
			Drawable defaultDrawable = getResources().getDrawable(getDefaultCover());
			// Keeps the image already on screen as the placeholder, so a repeated show() does not
			// flash back to the default cover while the new image loads.
			if (coverView.getDrawable() != null) {
				defaultDrawable = coverView.getDrawable();
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable)
					.showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			coverView.setImageDrawable(defaultDrawable);
			// the cover is shown blurred
			ImageLoader.getInstance().loadImage(getCoverUrl(), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						_stackBlurManager = new StackBlurManager(loadedImage);
						// Blurred with radius 50 before display; if loading fails, the placeholder
						// or the default drawable stays.
						coverView.setImageBitmap(_stackBlurManager.process(50));
					}
				}
			});

		} else {
			coverView.setImageResource(getDefaultCover());
		}

		ImageView headvView = (ImageView) findViewById(R.id.talk_head);
		ImageLoader.getInstance().displayImage(detailTalk.LogoInfo.logPic.picPath, headvView);
		TextView headText1 = (TextView) findViewById(R.id.talk_head_text1);
		headText1.setText(detailTalk.Name);
		TextView headText2 = (TextView) findViewById(R.id.talk_head_text2);
		headText2.setText("话题主：" + detailTalk.LogoInfo.logoName);
		TextView headText3 = (TextView) findViewById(R.id.talk_head_text3);
		headText3.setText("阅读: " + detailTalk.ReadNum + "次 " + "讨论" + detailTalk.ReplyNum + "次");

		WebView web = (WebView) findViewById(R.id.talk_web);
		// The description is treated as an HTML string with an empty base URL.
		web.loadDataWithBaseURL("", detailTalk.Des, "text/html", "UTF-8", "");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (dongtaiFragment == null) {
			LogUtils.i("activity传入的detailTalk.talkId=" + detailTalk.talkId);
			dongtaiFragment = new DongtaiFragment(detailTalk.talkId, 5);
			LogUtils.i("new dongtaiFragment");
			ft.add(R.id.talk_fragment, dongtaiFragment);
		}

		ft.show(dongtaiFragment);
		// This tolerates a commit after the activity state has been saved, which can happen
		// because show() runs from an asynchronous event rather than from a lifecycle callback.
		ft.commitAllowingStateLoss();

		talk_btn1 = (TextView) findViewById(R.id.talk_btn1);

		// talk_btn1 was just found above, so this call is safe to make here.
		initfollow();
		View talk_btn2 = findViewById(R.id.talk_btn2);
		talk_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast reports the request at once; the label changes only after the
				// follow-state reply comes back through onEventMainThread(ResultInfo).
				if (detailTalk.isFollowed) {
					ActInterface.getDefault_2().DeleteFollowObject(detailTalk.talkId);
					Toast.makeText(TalkDetailActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
				} else {
					ActInterface.getDefault_2().FollowObject(detailTalk);
					Toast.makeText(TalkDetailActivity.this, "关注", Toast.LENGTH_SHORT).show();
				}

			}
		});

		talk_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting needs a logged-in player; otherwise the login dialog is shown.
				if (PlayerInterface.getDefault_2().loginPlayer == null) {
					HulaUtil.showLoginDialog(TalkDetailActivity.this);
				} else {

					Intent intent = new Intent(TalkDetailActivity.this, NewDongtaiActivity.class);

					// NewDongtaiActivity reads the talk from the shared slot.
					IntentData.getDefault().dataObject = detailTalk;
					intent.putExtra("type", NewDongtaiActivity.DONGTAI_TALK);

					startActivity(intent);

				}
			}

		});

	}

	private void initfollow() {
		if (detailTalk.isFollowed) {
			talk_btn1.setText("已关注");
			talk_btn1.setTextColor(getResources().getColor(R.color.follow));

		} else {
			talk_btn1.setText("关注");
			talk_btn1.setTextColor(getResources().getColor(R.color.normal_text));
		}
	}

	/**
	 * Shows the spinner, hides the content and makes the title bar opaque (alpha 255) while no
	 * data has arrived.
	 */
	public void startLoading() {
		LoadingView loadingView = (LoadingView) findViewById(R.id.talk_loadingView);
		loadingView.startLoading();
		TalkScrollView scrollView = (TalkScrollView) findViewById(R.id.talk_detailScrollView);
		scrollView.setVisibility(View.GONE);
		TitleView titleView = (TitleView) findViewById(R.id.talk_titleView);
		titleView.changeTitleBgAlpha(255);
	}

	public void stopLoading() {
		LoadingView loadingView = (LoadingView) findViewById(R.id.talk_loadingView);
		loadingView.stopLoading();
		TalkScrollView scrollView = (TalkScrollView) findViewById(R.id.talk_detailScrollView);
		scrollView.setVisibility(View.VISIBLE);
		TitleView titleView = (TitleView) findViewById(R.id.talk_titleView);
		titleView.changeTitleBgAlpha(1);
	}

	/**
	 * Builds a span whose click calls the actionForThirdText() hook and whose text is drawn at
	 * size 40 in green.
	 */
	public ClickableSpan highlightStrClick(String highlightStr) {
		ClickableSpan linkSpan = new ClickableSpan() {
			@Override
			public void onClick(View arg0) {
				actionForThirdText();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// 设置文本的大小
				ds.setTextSize(40);
				// 设置文本的颜色
				ds.setColor(getResources().getColor(R.color.green));
			}
		};

		return linkSpan;
	}

	@Override
	public void onScrollChanged(TalkScrollView scrollView, int x, int y) {
		TitleView titleView = (TitleView) findViewById(R.id.talk_titleView);
		int alpha = 0;
		ImageView coverView = (ImageView) findViewById(R.id.talk_detailCover);
		ImageView headView = (ImageView) findViewById(R.id.talk_head);
		int maxHeight = coverView.getHeight() + headView.getHeight() / 2;
		Drawable leftImage = getResources().getDrawable(R.drawable.title_back);
		Drawable rightImage = getResources().getDrawable(R.drawable.title_more);
		String title = getDetailTitle();
		if (y < HulaUtil.dip2px(this, 50)) {
			alpha = 1;
			leftImage = getResources().getDrawable(R.drawable.title_back_bg);
			rightImage = getResources().getDrawable(R.drawable.title_more_bg);
			title = null;
		} else if (y >= maxHeight) {
			alpha = 255;
		} else {
			// Here y is below maxHeight, so the result stays below 256.
			alpha = 256 * y / maxHeight;
		}

		titleView.changeLeftButton(leftImage, "返回");
		titleView.changeTitleBgAlpha(alpha);
		titleView.changeTitle(title);
		// The right button is only changed when menu items exist, so a page without a menu never
		// gets a "more" button.
		if (hasRightButton()) {
			titleView.changeRightButton(rightImage, "更多");
		}
	}

	@Override
	public void leftAction() {
		finish();

	}

	@Override
	public void rightAction() {
		// The menu is only shown when moreStrAry has entries; item taps come back through
		// onItemClick.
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

	/**
	 * Opens the picture picker with a crop size. For a cover, the width is the screen width and
	 * the height is scaled by the coverHeight/coverWidth constants. Otherwise the crop is a
	 * square: a 1080px-wide screen gives 540x540. The result comes back with request code 1.
	 */
	public void selectPicture(boolean isCover) {
		isChangeCover = isCover;
		Intent intent = new Intent(this, SelectPictureActivity.class);
		String[] actions = { "删除照片" };
		intent.putExtra("extraAction", actions);
		int coverW = HulaUtil.getScreenWidth(this);
		int coverH = coverW * IntentConstants.coverHeight / IntentConstants.coverWidth;
		intent.putExtra("cutSize", isChangeCover ? new int[] { coverW, coverH } : new int[] { coverW / 2, coverW / 2 });
		startActivityForResult(intent, 1);
	}

	public void startComment() {
	}

	public void showWaiting() {
		popWaitingDialog = HulaUtil.showPopWaiting(this);
	}

	public void hideWaiting() {
		if (popWaitingDialog != null) {
			popWaitingDialog.dismiss();
			popWaitingDialog = null;
		}
	}

	public void enableBottomView(boolean enable) {
		LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
		if (enable) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}

	// override me
	public String getDetailTitle() {
		return detailTalk.Name;
	}

	public Drawable getBackgroundImage() {
		return null;
	}

	// override me
	public int getDefaultCover() {
		return R.drawable.cover_house;
	}

	// override me
	public String getCoverUrl() {
		return detailTalk.LogoInfo.logPic.picPath;
	}

	// override me
	public String getNameText() {
		return null;
	}

	// override me
	public String getSeconText() {
		return null;
	}

	public String getThirdText() {
		return null;
	}

	public String getThirdHighlightText() {
		return null;
	}

	public void actionForThirdText() {
	}

	// override me
	public ArrayList<Drawable> getDetailActions() {
		return null;
	}

	// override me
	public void optActionAtIndex(int index) {
	}

	// override me
	public String[] getTabItemText() {
		return null;
	}

	// override me
	public int getSelectTabIndex() {
		return 0;
	}

	// override me
	public void changePictureAction(Bitmap image, String action, boolean isCover) {
	}

	// override me
	public Drawable getExtraInfoImage() {
		return null;
	}

	// override me
	public String getExtraInfoText() {
		return null;
	}

	@Override
	public View getCurrentScrollView() {
		// Depends on show() having created the fragment.
		return dongtaiFragment.getListView();
	}

	// override me
	public Boolean hasRightButton() {
		if (moreStrAry.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public String[] getMoreActionAry() {
		// Copies the labels into an array for ActionSheet; an empty list gives a zero-length
		// array.
		String[] strAry = new String[this.moreStrAry.size()];
		for (int i = 0; i < this.moreStrAry.size(); i++) {
			strAry[i] = this.moreStrAry.get(i);
		}
		return strAry;
	}

	// override me
	public Boolean hasHead() {
		return true;
	}

	// override me
	public String getHeadUrl() {
		return null;
	}

	// override me
	public Boolean coverForOtherAction() {
		return false;
	}

	// override me
	public void coverAction() {
	}

	// override me
	public Boolean enableHeadEdit() {
		return false;
	}

	public Boolean enableCoverEdit() {
		return false;
	}

	public int getDefaultHead() {
		return R.drawable.default_head;
	}

	// override me
	@Override
	public int getTopHeight() {
		return 0;
	}

	// override me
	@SuppressLint("ShowToast")
	@Override
	public void onItemClick(String itemStr) {
		// Every menu item needs a logged-in player. "发帖" passes this talk to NewDongtaiActivity
		// through the shared slot, as the post button does.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(this);
		} else {
			if (itemStr.equals("发帖")) {
				IntentData.getDefault().dataObject = detailTalk;
				Intent intent = new Intent(this, NewDongtaiActivity.class);
				intent.putExtra("type", NewDongtaiActivity.DONGTAI_TALK);
				startActivity(intent);
			} else if (itemStr.equals("分享")) {
				Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
