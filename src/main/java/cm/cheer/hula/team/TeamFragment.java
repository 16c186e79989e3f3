/*
 * Runs one team-list tab. It builds a JSON query for its TeamType, sends it through
 * TeamInterface.QueryTeam tagged with queryType, and receives the reply as a QueryResult event on
 * the main thread. Replies are matched by mainType and tag, sorted by distance on the nearby tab,
 * and handed to TeamList, whose pageIndex decides whether they replace or extend the rows.
 * TeamList asks for further pages through loadMoreTeams, which rewrites PageIndex in the same
 * queryJson. The EventBus registration lasts from onCreate to onDestroy, so the handlers check
 * getView() before touching views.
 */
package cm.cheer.hula.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of TabTeamActivity (like event/EventFragment): the team list of one TeamType, queried
 * through TeamInterface.QueryTeam. The search tab waits for refreshWithNewCondition.
 */
public class TeamFragment extends Fragment implements TeamList.OnLoadMoreTeamListener {
	/**
	 * QueryKind: NEARBY "2" (with Lng, Lat), MINE "1", LIKE "3" (teams the player follows),
	 * REQUEST "4" (the player's teams with join requests waiting); SEARCH sends the conditions of
	 * SearchTeamActivity.
	 */
	public enum TeamType {TEAM_NEARBY, TEAM_MINE, TEAM_LIKE, TEAM_REQUEST, TEAM_SEARCH};
	private TeamType fragmentType = TeamType.TEAM_NEARBY;
	/**
	 * The query reused for every page, where only PageIndex changes between calls. On the search
	 * tab it stays null until refreshWithNewCondition, and while it is null no query is sent.
	 */
	private JSONObject queryJson = null;
	private String queryType = null;

