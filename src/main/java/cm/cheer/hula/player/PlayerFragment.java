/*
 * Wraps a PlayerListView, fills it once its view exists from the list given to the constructor,
 * and handles the add and withdraw actions that list rows report through listListener. isLoaded is
 * reset whenever the view is recreated, so a new view is filled again from the constructor list.
 */
package cm.cheer.hula.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;

import java.util.ArrayList;

public class PlayerFragment extends Fragment implements PlayerListView.PLayerListActionListener {
    
    /**
     * Reset in onViewCreated and set by the first fill.
     */
    private boolean isLoaded = false;
    private ArrayList<PlayerInfo> playerAry = null;
    private PlayerListView listView = null;
    
    public PlayerFragment(ArrayList<PlayerInfo> players)
    {
        playerAry = players;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_players, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        listView = (PlayerListView)view.findViewById(R.id.playerListView);
        // Rows call playerActionSelect through this listener.
        listView.listListener = this;
        // Reset before the fill so a recreated view is not left empty.
        isLoaded = false;
        if (playerAry != null)
        {
            refreshWithPlayers(playerAry);
        }
    }
    
    /**
     * Only the first call after the list view is created fills the list. Later calls are ignored, so use forceRefreshWithPlayers
     * to redraw.
     */
    public void refreshWithPlayers(ArrayList<PlayerInfo> playerAry)
    {
        if (!isLoaded)
        {
            isLoaded = true;
            listView.refreshWithPlayers(playerAry);
        }
    }
    
    /**
     * Redraws regardless of isLoaded and leaves the flag unchanged.
     */
    public void forceRefreshWithPlayers(ArrayList<PlayerInfo> playerAry)
    {
        listView.refreshWithPlayers(playerAry);
    }
    
    public boolean loadFinish()
    {
        return isLoaded;
    }
    
    public ListView getListView()
    {
        return listView.getListView();
    }

    /**
     * Logged-out users get only the login dialog. Add opens the request screen with the player in
     * IntentData; withdraw deletes a pending request and marks the player non-friend locally, and
     * does nothing when no request is pending.
     */
    @Override
    public void playerActionSelect(PlayerInfo player, PlayerListView.ListActionType actionType) {
        if (PlayerInterface.getDefault_2().loginPlayer == null)
        {
            HulaUtil.showLoginDialog(getActivity());
            return;
        }
        
        if (actionType == PlayerListView.ListActionType.ACTION_ADD)
        {
            IntentData.getDefault().dataObject = player;
            Intent intent = new Intent(getActivity(), SendRequestActivity.class);
            startActivity(intent);
        }
        else if (actionType == PlayerListView.ListActionType.ACTION_RECYCLE)
        {
            if (player.requestInfo != null)
            {
                player.relType = 0;//非好友
                FriendInterface.getDefault_2().DeleteFriendRequest(player.requestInfo.requestId);
            }
        }
    }

}
