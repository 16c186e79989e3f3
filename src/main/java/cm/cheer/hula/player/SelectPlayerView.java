/*
 * Shows the user's friends in a PlayerListView under a search bar. The list is filtered as the
 * search text changes, and the full friend list comes back when the search is cancelled. The
 * methods for preselecting players, disabling preselection and reading the selection pass through
 * to the list view.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayerInfo;

import java.util.ArrayList;

public class SelectPlayerView extends LinearLayout implements SearchBarView.SearchBarListener {
	/**
	 * Search results, reused and cleared on each change of the search text.
	 */
	private ArrayList<PlayerInfo> resultAry = new ArrayList<PlayerInfo>();

    public SelectPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.select_player, this);
        SearchBarView searchbar = (SearchBarView) findViewById(R.id.searchBar);
        searchbar.setListener(this);
        PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
        listView.setListType(7);
        // The list starts with every friend from FriendInterface, and the searches below filter
        // that same source.
        listView.addPlayers(null, FriendInterface.getDefault_2().getMyFriends());
        listView.reloadList();
    }
    
    public void disablePreSelectAry(boolean disable) {
        PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
        listView.setDisablePreSelect(disable);
    }
    
    public void addPreSelectPlayers(ArrayList<PlayerInfo> selectAry) {
    	PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
        listView.addPreSelectPlayers(selectAry);
        listView.refreshList();
    }
    
    public ArrayList<PlayerInfo> getSelectPlayers(){
    	PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
    	return listView.getSelectedPlayers();
    }

	@Override
	public void searchFieldChanged(String text) {
		this.resultAry.clear();
		for (final PlayerInfo player : FriendInterface.getDefault_2().getMyFriends()) {
			// A friend matches when the search text occurs in the name or in its pinyin.
			// String.contains is case-sensitive, so the text must match the pinyin's letter case.
			if (player.propName().contains(text) || HulaUtil.getPinYin(player.propName()).contains(text)) {
				this.resultAry.add(player);
			}
		}
        PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
        listView.refreshWithPlayers(this.resultAry);
	}

	@Override
	public void cancelSearch() {
        PlayerListView listView = (PlayerListView) findViewById(R.id.playerListView);
        // Cancelling restores the full friend list rather than the last results.
        listView.refreshWithPlayers(FriendInterface.getDefault_2().getMyFriends());
	}
}
