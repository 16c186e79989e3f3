/*
 * Shows the logged-in player's friend requests in a PlayerListView, in one of two modes (sent or
 * received), followed by a section of players the user may know. When no request list is supplied,
 * onViewCreated asks the server for the player's requests. The EventBus reply then triggers a
 * may-know query tagged "request", and only that second reply renders the list, so the two queries
 * always run in that order. Later result events and the list's recycle, accept and add actions
 * keep allRequestAry (requests in both directions) and showedRequestAry (rows for this mode) in
 * step.
 */
package cm.cheer.hula.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.FriendRequestInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RequestFragment  extends Fragment implements PlayerListView.PLayerListActionListener{

    /**
     * True shows requests the login player sent; false shows requests sent to them. It is fixed at
     * construction and decides both the filtering and the placeholder text.
     */
    private boolean showSendRequest = false;
    private ArrayList<PlayerInfo> knowPlayerAry = null;
    private ArrayList<FriendRequestInfo> allRequestAry = null;
    /**
     * Rows built from allRequestAry for the current mode. Each row carries its request in
     * requestInfo, except the empty-list placeholder, whose requestInfo stays null.
     */
    private ArrayList<PlayerInfo> showedRequestAry = new ArrayList<PlayerInfo>();

    private PlayerListView listView = null;
    private LoadingView loadingView = null;

    /**
     * Either list may be null. A null request list makes onViewCreated fetch from the server
     * instead of rendering straight away.
     */
    public RequestFragment(boolean isSendRequest, ArrayList<FriendRequestInfo> requestAry, ArrayList<PlayerInfo> playerAry) {
        showSendRequest = isSendRequest;
        knowPlayerAry = playerAry;
        allRequestAry = requestAry;
    }

    public ArrayList<PlayerInfo> getKnowPlayers() {
        return knowPlayerAry;
    }

    public ArrayList<FriendRequestInfo> getAllRequestAry() {
        return allRequestAry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before the server request below ensures its QueryResult reply reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        loadingView = (LoadingView)view.findViewById(R.id.loadingView);

        listView = (PlayerListView)view.findViewById(R.id.contactListView);
        // Routes row actions from the list to playerActionSelect.
        listView.listListener = this;

        if (allRequestAry == null) {
            FriendInterface.getDefault_2().MyAddFriendRequest();
            loadingView.startLoading();
        }
        else {
            // Lists supplied through the constructor are rendered at once, without any server
            // query.
            showListContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds both sections from scratch. It needs a non-null allRequestAry and a logged-in
     * player, because each request's sender id is compared with that player's id.
     */
    private void showListContent() {
        loadingView.stopLoading();

        listView.clear();
        showedRequestAry.clear();

        PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
        PlayerInfo player;

        for (FriendRequestInfo info : allRequestAry) {
            player = new PlayerInfo();
            player.requestInfo = info;

            // Each request lands in at most one mode. A request from the login player appears only
            // in sent mode and shows its recipient; any other request appears only in received
            // mode and shows its sender. For example, a request from A (the login player) to B
            // shows B in sent mode and nothing in received mode.
            if (showSendRequest && info.fromPlayerId.equals(loginPlayer.playerId)) {
                player.playerId = info.toPlayerId;
                player.nickName = info.toPlayerName;
                player.headUrl = info.toPlayerPic;
                showedRequestAry.add(player);
            }
            else if (!showSendRequest && !info.fromPlayerId.equals(loginPlayer.playerId)) {
                player.playerId = info.fromPlayerId;
                player.nickName = info.fromPlayerName;
                player.headUrl = info.fromPlayerPic;
                showedRequestAry.add(player);
            }
        }

        // A placeholder row with only a nickname keeps the section visible when it is empty. The
        // removal loops skip it because its requestInfo is null.
        if (showedRequestAry.size() == 0) {
            player = new PlayerInfo();
            if (showSendRequest) {
                player.nickName = "无发送请求";
            }
            else {
                player.nickName = "无加玩伴请求";
            }
            showedRequestAry.add(player);
        }

        if (showSendRequest) {
            listView.setListType(3);
        }
        else {
            listView.setListType(2);
        }

        listView.addPlayers(showSendRequest?"发出的加玩伴请求":"加玩伴请求", showedRequestAry);
        listView.addPlayers("你可能认识的玩家", knowPlayerAry);
        listView.reloadList();
    }

    //---------------------EventBus

    public void onEventMainThread(QueryResult result) {

        // First step of the chain: store all requests, then ask for may-know players tagged
        // "request", so the reply below can be told apart from other queryPlayer results.
        if (result.mainType.equals("MyAddFriendRequest")) {
            allRequestAry = (ArrayList)result.resultAry;

            //查询可能认识的玩家
            PlayerInterface.getDefault_2().MayKnowPlayers("request");
        }
        else if (result.mainType.equals("queryPlayer") && result.identify.equals("request")) {
            // Second step: both lists are now present, so the view can be rendered.
            knowPlayerAry = (ArrayList)result.resultAry;
            showListContent();
        }
    }

    public void onEventMainThread(ResultInfo result) {

        // Server confirmations carry the request id in content. If playerActionSelect already
        // removed the row locally, both loops find nothing, needRefresh stays false, and no reload
        // happens.
        if (result.action.equals("DeleteFriendRequest") || result.action.equals("ReplyFriendRequest")) {
            boolean needRefresh = false;

            for (FriendRequestInfo info : allRequestAry) {
                // The break is required: removing from the list inside a for-each loop and then
                // iterating again would throw ConcurrentModificationException.
                if (info.requestId.equals(result.content)) {
                    allRequestAry.remove(info);
                    break;
                }
            }

            for (PlayerInfo info : showedRequestAry) {
                // 空列表的占位项没有请求信息
                if (info.requestInfo != null && info.requestInfo.requestId.equals(result.content)) {
                    needRefresh = true;
                    showedRequestAry.remove(info);
                    break;
                }
            }

            if (needRefresh && showedRequestAry.size() == 0) {
                PlayerInfo player = new PlayerInfo();
                if (showSendRequest) {
                    player.nickName = "无发送请求";
                }
                else {
                    player.nickName = "无加玩伴请求";
                }
                showedRequestAry.add(player);
            }

            if (needRefresh) {
                listView.reloadList();
            }
        }
        else if (result.action.equals("FriendRequest")) {
            // A request was sent, so all requests are fetched again, which reruns the two-query
            // chain.
            FriendInterface.getDefault_2().MyAddFriendRequest();
        }
    }

    //---------------------PLayerListActionListener

    @Override
    public void playerActionSelect(PlayerInfo player, PlayerListView.ListActionType actionType) {

        // Hands the chosen player to SendRequestActivity through the shared IntentData holder.
        if (actionType == PlayerListView.ListActionType.ACTION_ADD) {
            IntentData.getDefault().dataObject = player;
            startActivity(new Intent(getActivity(), SendRequestActivity.class));
        }
        else if (actionType == PlayerListView.ListActionType.ACTION_RECYCLE ||
                actionType == PlayerListView.ListActionType.ACTION_ACCEPT) {

            // Recycle and accept update both lists before calling the server, so the row
            // disappears immediately; the later ResultInfo event then finds nothing left to
            // remove.
            for (FriendRequestInfo info : allRequestAry) {
                if (info.requestId.equals(player.requestInfo.requestId)) {
                    allRequestAry.remove(info);
                    break;
                }
            }

            // Removes the tapped row itself, then adds a placeholder if that emptied the section.
            showedRequestAry.remove(player);
            if (showedRequestAry.size() == 0) {
                PlayerInfo info = new PlayerInfo();
                if (showSendRequest) {
                    info.nickName = "无发送请求";
                }
                else {
                    info.nickName = "无加玩伴请求";
                }
                showedRequestAry.add(info);
            }

            listView.reloadList();

            if (actionType == PlayerListView.ListActionType.ACTION_RECYCLE) {
                FriendInterface.getDefault_2().DeleteFriendRequest(player.requestInfo.requestId);
            }
            else {
                FriendInterface.getDefault_2().ReplyFriendRequest(player.requestInfo.requestId, "Agree");
            }
        }
    }
}
