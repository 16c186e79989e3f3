/*
 * Shared base for the app's screens. onCreate registers with EventBus, sets a common layout with a
 * title bar and a content container, and adds whatever view the subclass returns from
 * getContentView. The title bar calls back into leftAction, rightAction, extraAction and
 * titleAction, which subclasses override. onDestroy unregisters from EventBus. The title and
 * loading helpers look their views up by id, so they work only after this onCreate has run.
 */
package cm.cheer.hula;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.common.TitleView;
import de.greenrobot.event.EventBus;

public class BaseActivity extends Activity implements TitleView.TitleButtonListener
{
	private ProgressDialog popWaitingDialog = null;		// 转圈 等待框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		
		setContentView(R.layout.activity_base);
		
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		// The title view calls this activity's action methods through this listener field.
		titleView.titleListener = this;
		
		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentView);
		// getContentView is called from inside onCreate, so a subclass's override runs before the
		// rest of that subclass's own onCreate body.
		contentView.addView(getContentView());
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	public LinearLayout getContentContainer()
	{
		return (LinearLayout) findViewById(R.id.contentView);
	}
	
	// 设置标题栏 left
	public void setTitleLeftButton(Drawable draw, String title)
	{
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeLeftButton(draw, title);
	}
	
	// 设置基本标题
	public void setTitle(String title)
	{
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeTitle(title);
	}
	
	// 设置title 响应
	public void enableTitleAction()
	{
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.enableTitleAction();
	}
	
	// 设置标题栏 right
	public void setTitleRightButton(Drawable draw, String title)
	{
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeRightButton(draw, title);
	}
	
	// 设置标题栏背景透明度
	public void setTitleBgAlpha(int alpha)
	{
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.changeTitleBgAlpha(alpha);
	}
	
	// loading view 转圈开始
	public void startLoading()
	{
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.startLoading();
	}
	
	// loading view 转圈停止
	public void stopLoading()
	{
		LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.stopLoading();
	}
	
	/* 设置 ContentView */
	public View getContentView()
	{
		return null;
	}

	/* 显示闪动的loading */
	public void showWaiting()
	{
		popWaitingDialog = HulaUtil.showPopWaiting(this);
	}
	
	/* 隐藏闪动的loading */
	public void hideWaiting()
	{
		// The null check lets hideWaiting be called when no dialog is showing, or twice in a row.
		if (popWaitingDialog != null)
		{
			popWaitingDialog.dismiss();
		}
		popWaitingDialog = null;
	}
	
	// left button
	public void leftAction()
	{
		finish();
	}
	
	public void rightAction()
	{
		
	}
	
	public void extraAction()
	{
		
	}
	
	public void titleAction()
	{
		
	}
	
	/**
	 * This empty handler gives every subclass an onEvent method, which the EventBus register call
	 * in onCreate requires.
	 */
	public void onEventMainThread(String message)
	{
		;
	}
}
