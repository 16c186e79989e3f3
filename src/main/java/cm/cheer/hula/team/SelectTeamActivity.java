/*
 * SelectTeamActivity shows a team list for multi-selection and hands the picks back. onCreate
 * reads the already-chosen teams from IntentData, clears the slot, installs the adapter and click
 * toggle, then sends a QueryTeam request tagged "selectteam". The QueryResult handler fills the
 * adapter when that reply arrives. disableTeamAry and selectTeamAry are shared by the click
 * listener, the row renderer and rightAction, and all membership tests compare teamId through
 * teamIn, so list objects reloaded from the server still match the ones handed in.
 */
package cm.cheer.hula.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks teams, like player/SelectPlayerActivity. "type" 0 (团队报名) lists the logged-in player's
 * teams; "type" 1 (邀请团队) lists the teams of the "sport" code. The teams handed in through
 * IntentData are already in, so they are shown locked. The new picks go back through IntentData
 * (ArrayList of TeamInfo), and the result Intent only carries the "team" flag.
 */
public class SelectTeamActivity extends BaseActivity {
	/**
	 * Teams handed in through IntentData: drawn gray with a disabled box and ignored on tap.
	 */
	private ArrayList<TeamInfo> disableTeamAry = new ArrayList<TeamInfo>();
	/**
	 * Teams toggled on this screen; only these are returned by rightAction.
	 */
	private ArrayList<TeamInfo> selectTeamAry = new ArrayList<TeamInfo>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		setTitle(type == 1 ? "邀请团队" : "团队报名");
		setTitleLeftButton(null, "取消");
		setTitleRightButton(null, "完成");

		// IntentData is read before clear(), which follows; a non-list value leaves nothing
		// locked.
		if (IntentData.getDefault().dataObject instanceof ArrayList) {
			disableTeamAry.addAll((ArrayList<TeamInfo>) IntentData.getDefault().dataObject);
		}
		IntentData.getDefault().clear();

		ListView listView = (ListView) findViewById(R.id.selectListView);
		listView.setAdapter(new SelectTeamAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeamInfo team = (TeamInfo) parent.getItemAtPosition(position);
				// A tap on a locked team does nothing.
				if (team == null || teamIn(disableTeamAry, team) != null) {
					return;
				}
				// Toggle by teamId: the stored instance is removed if present, otherwise the
				// tapped team is added.
				TeamInfo selected = teamIn(selectTeamAry, team);
				if (selected != null) {
					selectTeamAry.remove(selected);
				} else {
					selectTeamAry.add(team);
				}
				((SelectTeamAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});

		// type 1 filters by sport code; any other type asks for the player's own teams with
		// QueryKind "1".
		JSONObject queryObject = new JSONObject();
		try {
			if (type == 1) {
				queryObject.put("SportCode", getIntent().getStringExtra("sport"));
			} else {
				//1：查询自己所在的团队
				queryObject.put("QueryKind", "1");
			}
			// PlyID is sent only when someone is logged in.
			if (PlayerInterface.getDefault_2().loginPlayer != null)
				queryObject.put("PlyID", PlayerInterface.getDefault_2().loginPlayer.playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startLoading();
		// The "selectteam" tag is what onEventMainThread matches to tell this reply from other
		// queryTeam results.
		TeamInterface.getDefault_2().QueryTeam(queryObject, "selectteam");
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_select_team, getContentContainer(), false);
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		// Both mainType and identify must match; other QueryResults on the bus are ignored.
		if ("queryTeam".equals(result.mainType) && "selectteam".equals(result.identify)) {
			stopLoading();
			ArrayList<TeamInfo> teamAry = (ArrayList<TeamInfo>) result.resultAry;

			ListView listView = (ListView) findViewById(R.id.selectListView);
			SelectTeamAdapter adapter = (SelectTeamAdapter) listView.getAdapter();
			// The list is replaced, not appended, so a repeated reply does not duplicate rows.
			adapter.clear();
			adapter.addAll(teamAry);
			adapter.notifyDataSetChanged();

			// The empty hint shows only when the reply holds zero teams.
			TextView emptyView = (TextView) findViewById(R.id.emptyView);
			emptyView.setVisibility(teamAry.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void rightAction() {
		// At least one new team is needed, as SelectPlayerActivity asks for one player.
		if (selectTeamAry.size() == 0) {
			// With nothing newly chosen, the screen stays open.
			Toast.makeText(this, "请至少选择一个团队", Toast.LENGTH_SHORT).show();
		} else {
			// The picks go back through the shared IntentData slot; the Intent carries only the
			// "team" flag.
			IntentData.getDefault().dataObject = selectTeamAry;
			Intent intent = new Intent();
			intent.putExtra("team", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Returns the element of teamAry with the same teamId, or null; an entry whose teamId is null
	 * never matches.
	 */
	private TeamInfo teamIn(ArrayList<TeamInfo> teamAry, TeamInfo team) {
		for (TeamInfo t : teamAry) {
			if (t.teamId != null && t.teamId.equals(team.teamId)) {
				return t;
			}
		}
		return null;
	}

	private class SelectTeamAdapter extends ArrayAdapter<TeamInfo> {

		public SelectTeamAdapter(Context context) {
			// Resource id 0 because getView inflates list_item_team itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: only a null convertView is inflated, so every view state below
			// must be set on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_team, parent, false);
			}
			TeamInfo team = getItem(position);
			TeamList.showTeam(convertView, team);

			TextView countView = (TextView) convertView.findViewById(R.id.countView);
			countView.setText(team.memberCount + "人");

			// The row button only shows the check state; taps go to the row.
			Button checkBtn = (Button) convertView.findViewById(R.id.joinBtn);
			checkBtn.setText(null);
			checkBtn.setClickable(false);
			// Reset to clear first, otherwise a recycled row that showed a locked team would stay
			// gray.
			convertView.setBackgroundColor(getResources().getColor(R.color.clear));
			Drawable img;
			// Locked is tested before selected, so a locked team always shows the disabled box.
			if (teamIn(disableTeamAry, team) != null) {
				convertView.setBackgroundColor(getResources().getColor(R.color.gray));
				img = getResources().getDrawable(R.drawable.checkbox_disable);
			} else if (teamIn(selectTeamAry, team) != null) {
				img = getResources().getDrawable(R.drawable.checkbox_select);
			} else {
				img = getResources().getDrawable(R.drawable.checkbox_unselect);
			}
			checkBtn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			return convertView;
		}
	}
}
