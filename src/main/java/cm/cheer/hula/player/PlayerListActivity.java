/*
 * Shows a list of players in one of several modes picked by the int "type" extra: the user's
 * friends, one friend group, a team's members, an event's attendees, or a given or searched player
 * list. onCreate reads the mode and an object handed over through the IntentData singleton. It
 * then either fills the PlayerListView at once or starts a server query, whose QueryResult arrives
 * in onEventMainThread. Row actions and the title button open ActionSheet menus, and onItemClick
 * turns the chosen label into a navigation or a server call; the ResultInfo handler updates state
 * and the list when those calls answer. actionPlayer carries the row picked in playerActionSelect
 * over to the menu and result handlers.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.GroupInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.team.MemberEditActivity;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlayerListActivity extends BaseActivity implements PlayerListView.PLayerListActionListener,
        ActionSheet.ActionSheetClickListener {

    /**
     * Mode values matched against the "type" extra. A missing extra gives 0, which matches none of
     * them, so only the ArrayList or JSONObject branches of onCreate can fill the list.
     */
    public static int Player_List_Myfriend = 1;
    public static int Player_List_Group = 2;
    public static int Player_List_Team_Member = 3;
    public static int Player_List_Event_Member = 4;

    private int listType = 0;
    /**
     * Object taken from IntentData. Its runtime type, together with listType, decides how the list
     * is filled: TeamInfo, EventInfo, a ready ArrayList of players, GroupInfo, or a JSONObject
     * query.
     */
    private Object extraData = null;
    /**
     * Player whose option menu was last opened. It is set only on ACTION_OPT in playerActionSelect
     * and read by onItemClick and by the follow and delete result branches.
     */
    private PlayerInfo actionPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is already closed by CheckFinishActivity, and its IntentData is gone.
        if (isFinishing())
            return;
        Intent intent = getIntent();
        listType = intent.getIntExtra("type", 0);
        // The shared dataObject is read and then cleared so that a later screen does not pick up
        // this object; the read must come before the clear.
        extraData = IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();

        String title = intent.getStringExtra("title");
        setTitle(title);

        if (listType == Player_List_Myfriend) {
            setTitleRightButton(getResources().getDrawable(R.drawable.title_new), "添加");
        } else if (listType == Player_List_Group) {
            // Group mode requires extraData to be a GroupInfo, or this cast throws; the group name
            // replaces the title from the extra.
            GroupInfo group = (GroupInfo) extraData;
            setTitle(group.name);
            setTitleRightButton(getResources().getDrawable(R.drawable.title_more), "更多");
        }

        PlayerListView listView = (PlayerListView) getContentContainer().findViewById(R.id.listView);
        listView.listListener = this;
        if (extraData instanceof TeamInfo && listType == Player_List_Team_Member) {
            TeamInfo team = (TeamInfo) extraData;

            listView.setListType(4);

            // Join requests come as IntentData extra data. They get their own section only when
            // non-empty, while the full member section is always added after it.
            ArrayList<PlayerInfo> requestAry = (ArrayList<PlayerInfo>) IntentData.getDefault().getExtraData();
            if (requestAry != null && requestAry.size() > 0)
                listView.addPlayers("入队申请", requestAry);
            listView.addPlayers("全部成员", team.memberAry);
            listView.reloadList();
        } else if (extraData instanceof EventInfo && listType == Player_List_Event_Member) {
            EventInfo event = (EventInfo) extraData;
            // Event sections are added in a fixed order, and null or empty lists are skipped so no
            // header appears without rows.
            if (event.signAry != null && event.signAry.size() > 0)
                listView.addPlayers("正在这里", event.signAry);
            if (event.joinAry != null && event.joinAry.size() > 0)
                listView.addPlayers("确定参加", event.joinAry);
            if (event.mayJoinAry != null && event.mayJoinAry.size() > 0)
                listView.addPlayers("可能参加", event.mayJoinAry);
            if (event.inviteAry != null && event.inviteAry.size() > 0)
                listView.addPlayers("收到邀请", event.inviteAry);
            listView.reloadList();
        } else if (extraData instanceof ArrayList) {
            ArrayList<PlayerInfo> playerAry = (ArrayList<PlayerInfo>) extraData;
            // A null section title adds the players as one untitled block.
            listView.addPlayers(null, playerAry);
            listView.reloadList();
        } else {
            // The spinner is started here and stopped in onEventMainThread(QueryResult) once the
            // matching result arrives.
            startLoading();

            if (listType == Player_List_Myfriend) {
                FriendInterface.getDefault_2().MyFriendList();
            } else if (listType == Player_List_Group && extraData instanceof GroupInfo) {
                GroupInfo group = (GroupInfo) extraData;
                FriendInterface.getDefault_2().FriendsInGroup(group.groupId);
            } else if (extraData instanceof JSONObject) {
                // The "search" tag is echoed back as result.identify, and the query handler uses
                // it to recognise this reply.
                PlayerInterface.getDefault_2().QueryPlayerList((JSONObject) extraData, "search");
            }
        }

    }

    @Override
    public View getContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.activity_player_list, getContentContainer(), false);
        return view;
    }

    public void onEventMainThread(QueryResult result) {
        // Results are filtered by mainType and the current mode, since results meant for other
        // screens arrive here too.
        if ((listType == Player_List_Myfriend && result.mainType.equals("MyFriendList"))
                || (listType == Player_List_Group && result.mainType.equals("FriendsInGroup"))) {
            stopLoading();

            PlayerListView listView = (PlayerListView) getContentContainer().findViewById(R.id.listView);
            listView.addPlayers(null, (ArrayList<PlayerInfo>) result.resultAry);
            listView.reloadList();

            if (listType == Player_List_Group) {
                GroupInfo group = (GroupInfo) extraData;
                // Caching the loaded friends on the group lets the UpdateFriendGroup and
                // DeleteFriend handlers refresh the list from group.friendAry later.
                group.friendAry = (ArrayList<PlayerInfo>) result.resultAry;
            }
        } else if (result.mainType.equals("queryPlayer") && result.identify.equals("search")) {
            stopLoading();
            ArrayList<PlayerInfo> playerList = (ArrayList<PlayerInfo>) result.resultAry;

            PlayerListView listView = (PlayerListView) getContentContainer().findViewById(R.id.listView);
            listView.addPlayers(null, playerList);
            listView.reloadList();
        }
    }

    public void onEventMainThread(ResultInfo result) {
        // In group mode this branch handles only UpdateFriendGroup. The follow and delete branches
        // below handle the remaining results.
        if (listType == Player_List_Group && result.action.equals("UpdateFriendGroup")) {
            if (result.action.equals("UpdateFriendGroup")) {
                // Title and rows are rebuilt from the GroupInfo held in extraData, so they show
                // whatever name and friendAry that object carries when the update arrives.
                GroupInfo group = (GroupInfo) extraData;
                setTitle(group.name);

                PlayerListView listView = (PlayerListView) getContentContainer().findViewById(R.id.listView);
                listView.refreshWithPlayers(group.friendAry);
            }
        } else if ((result.action.equals("FollowObject") || result.action.equals("DeleteFollowObject"))
                && result.content != null && actionPlayer != null && result.content.equals(actionPlayer.playerId)) {
            hideWaiting();
            if (result.action.equals("FollowObject")) {
                // A followed player has ignorePost false. playerActionSelect reads this flag to
                // offer "取消关注" or "关注玩家" the next time the menu opens.
                actionPlayer.ignorePost = false;
            } else {
                actionPlayer.ignorePost = true;
            }
            if (actionPlayer.ignorePost)
                Toast.makeText(this, "已取消关注该好友", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "已关注该好友", Toast.LENGTH_SHORT).show();
        } else if (result.action.equals("DeleteFriend") && (listType == Player_List_Myfriend || listType == Player_List_Group)) {
            hideWaiting();
            // remove player
            PlayerInfo player = new PlayerInfo();
            player.playerId = result.content;
            FriendInterface.getDefault_2().removeFriend(player);
            // refresh
            PlayerListView listView = (PlayerListView) getContentContainer().findViewById(R.id.listView);
            if (listType == Player_List_Group) {
                GroupInfo group = (GroupInfo) extraData;
                // In group mode the row is removed only when the deleted id is actionPlayer's,
                // because the removal uses that exact instance.
                if (actionPlayer != null && actionPlayer.playerId.equals(result.content)) {
                    group.friendAry.remove(actionPlayer);
                    listView.refreshWithPlayers(group.friendAry);
                }
            } else
                listView.refreshWithPlayers(FriendInterface.getDefault_2().getMyFriends());
        }
    }

    @Override
    public void rightAction() {
        // Only the friend and group modes open a menu, matching the two modes that got a title
        // button in onCreate.
        if (listType == Player_List_Myfriend || listType == Player_List_Group) {
            ActionSheet menuView = new ActionSheet(this);

            if (listType == Player_List_Myfriend)
                menuView.addItems("添加玩伴", "创建新的分组", "查看分组玩伴");
            else
                menuView.addItems("查看其他分组", "创建新的分组", "添加分组成员", "重命名", "删除分组");

            menuView.setItemClickListener(this);
            menuView.showMenu();
        }
    }

    @Override
    public void playerActionSelect(PlayerInfo player, PlayerListView.ListActionType type) {
        // Without a logged-in player every row action is replaced by the login dialog.
        if (PlayerInterface.getDefault_2().loginPlayer == null)
            HulaUtil.showLoginDialog(this);
        else if (type == PlayerListView.ListActionType.ACTION_OPT && (listType == Player_List_Myfriend || listType == Player_List_Group)) {
            actionPlayer = player;

            ActionSheet menuView = new ActionSheet(this);
            menuView.addItems("修改显示名称", "调整分组", "公开范围",
                    player.ignorePost ? "关注玩家" : "取消关注", "结束关系");
            menuView.setItemClickListener(this);
            menuView.showMenu();
        } else if (type == PlayerListView.ListActionType.ACTION_ADD) {
            IntentData.getDefault().dataObject = player;
            startActivity(new Intent(this, SendRequestActivity.class));
        } else if (type == PlayerListView.ListActionType.ACTION_RECYCLE && player.requestInfo != null) {
            // delete request
            player.relType = 0;
            // relType is reset locally before the server request to delete the pending request is
            // sent.
            FriendInterface.getDefault_2().DeleteFriendRequest(player.requestInfo.requestId);
        } else if (type == PlayerListView.ListActionType.ACTION_EDIT && listType == Player_List_Team_Member) {
            // MemberEditActivity receives the team as dataObject and the chosen member as extra
            // data.
            IntentData.getDefault().dataObject = extraData;
            IntentData.getDefault().setExtraData(player);
            startActivity(new Intent(this, MemberEditActivity.class));
        }
    }

    @Override
    public void onItemClick(final String itemStr) {
        // Items are dispatched by their display text, so every label here must match the strings
        // added in rightAction and playerActionSelect character for character.
        if (itemStr.equals("修改显示名称")) {
            IntentData.getDefault().dataObject = actionPlayer;
            startActivity(new Intent(this, ModifyNameActivity.class));
        } else if (itemStr.equals("调整分组")) {
            IntentData.getDefault().dataObject = actionPlayer;
            startActivity(new Intent(this, ChangeGroupActivity.class));
        } else if (itemStr.equals("公开范围")) {
            final OptionsPopupWindow popupSelector = new OptionsPopupWindow(this);
            final ArrayList<String> itemAry = new ArrayList<String>();
            itemAry.add("完全公开");
            itemAry.add("玩伴");
            itemAry.add("仅限自己");

            popupSelector.setPicker(itemAry);
            // openType maps to a picker row: "Ply" gives 1, "Owner" gives 2, and any other value
            // gives 0, the fully public row. For example, "Owner" preselects "仅限自己".
            int selectRow = 0;
            if (actionPlayer.openType.equals("Ply"))
                selectRow = 1;
            else if (actionPlayer.openType.equals("Owner"))
                selectRow = 2;
            popupSelector.setSelectOptions(selectRow);
            popupSelector.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // The reverse mapping turns the picked row's text into the server value, so
                    // row 1 "玩伴" becomes "Ply". The local openType changes before the server call,
                    // without waiting for a reply.
                    String name = itemAry.get(options1);
                    String openValue = "Open";
                    if (name.equals("玩伴"))
                        openValue = "Ply";
                    else if (name.equals("仅限自己"))
                        openValue = "Owner";
                    actionPlayer.openType = openValue;
                    FriendInterface.getDefault_2().UpdateFriendPravicy(actionPlayer.playerId, openValue);
                }
            });
            popupSelector.showAtLocation(findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM, 0, 0);
        } else if (itemStr.equals("取消关注")) {
            // The waiting indicator is hidden by the follow branch of the ResultInfo handler once
            // it sees this player's id.
            showWaiting();
            ActInterface.getDefault_2().DeleteFollowObject(actionPlayer.playerId);
        } else if (itemStr.equals("关注玩家")) {
            showWaiting();
            ActInterface.getDefault_2().FollowObject(actionPlayer);
        } else if (itemStr.equals("添加玩伴")) {
            startActivity(new Intent(this, FindPlayerActivity.class));
        } else if (itemStr.equals("创建新的分组")) {
            startActivity(new Intent(this, NewGroupActivity.class));
        } else if (itemStr.equals("查看分组玩伴")) {
            startActivity(new Intent(this, GroupListActivity.class));
        } else if (itemStr.equals("查看其他分组")) {
            // In group mode "查看其他分组" simply closes this screen and returns to the previous one.
            finish();
        } else if (itemStr.equals("添加分组成员") || itemStr.equals("重命名")) {
            // Both items open NewGroupActivity with the current group. The "add" flag is set only
            // for adding members, so rename opens it without that extra.
            Intent intent = new Intent(this, NewGroupActivity.class);
            if (itemStr.equals("添加分组成员"))
                intent.putExtra("add", true);
            IntentData.getDefault().dataObject = extraData;
            startActivity(intent);
        } else if (itemStr.equals("删除分组") || itemStr.equals("结束关系")) {
            // One confirmation dialog serves both deletions. itemStr is final so the click
            // listener can tell them apart.
            String title = "删除分组";
            String content = "确定删除当前分组吗？";
            if (itemStr.equals("结束关系")) {
                title = "删除好友";
                content = "确定删除该好友吗？";
            }
            HulaUtil.showDialog(PlayerListActivity.this,
                    title, content, "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemStr.equals("删除分组")) {
                                GroupInfo group = (GroupInfo) extraData;
                                // Group deletion closes the screen right away without waiting for
                                // a reply. Friend deletion instead shows the waiting indicator,
                                // which the DeleteFriend result branch hides before refreshing the
                                // list.
                                FriendInterface.getDefault_2().DeleteFriendGroup(group.groupId);
                                finish();
                            } else {
                                showWaiting();
                                FriendInterface.getDefault_2().DeleteFriend(actionPlayer.playerId);
                            }

                        }
                    }, null);

        }
    }
}