	public TeamFragment(TeamType type) {
		this.fragmentType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration outlives the view, which is why every handler checks getView() first.
		EventBus.getDefault().register(this);

		// The tag is compared with result.identify, so each tab only takes its own replies.
		if (fragmentType == TeamType.TEAM_NEARBY) {
			queryType = "nearteam";
		} else if (fragmentType == TeamType.TEAM_MINE) {
			queryType = "tabmyteam";
		} else if (fragmentType == TeamType.TEAM_LIKE) {
			queryType = "liketeam";
		} else if (fragmentType == TeamType.TEAM_REQUEST) {
			queryType = "requestteam";
		} else {
			queryType = "searchteam";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_team, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TeamList listView = (TeamList) view.findViewById(R.id.teamList);
		listView.setLoadMoreListener(this);
		if (fragmentType == TeamType.TEAM_NEARBY) {
			listView.setListType(TeamList.TeamListType.TEAM_LIST_NEARBY);
		} else if (fragmentType == TeamType.TEAM_REQUEST) {
			listView.setListType(TeamList.TeamListType.TEAM_LIST_REQUEST);
		}

		if (fragmentType != TeamType.TEAM_SEARCH) {
			queryJson = new JSONObject();
			try {
				if (fragmentType == TeamType.TEAM_NEARBY) {
					queryJson.put("QueryKind", "2");
					// The location is read once here, and later pages and refreshes keep these
					// coordinates.
					queryJson.put("Lng", PlayerInterface.getDefault_2().userLocation.longitude);
					queryJson.put("Lat", PlayerInterface.getDefault_2().userLocation.latitude);
				} else if (fragmentType == TeamType.TEAM_MINE) {
					queryJson.put("QueryKind", "1");
				} else if (fragmentType == TeamType.TEAM_LIKE) {
					queryJson.put("QueryKind", "3");
				} else if (fragmentType == TeamType.TEAM_REQUEST) {
					queryJson.put("QueryKind", "4");
				}
				if (PlayerInterface.getDefault_2().loginPlayer != null)
					queryJson.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
				// Page 1 matches TeamList's starting pageIndex of 1, so the first reply replaces
				// the rows.
				queryJson.put("PageIndex", 1);
				queryJson.put("PageSize", TeamInterface.teamPageCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A search condition may have arrived before the view existed.
		if (queryJson != null) {
			LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
			loadingView.startLoading();
			TeamInterface.getDefault_2().QueryTeam(queryJson, queryType);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Search tab: runs the conditions returned by SearchTeamActivity from page 1.
	 */
	public void refreshWithNewCondition(JSONObject condition) {
		if (condition == null) {
			return;
		}
		// The caller's object is kept and changed in place: PageIndex and PageSize are written
		// into it, and later pages rewrite PageIndex there.
		queryJson = condition;
		try {
			queryJson.put("PageIndex", 1);
			queryJson.put("PageSize", TeamInterface.teamPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Before the view exists the condition is only stored; onViewCreated then sends it because
		// queryJson is no longer null.
		if (getView() == null) {
			return;
		}
		TeamList listView = (TeamList) getView().findViewById(R.id.teamList);
		// Resets TeamList to page 1 so the reply replaces the earlier search results instead of
		// being appended.
		listView.restorePageIndex();
		LoadingView loadingView = (LoadingView) getView().findViewById(R.id.loadingView);
		loadingView.startLoading();
		TeamInterface.getDefault_2().QueryTeam(queryJson, queryType);
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		if ("queryTeam".equals(result.mainType) && queryType.equals(result.identify) && getView() != null) {
			// The unchecked cast assumes resultAry holds TeamInfo objects; the nearby sort
			// reorders that list in place.
			ArrayList<TeamInfo> teamAry = (ArrayList<TeamInfo>) result.resultAry;
			if (fragmentType == TeamType.TEAM_NEARBY) {
				Collections.sort(teamAry, new SortByDistance());
			}

			LoadingView loadingView = (LoadingView) getView().findViewById(R.id.loadingView);
			loadingView.stopLoading();

			TeamList listView = (TeamList) getView().findViewById(R.id.teamList);
			// When TeamList's pageIndex is 1 this clears and refills the rows, otherwise it
			// appends; either way pageIndex then moves on by one.
			listView.refreshWithMoreTeams(teamAry);
		}
	}

	/**
	 * A team added, deleted or left changes the lists, so page 1 is asked for again.
	 */
	public void onEventMainThread(ResultInfo result) {
		if (("AddTeam".equals(result.action) || "DeleteTeam".equals(result.action) || "OutOfTeam".equals(result.action))
				&& queryJson != null && getView() != null) {
			try {
				// Both counters go back to 1 together, PageIndex here and TeamList's pageIndex
				// below, so the reply replaces the rows; no loading view is started for this
				// refresh.
				queryJson.put("PageIndex", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TeamList listView = (TeamList) getView().findViewById(R.id.teamList);
			listView.restorePageIndex();
			TeamInterface.getDefault_2().QueryTeam(queryJson, queryType);
		}
	}

	// 申请加入团队后刷新列表显示
	public void onEventMainThread(String action) {
		// Only redraws the rows, using the memberRole already on the team objects; no query is
		// sent.
		if (action.equals("ntfRequestTeam") && getView() != null) {
			TeamList listView = (TeamList) getView().findViewById(R.id.teamList);
			listView.refreshRows();
		}
	}

	@Override
	public void loadMoreTeams(int pgIndex) {
		if (queryJson == null) {
			return;
		}
		try {
			// pgIndex is TeamList's next page: 2 after the first reply, 3 after the second.
			queryJson.put("PageIndex", pgIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TeamInterface.getDefault_2().QueryTeam(queryJson, queryType);
	}

	private class SortByDistance implements Comparator<TeamInfo> {
		public int compare(TeamInfo old, TeamInfo newone) {
			// Ascending by distance; unknown distances (Integer.MAX_VALUE) go last.
			return old.distance < newone.distance ? -1 : (old.distance == newone.distance ? 0 : 1);
		}
	}
}
