/*
 * Lists the logged-in player's own teams in a TeamList that is filled page by page from
 * TeamInterface queries. onCreate makes this screen the list's load-more listener and asks for
 * page 1. Replies arrive as QueryResult events and are kept only when they carry the "queryTeam"
 * type and the "myteam" tag. Any ResultInfo for adding, updating, deleting or leaving a team
 * resets the list's page index and reloads it from page 1. The title's right button opens
 * NewTeamActivity, or the login dialog when nobody is logged in.
 */
package cm.cheer.hula.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in player's teams (QueryKind 1), like event/EventListActivity: pages of
 * TeamInterface.teamPageCount tagged "myteam". The title "+" opens NewTeamActivity. A logged-in
 * player is required (MineFragment shows the entry only then).
 */
public class TeamListActivity extends BaseActivity implements TeamList.OnLoadMoreTeamListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的团队");
		setTitleRightButton(getResources().getDrawable(R.drawable.title_new), "新建");
		// The loading indicator stays up until the first matching QueryResult arrives, where
		// stopLoading runs.
		startLoading();

		TeamList list = (TeamList) findViewById(R.id.teamList);
		// From here on the list calls loadMoreTeams with the next page index whenever it needs
		// more rows.
		list.setLoadMoreListener(this);
		queryMyTeams(1);
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_team_list, getContentContainer(), false);
	}

	private void queryMyTeams(int pageIndex) {
		JSONObject queryObject = new JSONObject();
		try {
			//1：查询自己所在的团队
			queryObject.put("QueryKind", "1");
			// Precondition: a player is logged in, because loginPlayer is dereferenced without a
			// null check.
			queryObject.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
			queryObject.put("PageIndex", pageIndex);
			queryObject.put("PageSize", TeamInterface.teamPageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The "myteam" tag comes back as QueryResult.identify, which is how the handler below
		// recognises this screen's replies.
		TeamInterface.getDefault_2().QueryTeam(queryObject, "myteam");
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {									// 我的团队
		// Every QueryResult on the bus reaches this method, so both the type and the tag must
		// match before the list is touched.
		if ("queryTeam".equals(result.mainType) && "myteam".equals(result.identify)) {
			stopLoading();
			TeamList listView = (TeamList) findViewById(R.id.teamList);
			// For queryTeam replies, resultAry is taken to hold TeamInfo items; the list then adds
			// or replaces rows depending on its own page index.
			listView.refreshWithMoreTeams((ArrayList<TeamInfo>) result.resultAry);
		}
	}

	public void onEventMainThread(ResultInfo result) {									// 添加,更新,删除或退出团队
		if ("AddTeam".equals(result.action) || "UpdateTeam".equals(result.action)
				|| "DeleteTeam".equals(result.action) || "OutOfTeam".equals(result.action)) {
			TeamList list = (TeamList) findViewById(R.id.teamList);
			// Page 1 then replaces the whole list.
			list.restorePageIndex();
			queryMyTeams(1);
		}
	}

	@Override
	public void rightAction() {
		// The button is checked again here, because the login state can change while the screen is
		// open.
		if (PlayerInterface.getDefault_2().loginPlayer == null)
			HulaUtil.showLoginDialog(this);
		else
			startActivity(new Intent(this, NewTeamActivity.class));
	}

	// implements TeamList.OnLoadMoreTeamListener
	@Override
	public void loadMoreTeams(int pageIndex) {
		// The page index chosen by the list goes straight into the query, with the same page size
		// and tag as the first load.
		queryMyTeams(pageIndex);
	}
}
