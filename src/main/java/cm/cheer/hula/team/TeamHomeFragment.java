/*
 * Shows one team's details as a sectioned, read-only list. initListItems turns detailTeam into
 * sections on a SectionListAdapter: InfoAdapter for text rows, AdAdapter for the sponsor and
 * MemberAdapter for members, and it leaves out any section with no data. The click listener
 * dispatches on the object a section returns from getItem, so only venue and member rows open
 * another screen. refresh swaps in a team and rebuilds every section on the existing adapter.
 */
package cm.cheer.hula.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.AdvertiseInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayArchievement;
import cm.cheer.hula.server.PlayerContactInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.TeamInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Home tab of TeamDetailActivity (like player/PlayerHomeFragment): the team's info read-only, in
 * the sections EditTeamActivity edits, plus its venues and members. A venue row opens
 * HouseDetailActivity, a member row PlayerDetailActivity.
 */
public class TeamHomeFragment extends Fragment {

	/**
	 * initListItems reads this on every build, so it must not be null once the view is created;
	 * refresh replaces it.
	 */
	private TeamInfo detailTeam = null;
	/**
	 * Null until onViewCreated; refresh checks it and, while it is null, only stores the team.
	 */
	private ListView infoListView = null;

	public TeamHomeFragment(TeamInfo team) {
		this.detailTeam = team;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_team_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SectionListAdapter listAdapter = new SectionListAdapter(getActivity());
		// The sections are filled before the adapter is attached, so the first layout already has
		// every row.
		initListItems(listAdapter);

		infoListView = (ListView) view.findViewById(R.id.teamInfoListView);
		infoListView.setAdapter(listAdapter);
		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The section's getItem decides the type here. InfoAdapter gives a row's data
				// object when it has one (the HouseInfo of a venue row) and the ItemInfo
				// otherwise, and MemberAdapter gives the PlayerInfo. Plain info rows match neither
				// branch, so a tap on them does nothing.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof HouseInfo) {
					Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
					intent.putExtra("id", ((HouseInfo) item).houseId);
					startActivity(intent);
				} else if (item instanceof PlayerInfo) {
					Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
					intent.putExtra("id", ((PlayerInfo) item).playerId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Returns null before the view has been created.
	 */
	public ListView getListView() {
		return infoListView;
	}

	/**
	 * Redraws the sections from team (the same object after an edit, or a freshly loaded one).
	 */
	public void refresh(TeamInfo team) {
		detailTeam = team;
		// With no view yet, the new team is kept and onViewCreated builds from it.
		if (infoListView == null) {
			return;
		}
		SectionListAdapter listAdapter = (SectionListAdapter) infoListView.getAdapter();
		// initListItems only appends, so the old sections go first.
		listAdapter.removeAllSection();
		initListItems(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Setting the same adapter again makes the ListView drop its recycled rows and lay out all
		// rows anew.
		infoListView.setAdapter(listAdapter);
	}

	@SuppressLint("SimpleDateFormat")
	private void initListItems(SectionListAdapter adapter) {
		// 基本信息
		InfoAdapter section1 = new InfoAdapter();
		// A null or empty value leaves its row out, here and in the checks below.
		if (detailTeam.sportName != null && detailTeam.sportName.length() > 0) {
			section1.addItem(new ItemInfo("主打项目", detailTeam.sportName));
		}
		if (detailTeam.createTime != null) {
			// The pattern gives a four-digit year and a two-digit month and day, each followed by
			// its Chinese unit character.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
			section1.addItem(new ItemInfo("成立时间", fmt.format(detailTeam.createTime)));
		}
		if (detailTeam.city != null && detailTeam.city.length() > 0) {
			section1.addItem(new ItemInfo("所在城市", detailTeam.city));
		}
		if (detailTeam.ownerName != null && detailTeam.ownerName.length() > 0) {
			section1.addItem(new ItemInfo("创始人", detailTeam.ownerName));
		}
		// Always shown, even at zero; a count of 12 reads "12位".
		section1.addItem(new ItemInfo("成员", detailTeam.memberCount + "位"));
		// This section is added unconditionally, so the list always has at least the member-count
		// row.
		adapter.addSection("基本信息", section1);

		// 团队简介
		if (detailTeam.desc != null && detailTeam.desc.length() > 0) {
			InfoAdapter section2 = new InfoAdapter();
			// A null right text makes InfoAdapter.getView give the description the full row width.
			section2.addItem(new ItemInfo(detailTeam.desc, null));
			adapter.addSection("团队简介", section2);
		}

		// 赞助商: the first ad, as EditTeamActivity edits it
		if (detailTeam.adAry != null && detailTeam.adAry.size() > 0) {
			// Only the first ad is shown, and any others in adAry are not.
			adapter.addSection("赞助商", new AdAdapter(detailTeam.adAry.get(0)));
		}

		// 团队成就
		if (detailTeam.archieveAry != null && detailTeam.archieveAry.size() > 0) {
			InfoAdapter section3 = new InfoAdapter();
			for (PlayArchievement obj : detailTeam.archieveAry) {
				// The score wins over the rank, as on the player home page.
				String rightStr = null;
				if (obj.scoreInfo != null && obj.scoreInfo.length() > 0) {
					rightStr = obj.scoreInfo;
				} else if (obj.rank != null && obj.rank.length() > 0) {
					rightStr = obj.rank;
				}
				section3.addItem(new ItemInfo(obj.name, rightStr));
			}
			adapter.addSection("团队成就", section3);
		}

		// 联系方式
		if (detailTeam.contactAry != null && detailTeam.contactAry.size() > 0) {
			InfoAdapter section4 = new InfoAdapter();
			for (PlayerContactInfo obj : detailTeam.contactAry) {
				section4.addItem(new ItemInfo(obj.name, obj.content));
			}
			adapter.addSection("联系方式", section4);
		}

		// 活动场地 (主场 first)
		if (detailTeam.placeAry != null && detailTeam.placeAry.size() > 0) {
			InfoAdapter section5 = new InfoAdapter();
			for (HouseInfo house : detailTeam.placeAry) {
				// Two passes put home venues first while each group keeps its order in placeAry;
				// for [A, B home, C] the rows are B, A, C. Each row carries its HouseInfo, so a
				// tap opens that venue.
				if (house.isHomePlace) section5.addItem(new ItemInfo("主场", house.houseName, house));
			}
			for (HouseInfo house : detailTeam.placeAry) {
				if (!house.isHomePlace) section5.addItem(new ItemInfo("活动场地", house.houseName, house));
			}
			adapter.addSection("活动场地", section5);
		}

		// 团队成员
		if (detailTeam.memberAry != null && detailTeam.memberAry.size() > 0) {
			// MemberAdapter holds this same list, not a copy; the size check above keeps its
			// getCount from reading null.
			adapter.addSection("团队成员", new MemberAdapter(detailTeam.memberAry));
		}
	}

	/**
	 * Loads url into view, with defaultRes while loading, on failure and when there is no url.
	 */
	private void showImage(ImageView view, String url, int defaultRes) {
		// A null or empty url skips the loader and sets the default image directly.
		if (url != null && url.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(url, view, options);
		} else {
			view.setImageResource(defaultRes);
		}
	}

	/**
	 * One row: a left label and a right value; data is the object a tap opens, if any.
	 */
	private class ItemInfo {
		public String mLeftText = null;
		public String mRightText = null;
		/**
		 * Set only for venue rows; InfoAdapter.getItem returns it in place of the ItemInfo.
		 */
		public Object data = null;

		public ItemInfo(String left, String right) {
			mLeftText = left;
			mRightText = right;
		}

		public ItemInfo(String left, String right, Object obj) {
			this(left, right);
			data = obj;
		}
	}

	private class InfoAdapter extends SectionAdapter {
		private ArrayList<ItemInfo> itemAry = new ArrayList<ItemInfo>();

		public void addItem(ItemInfo info) {
			itemAry.add(info);
		}

		@Override
		public int getCount() {
			return itemAry.size();
		}

		@Override
		public Object getItem(int position) {
			ItemInfo item = itemAry.get(position);
			return item.data != null ? item.data : item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set on each call, including width and
				// visibility.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_playerinfo, parent, false);
			}
			ItemInfo item = itemAry.get(position);

			TextView leftView = (TextView) convertView.findViewById(R.id.infoLeftView);
			TextView rightView = (TextView) convertView.findViewById(R.id.infoRightView);
			// A row without a value (the intro) gives the whole width to its text.
			if (item.mRightText != null && item.mRightText.length() > 0) {
				// A 90dp label column, converted to pixels for the screen's density, with the
				// value to its right.
				leftView.getLayoutParams().width = HulaUtil.dip2px(getActivity(), 90);
				leftView.setText(item.mLeftText);
				rightView.setVisibility(View.VISIBLE);
				rightView.setText(item.mRightText);
			} else {
				leftView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				leftView.setText(item.mLeftText);
				rightView.setVisibility(View.GONE);
			}
			// The width was changed on the existing LayoutParams object, and that alone does not
			// trigger a new layout.
			leftView.requestLayout();
			return convertView;
		}
	}

	private class AdAdapter extends SectionAdapter {
		private AdvertiseInfo adInfo = null;

		public AdAdapter(AdvertiseInfo ad) {
			adInfo = ad;
		}

		@Override
		public int getCount() {
			// Exactly one row, showing the ad passed in.
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_team_ad, parent, false);
			}
			// Falls back to default_ad when coverUrl is empty or fails to load.
			showImage((ImageView) convertView.findViewById(R.id.adImage), adInfo.coverUrl, R.drawable.default_ad);
			TextView linkView = (TextView) convertView.findViewById(R.id.adLinkView);
			linkView.setText(adInfo.adLink);
			// Visibility is set both ways because a recycled row may still be in the other state.
			linkView.setVisibility(adInfo.adLink != null && adInfo.adLink.length() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class MemberAdapter extends SectionAdapter {
		private ArrayList<PlayerInfo> memberAry = null;

		public MemberAdapter(ArrayList<PlayerInfo> members) {
			memberAry = members;
		}

		@Override
		public int getCount() {
			// memberAry is non-null here because initListItems builds this section only for a
			// non-empty list.
			return memberAry.size();
		}

		@Override
		public Object getItem(int position) {
			return memberAry.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_player, parent, false);
			}
			PlayerInfo member = memberAry.get(position);

			showImage((ImageView) convertView.findViewById(R.id.player_head), member.headUrl, R.drawable.default_head);

			TextView nameView = (TextView) convertView.findViewById(R.id.nameTextView);
			nameView.setText(member.propName());
			// TeamRole 1 marks a manager (AddTeam gives it to the creator).
			TextView secondView = (TextView) convertView.findViewById(R.id.secondTextView);
			secondView.setText(member.teamRole == 1 ? "管理员" : "成员");

			// Member rows offer no action here, so the row's option button is hidden.
			convertView.findViewById(R.id.opt_btn).setVisibility(View.GONE);
			return convertView;
		}
	}
}
