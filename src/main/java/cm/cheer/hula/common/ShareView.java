/*
 * Shows a full-screen share sheet dialog anchored to the bottom, and sends the given object as a
 * web page link to WeChat (chat or timeline), QQ Zone or Weibo. The static share method builds a
 * ShareView and calls showShare, which shows the dialog and installs the layout that the
 * constructor already wired and started animating in. A click anywhere on the sheet starts the
 * out-animations and dismisses the dialog when the slide ends. A click on a platform button also
 * turns the share object into a link, title, description and picture and hands them to that
 * platform's SDK at once. The closing flag makes the first click the only one acted on.
 */
package cm.cheer.hula.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.server.APPInfo;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareView extends Dialog implements View.OnClickListener
{
	private View contentView = null;
	private Activity ownerActivity = null;
	/**
	 * Only HouseInfo, EventInfo, APPInfo and DongtaiInfo produce a share; for any other type the
	 * address stays null and a platform click sends nothing.
	 */
	private Object shareObject = null;
	private boolean closing = false;	// out-animation running; later clicks are ignored
	
	/**
	 * Reports the QQ Zone share outcome as a long toast on the owner activity.
	 */
	private class QQZoneUIListener implements IUiListener {

		@Override
		public void onCancel() {
			Toast.makeText(ownerActivity, "分享取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(ownerActivity, "分享成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(ownerActivity, "分享失败", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("InflateParams")
	public ShareView(Context context, Object shareObject)
	{
		// Full-screen light theme without a title bar; the constructor then pins the window to the
		// bottom and makes its background transparent.
		super(context, android.R.style.Theme_Light_NoTitleBar);
		
		// ownerActivity stays null for a non-Activity context, yet the toasts, logo decoding and
		// every SDK call go through it, so callers pass an Activity.
		if (context instanceof Activity)
		{
			ownerActivity = (Activity) context;
		}
		
		this.shareObject = shareObject;
		
		// Hides the soft keyboard before the sheet appears, using whichever view holds focus in
		// the activity; with no focused view the keyboard is left alone.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            View focusView = ((Activity) context).getCurrentFocus();
            
            if (focusView != null)
            {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        
		// Inflated without a parent; it becomes the window content only in showShare, and the
		// in-animations started below begin when it is first drawn.
		this.contentView = LayoutInflater.from(context).inflate(R.layout.share_view, null);
		
		RelativeLayout bgView = (RelativeLayout) this.contentView.findViewById(R.id.shareBg);
		// Taps on the backdrop outside the button panel close the sheet just like Cancel.
		bgView.setOnClickListener(this);
		bgView.startAnimation(this.createAlphaInAnimation());
		
		LinearLayout containerView = (LinearLayout) this.contentView.findViewById(R.id.container);
		containerView.startAnimation(this.createTranslationInAnimation());
		
		Button cancelBtn = (Button) this.contentView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		
		Button wechatFriend = (Button) this.contentView.findViewById(R.id.wechat_friend);
		wechatFriend.setOnClickListener(this);
		
		Button wechatTimeline = (Button) this.contentView.findViewById(R.id.wechat_timeline);
		wechatTimeline.setOnClickListener(this);
		
		Button qqBtn = (Button) this.contentView.findViewById(R.id.qqzone);
		qqBtn.setOnClickListener(this);
		
		Button sinaBtn = (Button) this.contentView.findViewById(R.id.sina);
		sinaBtn.setOnClickListener(this);
		
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		// A fully transparent window background, so only the layout's own backdrop shows behind
		// the panel.
		Drawable drawable = new ColorDrawable();
		drawable.setAlpha(0);
		
		this.getWindow().setBackgroundDrawable(drawable);
	}
	
	/**
	 * Slides the panel up from one full panel height below its place (Y from 1 to 0, relative to
	 * itself) over 300 ms.
	 */
	private Animation createTranslationInAnimation()
	{
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
	            0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	    an.setDuration(300);
	    return an;
	}
	
	private Animation createAlphaInAnimation()
	{
		AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
		an.setDuration(300);
		return an;
	}
	
	/**
	 * Reverse slide, Y from 0 to 1 of its own height; fillAfter keeps the panel off-screen between
	 * the end of the animation and the dismiss its listener triggers.
	 */
	private Animation createTranslationOutAnimation()
	{
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
	            0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
	            0, Animation.RELATIVE_TO_SELF, 1);
	    an.setDuration(300);
	    an.setFillAfter(true);
	    return an;
	}
	
	/**
	 * Fades the backdrop out with fillAfter, so it does not jump back to full opacity before the
	 * dialog closes.
	 */
	private Animation createAlphaOutAnimation()
	{
		AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
		an.setDuration(300);
		an.setFillAfter(true);
	    return an;
	}
	
	/**
	 * Shows the dialog first and then sets the prepared view as the window content; each ShareView
	 * serves a single show, since closing is never reset.
	 */
	public void showShare()
	{
		this.show();
		this.getWindow().setContentView(this.contentView);
	}

	@Override
	public void onClick(View v)
	{
		// The flag is set on the first click and never cleared, so taps during the 300 ms
		// out-animation cannot send a second share or dismiss twice.
		if (closing)
		{
			return;
		}
		closing = true;
		RelativeLayout bgView = (RelativeLayout) this.contentView.findViewById(R.id.shareBg);
		LinearLayout containerView = (LinearLayout) this.contentView.findViewById(R.id.container);
		
		bgView.startAnimation(this.createAlphaOutAnimation());
		Animation outAnimation = this.createTranslationOutAnimation();
		outAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Dismissal waits for the panel slide to end; the backdrop fade has the same
				// duration.
				ShareView.this.dismiss();
			}
		});
		containerView.startAnimation(outAnimation);
		
		// Every click dismisses the sheet once its out-animation ends, share buttons included.
		// The share itself is sent right away.
		
		if (v.getId() != R.id.cancelBtn && v.getId() != R.id.shareBg)
		{
			// Each known share type fills these four values; picUrl stays null when the object has
			// no non-empty logo, and the app logo is then the thumbnail.
			String shareAddress = null;
			String title = null, desc = null, picUrl = null;
			if (this.shareObject instanceof HouseInfo)
			{
				HouseInfo house = (HouseInfo) this.shareObject;
				shareAddress = "http://m.sportshare.example/Property/shareinfo/" + house.houseId;
				title = house.houseName;
				desc = house.houseDesc;
				
				if (house.logoUrl != null && house.logoUrl.length() > 0)
				{
					picUrl = house.logoUrl;
				}
			}
			else if (this.shareObject instanceof EventInfo)
			{
				EventInfo event = (EventInfo) this.shareObject;
				shareAddress = "http://m.sportshare.example/Evt/shareinfo/" + event.eventId;
				title = event.name;
				desc = event.desc;
				
				if (event.logoUrl != null && event.logoUrl.length() > 0)
				{
					picUrl = event.logoUrl;
				}
			}
			else if (this.shareObject instanceof APPInfo)
			{
				APPInfo appShare = (APPInfo) this.shareObject;
				shareAddress = appShare.shareAddress;
				title = appShare.title;
				desc = appShare.desc;
				picUrl = appShare.picUrl;
			}
			else if (this.shareObject instanceof DongtaiInfo)
			{
				DongtaiInfo dongtai = (DongtaiInfo)this.shareObject;
				shareAddress = "http://m.sportshare.example/Post/shareinfo/" + dongtai.dongTaiId;
				// Dongtai titles start from the poster's name. Property and team posts replace it
				// with the house or team name, and event posts append the event name. Only the
				// remaining types add the poster's head picture, the companions, the place and the
				// sport.
				title = dongtai.player.propName();
				
				if (dongtai.type != null && dongtai.type.equals("PropertyPost"))
				{
					title = ((DongtaiContent)dongtai.content).house.houseName;
				}
				else if (dongtai.type != null && dongtai.type.equals("TeamPost"))
				{
					title = ((DongtaiContent)dongtai.content).team.teamName;
				}
				else if (dongtai.type != null && dongtai.type.equals("EvtPost"))
				{
					title += " 发自 " + ((DongtaiContent)dongtai.content).event.name;
				}
				else
				{
					if (dongtai.player.headUrl != null && dongtai.player.headUrl.length() > 0)
					{
						picUrl = dongtai.player.headUrl;
					}
					
					// Names at most two companions. With [A] the title gains 和A一起, and with [A, B]
					// it gains 和A、B一起. With [A, B, C] the loop stops after B and puts 等3人 before
					// 一起, giving P和A、B等3人一起. An empty list adds nothing, not even 一起.
					if (dongtai.togetherAry != null)
					{
						for (int i = 0; i < dongtai.togetherAry.size(); i++)
						{
							PlayerInfo player = dongtai.togetherAry.get(i);
							if (i == 0)
							{
								title += "和";
							}
							else
							{
								title += "、";
							}
							
							title += player.propName();
							
							if (i == dongtai.togetherAry.size()-1 || i >= 1)
							{
								if (dongtai.togetherAry.size() > 2)
								{
									title += "等" + dongtai.togetherAry.size() + "人";
								}
								
								title += "一起";
								break;
							}
						}
					}
					
					// Place and sport follow the companions, so poster P with [A], house Gym and
					// sport Tennis yields P和A一起在Gym玩Tennis.
					if (dongtai.playHouse != null && dongtai.playHouse.houseName.length() > 0)
					{
						title += "在" + dongtai.playHouse.houseName;
					}
					
					if (dongtai.playSport != null && dongtai.playSport.sportName.length() > 0)
					{
						title += "玩" + dongtai.playSport.sportName;
					}
				}
				
				// Every Dongtai share carries the same fixed description.
				desc = "动态分享";
			}
			
			// Nothing is sent when the object type is unknown or an APPInfo has no address; the
			// sheet still closes.
			if (shareAddress != null)
			{
				// The app logo is the default thumbnail. For WeChat and Weibo a non-null picUrl is
				// downloaded synchronously by the image loader and replaces the logo only if a
				// bitmap comes back.
				Bitmap imageBitmap = BitmapFactory.decodeResource(this.ownerActivity.getResources(), R.drawable.logo);
				if (picUrl != null && v.getId() != R.id.qqzone)
				{
					//下载图片
					Bitmap picBitmap = ImageLoader.getInstance().loadImageSync(picUrl);
					imageBitmap = picBitmap != null ? picBitmap : imageBitmap;
				}
				
				if (v.getId() == R.id.wechat_friend || v.getId() == R.id.wechat_timeline)
				{
					IWXAPI wxapi = WXAPIFactory.createWXAPI(this.ownerActivity, "YOUR_WECHAT_APP_ID");
					wxapi.registerApp("YOUR_WECHAT_APP_ID");
					
					WXWebpageObject webpage = new WXWebpageObject();  
					webpage.webpageUrl = shareAddress;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = desc;
					msg.setThumbImage(imageBitmap);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time serves as the transaction id; the scene is chat for the
					// friend button and the timeline for the other WeChat button.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = v.getId() == R.id.wechat_friend? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				}
				else if (v.getId() == R.id.qqzone)
				{
					// QQ Zone takes the picture as a list of URLs rather than a bitmap, which is
					// why no download happens for this button; without a picUrl the list is left
					// out.
					final Bundle params = new Bundle();
				    params.putInt("req_type", 1);
				    params.putString("title", title);
				    params.putString("summary", desc);
				    params.putString("targetUrl", shareAddress);
				    
				    if (picUrl != null)
				    {
				    	ArrayList<String> list = new ArrayList<String>();
					    list.add(picUrl);
					    params.putStringArrayList("imageUrl", list);
				    }
				    
					params.putInt("cflag", 1);
					Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.ownerActivity);
		            mTencent.shareToQzone(this.ownerActivity, params, new QQZoneUIListener());
				}
				else if (v.getId() == R.id.sina)
				{
					// The Weibo app is registered on each share before sending; identify and
					// transaction both use the current time in milliseconds.
					IWeiboShareAPI weiboApi = WeiboShareSDK.createWeiboAPI(this.ownerActivity, "YOUR_WEIBO_APP_KEY");
					
					weiboApi.registerApp();
					
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		        	
		        	WebpageObject mediaObject = new WebpageObject();
		        	mediaObject.identify = (System.currentTimeMillis() + "");
		        	mediaObject.title = title;
		        	mediaObject.description = desc;
		        	mediaObject.setThumbImage(imageBitmap);
		        	mediaObject.actionUrl = shareAddress;
		        	weiboMessage.mediaObject = mediaObject;
				        
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					
					weiboApi.sendRequest(this.ownerActivity, request);
				}
			}
		}
	}

	/**
	 * Builds a new sheet for each call and shows it.
	 */
	public static void share(Context context, Object shareInfo)
	{
		(new ShareView(context, shareInfo)).showShare();
	}
}
