/*
 * Lets the user pick sports grouped by tag, either one sport that is returned at once or several
 * that are toggled and returned through the title's right button. Preselected sports arrive
 * through the shared IntentData holder, and the result goes back through the same holder, with the
 * intent extra "sport" carrying the single-select flag. Tag data comes from HouseInterface's
 * cached allTagSportAry; when it is missing, a load is requested and onEventMainThread later
 * builds the two lists. The tag list decides which sports the sport list shows. Searching replaces
 * the sport list with matches, and cancelling restores the current tag's sports.
 */
package cm.cheer.hula.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.SportTagInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectSportActivity extends BaseActivity implements SearchBarView.SearchBarListener
{
	/**
	 * True means tapping a sport returns it immediately; false means sports are toggled with
	 * checkboxes and returned together. Read from the "selectSportMode" extra.
	 */
	private boolean isSingleSelect = false;
	/**
	 * Working selection in multi-select mode; membership is matched by sportName as well as by
	 * equals, so a same-named sport is toggled off rather than added twice.
	 */
	private ArrayList<SportInfo> selectedSportAry = new ArrayList<SportInfo>();
	/**
	 * Stays null until showSportList runs with a non-empty array; searchFieldChanged returns early
	 * while it is null.
	 */
	private SportTagInfo[] sportTagAry = null;
	/**
	 * Tag whose sports are listed; TagAdapter greys this row, and cancelSearch restores its
	 * sports.
	 */
	private SportTagInfo curSelectTag = null;
	/**
	 * Search matches, cleared at the start of every search.
	 */
	private ArrayList<SportInfo> resultAry = new ArrayList<SportInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isSingleSelect = getIntent().getBooleanExtra("selectSportMode", false);
		ArrayList<SportInfo> preSelectAry = (ArrayList<SportInfo>)IntentData.getDefault().dataObject;
		// Cleared right after reading so the same object is not picked up again by a later screen.
		IntentData.getDefault().clear();
		if (preSelectAry != null && preSelectAry.size() > 0) {
			// ArrayList.clone is shallow, so toggling changes only this copy of the list and
			// leaves the caller's list alone.
			selectedSportAry = (ArrayList<SportInfo>) preSelectAry.clone();
		}
		
		setTitle("运动项目");
		
		SearchBarView searchBar = (SearchBarView)findViewById(R.id.searchBar);
		searchBar.setListener(this);
		
		LinearLayout sportContainerView = (LinearLayout)findViewById(R.id.sportContainerView);
		// The selected-names strip is used only in multi-select mode and starts visible only when
		// something was preselected.
		if (!isSingleSelect) {
			
			setTitleRightButton(null, "确定");
			
			if (selectedSportAry.size() == 0) {
				sportContainerView.setVisibility(View.GONE);
			} else {
				showSelectSports();
			}
		} else {
			sportContainerView.setVisibility(View.GONE);
		}
		
		SportTagInfo[] tempAry = HouseInterface.getDefault_2().allTagSportAry;
		// No cached tags yet: show loading and wait for onEventMainThread to build the lists.
		if (tempAry == null) {
			startLoading();
			
			HouseInterface.getDefault_2().GetAllTagSports();
		} else {
			showSportList();
		}
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_select_sport, getContentContainer(), false);
		return view;
	}
	
	private void showSelectSports() {
		
		TextView sportNameView = (TextView)findViewById(R.id.sportNameView);
		
		// Joins names with "、", e.g. selected A and B give "A、B"; an empty selection gives empty
		// text.
		String names = "";
		for (int i = 0; i < selectedSportAry.size(); i++) {
			SportInfo sport = selectedSportAry.get(i);
			if (i > 0) names += "、";
			names += sport.sportName;
		}
		sportNameView.setText(names);
	}
	
	private void showSportList() {
		
		// Loading is stopped before the empty check so the spinner also ends when no tags come
		// back.
		stopLoading();
		
		SportTagInfo[] tempAry = HouseInterface.getDefault_2().allTagSportAry;
		// With no tags, no adapters are set and sportTagAry and curSelectTag stay null.
		if (tempAry.length == 0) return;
		
		sportTagAry = tempAry;
		
		ListView tagList = (ListView)findViewById(R.id.tagListView);
		TagAdapter tAdapter = new TagAdapter(this, 0);
		tAdapter.addAll(sportTagAry);
		tagList.setAdapter(tAdapter);
		
		// The first tag starts as the current tag, and its sports fill the sport list.
		SportTagInfo firstTag = sportTagAry[0];
		curSelectTag = firstTag;
		
		ListView sportList = (ListView)findViewById(R.id.sportListView);
		SportAdapter adapter = new SportAdapter(this, 0);
		adapter.addAll(firstTag.sportAry);
		sportList.setAdapter(adapter);
	}
	
	/**
	 * Main-thread event handler for the tag load; the argument is ignored and the cached array is
	 * read instead.
	 */
	public void onEventMainThread(SportTagInfo[] tagAry) {
		
		showSportList();
	}
	
	private boolean sportIsSelected(SportInfo sport) {
		// equals is tried first, then a name match, so a preselected object that is a different
		// instance but has the same name still shows as checked.
		if (selectedSportAry.contains(sport)) return true;
		
		for (SportInfo selectSport : selectedSportAry) {
			if (selectSport.sportName.equals(sport.sportName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void rightAction() {
		
		Intent intent = new Intent();
		intent.putExtra("sport", isSingleSelect);
		IntentData.getDefault().dataObject = selectedSportAry;
		SelectSportActivity.this.setResult(Activity.RESULT_OK, intent);
		SelectSportActivity.this.finish();
	}
	
	private class TagAdapter extends ArrayAdapter<SportTagInfo> {

		public TagAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_sport, parent, false);
			
			SportTagInfo tagInfo = getItem(position);
			
			// Identity check against curSelectTag; TagItemClick calls notifyDataSetChanged so
			// every row is recoloured after a switch.
			if (tagInfo == curSelectTag) {
				convertView.setBackgroundColor(getResources().getColor(R.color.gray));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.clear));
			}
			
			ImageView logoView = (ImageView) convertView
					.findViewById(R.id.imageview);
			DisplayImageOptions	options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(tagInfo.tagLogo, logoView, options);
			
			TextView textView = (TextView) convertView.findViewById(R.id.nameview);
			textView.setText(tagInfo.tagName);

			// A new listener is made on each bind because recycled rows are rebound to different
			// tags.
			TagItemClick tiClick = new TagItemClick(tagInfo);
			convertView.setOnClickListener(tiClick);
			
			return convertView;
		}
	}
	
	private class SportAdapter extends ArrayAdapter<SportInfo> {

		public SportAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_sport, parent, false);
			
			SportInfo sport = getItem(position);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			
			TextView textView = (TextView) convertView.findViewById(R.id.nameview);
			textView.setText(sport.sportName);
			
			// Single-select rows hide the checkbox image entirely.
			if (isSingleSelect) {
				imageView.setVisibility(View.GONE);
			} else {
				if (sportIsSelected(sport)) {
					imageView.setImageResource(R.drawable.checkbox_select);
					textView.setTextColor(getResources().getColor(R.color.greenlight));
				} else {
					imageView.setImageResource(R.drawable.checkbox_unselect);
					textView.setTextColor(getResources().getColor(R.color.normal_text));
				}
			}
			
			ImageView arrow = (ImageView)convertView.findViewById(R.id.morearrow);
			arrow.setVisibility(View.GONE);

			SportItemClick siClick = new SportItemClick(sport);
			convertView.setOnClickListener(siClick);
			
			return convertView;
		}
	}
	
	private class TagItemClick implements View.OnClickListener {

		private SportTagInfo tagInfo = null;
			
		public TagItemClick(SportTagInfo tag)
		{
			tagInfo = tag;
		}

		@Override
		public void onClick(View view) {
			
			// Switches the current tag, redraws the tag highlights, then refills the sport list
			// with that tag's sports.
			curSelectTag = tagInfo;
			
			ListView tagList = (ListView)findViewById(R.id.tagListView);
			TagAdapter tadapter = (TagAdapter)tagList.getAdapter();
			tadapter.notifyDataSetChanged();
			
			ListView sportList = (ListView)findViewById(R.id.sportListView);
			SportAdapter sAdapter = (SportAdapter)sportList.getAdapter();
			
			sAdapter.clear();
			sAdapter.addAll(tagInfo.sportAry);
			sAdapter.notifyDataSetChanged();
		}
	}
		
	private class SportItemClick implements View.OnClickListener {
		
		private SportInfo selectSport = null;
		
		public SportItemClick(SportInfo sport)
		{
			selectSport = sport;
		}

		@Override
		public void onClick(View view) {
			
			// Single-select returns the one SportInfo object, not a list, in IntentData.
			if (isSingleSelect) {
				Intent intent = new Intent();
				intent.putExtra("sport", isSingleSelect);
				IntentData.getDefault().dataObject = selectSport;
				SelectSportActivity.this.setResult(Activity.RESULT_OK, intent);
				SelectSportActivity.this.finish();
				
			} else {
				// Toggles by name. The loop breaks right after remove, which also avoids the
				// ConcurrentModificationException that continuing a for-each after removal would
				// raise.
				boolean repeat = false;
				for (SportInfo sportInfo : selectedSportAry) {
					if (sportInfo.sportName.equals(selectSport.sportName)) {
						repeat = true;
						selectedSportAry.remove(sportInfo);
						break;
					}
				}
				if (!repeat) {
					selectedSportAry.add(selectSport);
				}
				
				ListView sportList = (ListView)findViewById(R.id.sportListView);
				SportAdapter sAdapter = (SportAdapter)sportList.getAdapter();
				sAdapter.notifyDataSetChanged();
				
				LinearLayout sportContainerView = (LinearLayout)findViewById(R.id.sportContainerView);
				// Hides the strip once the last sport is deselected and shows it again on the next
				// pick.
				if (selectedSportAry.size() == 0) {
					sportContainerView.setVisibility(View.GONE);
				} else {
					sportContainerView.setVisibility(View.VISIBLE);
				}
				
				showSelectSports();
			}
		}
	}

	@Override
	public void searchFieldChanged(String text) {
		
		resultAry.clear();
		
		if (sportTagAry == null) return;
		
		// Starts at index 1, so sports under the first tag are not searched. A sport listed under
		// several later tags is added once per tag.
		for (int i = 1; i < sportTagAry.length; i++) {
			SportTagInfo tagInfo = sportTagAry[i];
			
			for (SportInfo sportInfo : tagInfo.sportAry) {
				// Substring match on the name or on its pinyin form; an empty text matches every
				// sport searched.
				if (sportInfo.sportName.contains(text) || HulaUtil.getPinYin(sportInfo.sportName).contains(text)) {
					resultAry.add(sportInfo);
				}
			}
		}
		
		ListView tagList = (ListView)findViewById(R.id.tagListView);
		// The tag list is hidden while results are shown; cancelSearch shows it again.
		tagList.setVisibility(View.GONE);
		
		ListView sportList = (ListView)findViewById(R.id.sportListView);
		SportAdapter sAdapter = (SportAdapter)sportList.getAdapter();
		
		sAdapter.clear();
		sAdapter.addAll(resultAry);
		sAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void cancelSearch() {
	
		ListView tagList = (ListView)findViewById(R.id.tagListView);
		tagList.setVisibility(View.VISIBLE);
		
		ListView sportList = (ListView)findViewById(R.id.sportListView);
		SportAdapter sAdapter = (SportAdapter)sportList.getAdapter();
		
		sAdapter.clear();
		// Restores the tag that was current before the search.
		sAdapter.addAll(curSelectTag.sportAry);
		sAdapter.notifyDataSetChanged();
	}
}
