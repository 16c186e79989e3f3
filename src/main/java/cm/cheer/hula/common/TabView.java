/*
 * Draws a row of equal-width text tabs and switches fragments in a container view when a tab is
 * tapped. Tab titles come from a layout attribute through addTabItems and can be renamed with
 * updateTabItems. setContainerActivity and setTabPressedListener must be called before taps have
 * any effect. A tap asks the listener for the fragment at that index, hides every fragment this
 * view has added, adds the new one once to tab_content and shows it, then highlights the tapped
 * tab. showExtraFragment puts a fragment not tied to any tab into the same container, replacing
 * the previous extra one.
 */
package cm.cheer.hula.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;

import java.util.ArrayList;

public class TabView extends LinearLayout {
	public interface TabPressedListener {
		public Fragment fragmentAtTabIndex(int index);
	}
	
	/**
	 * Tab item ids are the index plus this base, so index 0 is id 2000; lookups walk upward from
	 * it until an id is missing.
	 */
	private static final int tabBtnTag = 2000;
	/**
	 * Every tab's title view shares this one id and is found by searching inside its own tab item.
	 */
	private static final int tabTextTag = 3000;
	
	private TabPressedListener tabListener = null;
	private FragmentActivity containerActivity = null;
	/**
	 * Fragments already added to the container; each is added once and hidden on every switch.
	 */
	private ArrayList<Fragment> fragmentAry = null;
	private Fragment extraFragment = null;
	/**
	 * The fragment last shown, tab or extra; null after a tab whose listener returned null.
	 */
	private Fragment showedFragment = null;
	
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.tabview, this);
		
		fragmentAry = new ArrayList<Fragment>();
		
		TypedArray typeAry = context.obtainStyledAttributes(attrs, R.styleable.TabView);
		// Titles come from the first TabView styleable attribute; addTabItems reads its length, so
		// the layout must set it.
		CharSequence[] textAry = typeAry.getTextArray(0);
		
		addTabItems(textAry);
		
		typeAry.recycle();
	}
	
	public int getTabTitleHeight() {
		int titleHeight = this.getResources().getDimensionPixelSize(R.dimen.tab_title_height);
		return titleHeight;
	}
	
	public Fragment getCurrentDisplayFragment() {
		return showedFragment;
	}
	
	public void addTabItems(CharSequence[] textAry)
	{
		OnClickListener onButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabBtnPressed(v.getId());
			}
		};

		LinearLayout tabContainer = (LinearLayout)this.findViewById(R.id.tab_btn_container);
		tabContainer.removeAllViews();
		for (int i = 0; i < textAry.length; i++)
		{
			// Zero width with weight 1 gives each tab an equal share. With three tabs or fewer the
			// outer ones get a 60 dp inset, and a single tab gets only the left one because i == 0
			// is checked first.
			LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			if (textAry.length <= 3)
			{
				if (i == 0)
				{
					param.leftMargin = HulaUtil.dip2px(this.getContext(), 60);
				}
				else if (i == textAry.length-1)
				{
					param.rightMargin = HulaUtil.dip2px(this.getContext(), 60);
				}
			}
			LinearLayout tabItemView = new LinearLayout(this.getContext());
			tabItemView.setOrientation(LinearLayout.HORIZONTAL);
			tabItemView.setGravity(Gravity.CENTER);
			tabItemView.setLayoutParams(param);
			tabItemView.setOnClickListener(onButtonListener);
			tabItemView.setId(i+tabBtnTag);
			
			tabContainer.addView(tabItemView);
			
			LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
					HulaUtil.dip2px(this.getContext(), 26));
			textParam.gravity = Gravity.CENTER;
			
			TextView tabText = new TextView(this.getContext());
			tabText.setLayoutParams(textParam);
			tabText.setText(textAry[i]);
			tabText.setGravity(Gravity.CENTER);
			tabText.setBackgroundColor(this.getResources().getColor(R.color.clear));
			tabText.setTextColor(this.getResources().getColor(R.color.extra_text));
			tabText.setTextSize(12);
			tabText.setId(tabTextTag);
			tabText.setPadding(20, 0, 20, 0);
			
			tabItemView.addView(tabText);
		}
	}

	/**
	 * Renames tabs in order from index 0; titles beyond the existing tabs are ignored, and tabs
	 * past the last title keep their text.
	 */
	public void updateTabItems(CharSequence[] itemAry) {
		int btnId = tabBtnTag;
		LinearLayout tabContainer = (LinearLayout)this.findViewById(R.id.tab_btn_container);
		for (CharSequence itemStr : itemAry) {
			LinearLayout button = (LinearLayout)tabContainer.findViewById(btnId);
			if (button == null) {
				break;
			}
			
			btnId++;
			TextView tabText = (TextView)button.findViewById(tabTextTag);
			tabText.setText(itemStr);
		}
	}
	
	/**
	 * Hides every added fragment and returns all tab titles to the unselected colours, so the
	 * caller only has to show and highlight one.
	 */
	private void restoreTabStatus(FragmentTransaction ft)
	{
		for (Fragment fragment : this.fragmentAry)
		{
			ft.hide(fragment);
		}
		
		int btnId = tabBtnTag;
		LinearLayout tabContainer = (LinearLayout)this.findViewById(R.id.tab_btn_container);
		while (true)
		{
			LinearLayout button = (LinearLayout)tabContainer.findViewById(btnId);
			if (button == null)
			{
				break;
			}
			
			btnId++;
			TextView tabText = (TextView)button.findViewById(tabTextTag);
			tabText.setTextColor(this.getResources().getColor(R.color.extra_text));
			tabText.setBackgroundColor(this.getResources().getColor(R.color.clear));
		}
	}
	
	@SuppressLint("NewApi")
	private void tabBtnPressed(int btnId)
	{
		if (this.containerActivity == null || this.tabListener == null)
		{
			Log.e("TabView", "activity or tabListener is null");
			return;
		}
		
		FragmentTransaction ft;
		
		// The index is recovered from the id, e.g. id 2001 gives index 1; tapping the tab whose
		// fragment is already shown does nothing.
		Fragment tabFragment = this.tabListener.fragmentAtTabIndex(btnId-tabBtnTag);
		if (tabFragment == this.showedFragment)
		{
			return;
		}
		
		ft = this.containerActivity.getSupportFragmentManager().beginTransaction();
		
		this.restoreTabStatus(ft);
		
		if (tabFragment != null)
		{
			if (!this.fragmentAry.contains(tabFragment))
			{
				this.fragmentAry.add(tabFragment);
				ft.add(R.id.tab_content, tabFragment);
			}
			
			ft.show(tabFragment);
			showedFragment = tabFragment;
		}
		// showedFragment becomes null when the listener returns null, leaving everything in the
		// container hidden.
		showedFragment = tabFragment;
		// Commits even after the activity state is saved, so the change can be lost on restore
		// instead of throwing.
		ft.commitAllowingStateLoss();
		
		// The tapped tab is highlighted even when it had no fragment.
		LinearLayout tabContainer = (LinearLayout) this.findViewById(R.id.tab_btn_container);
		LinearLayout tabBtn = (LinearLayout) tabContainer.findViewById(btnId);
		TextView tabText = (TextView) tabBtn.findViewById(tabTextTag);
		tabText.setTextColor(this.getResources().getColor(R.color.greenlight));
		tabText.setBackground(this.getResources().getDrawable(R.drawable.tab_select_bg));
	}
	
	/**
	 * Needs setContainerActivity first. The previous extra fragment is removed rather than hidden,
	 * and the new one joins fragmentAry so the next tab tap hides it.
	 */
	public void showExtraFragment(Fragment fragment)
	{
		FragmentTransaction ft = this.containerActivity.getSupportFragmentManager().beginTransaction();
		
		if (this.showedFragment != null && this.showedFragment != this.extraFragment)
		{
			ft.hide(this.showedFragment);
		}
		
		if (this.extraFragment != null)
		{
			this.fragmentAry.remove(this.extraFragment);
			ft.remove(this.extraFragment);
		}
		
		this.extraFragment = fragment;
		this.fragmentAry.add(this.extraFragment);
		ft.add(R.id.tab_content, this.extraFragment);
		ft.show(this.extraFragment);
		this.showedFragment = this.extraFragment;
		ft.commitAllowingStateLoss();
	}
	
	public void setTabPressedListener(TabPressedListener listener)
	{
		this.tabListener = listener;
	}
	
	public void setContainerActivity(FragmentActivity activity)
	{
		this.containerActivity = activity;
	}
	
	/**
	 * Indexes without a tab item are ignored; otherwise this acts as a tap, including the no-op
	 * when that fragment is already shown.
	 */
	public void selectTabIndex(int tabIndex)
	{
		LinearLayout tabContainer = (LinearLayout) this.findViewById(R.id.tab_btn_container);
		LinearLayout tabBtn = (LinearLayout) tabContainer.findViewById(tabIndex+tabBtnTag);
		if (tabBtn != null)
		{
			this.tabBtnPressed(tabIndex+tabBtnTag);
		}
	}
}
