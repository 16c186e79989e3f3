package cm.cheer.hula.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.player.SendRequestActivity;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A paged list of teams (like event/EventList). Pages come from an OnLoadMoreTeamListener;
 * pageIndex is the next page to request. A row opens TeamDetailActivity; a team the player is
 * not in offers "加入", which opens SendRequestActivity with the team.
 */
public class TeamList extends LinearLayout implements AutoListView.OnLoadListener {

	public enum TeamListType {
		TEAM_LIST_NORMAL,		//普通列表
		TEAM_LIST_NEARBY,		//附近球队
		TEAM_LIST_REQUEST		//等我处理
	}

	public static interface OnLoadMoreTeamListener {
		public abstract void loadMoreTeams(int pageIndex);
	}

	private TeamListType listType = TeamListType.TEAM_LIST_NORMAL;
	private OnLoadMoreTeamListener loadMoreListener = null;
	private int pageIndex = 1;
	private TeamListAdapter teamAdapter = null;

	public TeamList(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.team_list, this);

		AutoListView listView = (AutoListView) findViewById(R.id.listView);
		teamAdapter = new TeamListAdapter(context);
		listView.setAdapter(teamAdapter);
		listView.setPageSize(TeamInterface.teamPageCount);
		listView.setOnLoadListener(this);
		// Only scroll-to-bottom loading is used; page 1 arrives through refreshWithMoreTeams.
		listView.disablePullDownRefresh();
		listView.setOnItemClickListener(new TeamItemClick());
	}

	public void setListType(TeamListType type) {
		listType = type;
	}

	public void setLoadMoreListener(OnLoadMoreTeamListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * After this, the next refreshWithMoreTeams call replaces the list instead of appending.
	 */
	public void restorePageIndex() {
		pageIndex = 1;
	}

	public ArrayList<TeamInfo> getTeams() {
		ArrayList<TeamInfo> teamAry = new ArrayList<TeamInfo>();
		for (int i = 0; i < teamAdapter.getCount(); i++) {
			teamAry.add(teamAdapter.getItem(i));
		}
		return teamAry;
	}

	/**
	 * Rebinds the rows, e.g. after a join request changed a team's memberRole.
	 */
	public void refreshRows() {
		teamAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends one page, or replaces the list when pageIndex is 1.
	 */
	public void refreshWithMoreTeams(ArrayList<TeamInfo> teamAry) {
		AutoListView listView = (AutoListView) findViewById(R.id.listView);
		if (pageIndex == 1) {
			teamAdapter.clear();
			TextView emptyView = (TextView) findViewById(R.id.emptyView);
			if (teamAry == null || teamAry.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		if (teamAry != null) {
			teamAdapter.addAll(teamAry);
		}
		listView.setResultSize(teamAry == null ? 0 : teamAry.size());
		listView.onLoadComplete();
		teamAdapter.notifyDataSetChanged();
		pageIndex++;
	}

	// implements AutoListView.OnLoadListener
	@Override
	public void onLoad() {
		if (loadMoreListener != null) {
			loadMoreListener.loadMoreTeams(pageIndex);
		}
	}

	private class TeamItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer row gives null here.
			TeamInfo team = (TeamInfo) parent.getItemAtPosition(position);
			Context context = TeamList.this.getContext();
			if (team == null || !(context instanceof Activity)) {
				return;
			}
			IntentData.getDefault().dataObject = team;
			context.startActivity(new Intent(context, TeamDetailActivity.class));
		}
	}

	private static final DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head)
		.showImageForEmptyUri(R.drawable.default_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	/**
	 * Fills the logo, name and second line (sport and city) of a list_item_team row; the rows of
	 * SelectTeamActivity show the same.
	 */
	static void showTeam(View row, TeamInfo team) {
		ImageView logoView = (ImageView) row.findViewById(R.id.teamLogo);
		if (team.teamLogo != null && team.teamLogo.trim().length() > 0) {
			ImageLoader.getInstance().displayImage(team.teamLogo, logoView, logoOptions);
		} else {
			logoView.setImageResource(R.drawable.default_head);
		}

		TextView nameView = (TextView) row.findViewById(R.id.nameView);
		nameView.setText(team.teamName);

		String secondStr = "";
		if (team.sportName != null && team.sportName.length() > 0) {
			secondStr = team.sportName;
		}
		if (team.city != null && team.city.length() > 0) {
			if (secondStr.length() > 0) secondStr += "  ";
			secondStr += team.city;
		}
		TextView secondView = (TextView) row.findViewById(R.id.secondTextView);
		secondView.setText(secondStr);
	}

	private class TeamListAdapter extends ArrayAdapter<TeamInfo> {

		public TeamListAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_team, parent, false);
			}
			final TeamInfo team = getItem(position);
			showTeam(convertView, team);

			// Nearby lists show the distance; the others show the member count.
			TextView countView = (TextView) convertView.findViewById(R.id.countView);
			if (listType == TeamListType.TEAM_LIST_NEARBY && team.distance != Integer.MAX_VALUE) {
				if (team.distance >= 1000) {
					DecimalFormat dformat = new DecimalFormat("0.0");
					countView.setText(dformat.format(team.distance / 1000.0) + "km");
				} else {
					countView.setText(team.distance + "m");
				}
			} else {
				countView.setText(team.memberCount + "人");
			}

			// memberRole is the team's Flag: 0 none, 1 request pending, 2 member.
			Button joinBtn = (Button) convertView.findViewById(R.id.joinBtn);
			joinBtn.setOnClickListener(null);
			if (listType == TeamListType.TEAM_LIST_REQUEST || team.memberRole == 2) {
				joinBtn.setVisibility(View.GONE);
			} else if (team.memberRole == 1) {
				joinBtn.setVisibility(View.VISIBLE);
				joinBtn.setText("已申请");
				joinBtn.setTextColor(getContext().getResources().getColor(R.color.extra_text));
			} else {
				joinBtn.setVisibility(View.VISIBLE);
				joinBtn.setText("加入");
				joinBtn.setTextColor(getContext().getResources().getColor(R.color.green));
				joinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = TeamList.this.getContext();
						if (!(context instanceof Activity)) {
							return;
						}
						if (PlayerInterface.getDefault_2().loginPlayer == null) {
							HulaUtil.showLoginDialog((Activity) context);
						} else {
							// SendRequestActivity sets memberRole 1 on this object and posts
							// "ntfRequestTeam"; the owner then calls refreshRows.
							IntentData.getDefault().dataObject = team;
							context.startActivity(new Intent(context, SendRequestActivity.class));
						}
					}
				});
			}
			return convertView;
		}
	}
}
