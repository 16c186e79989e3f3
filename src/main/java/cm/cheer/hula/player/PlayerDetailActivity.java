/*
 * Shows one player's profile on top of DetailActivity's layout: header texts, cover and head
 * pictures, an action row, an overflow menu and three tabs. onCreate takes the player from the
 * shared IntentData holder or an "id" extra and asks PlayerInterface for details; everything after
 * that is driven by the onEventMainThread handlers. The PlayerInfo reply becomes detailPlayer and
 * starts a friend-count request, and that count's ResultInfo reply fills friendCount and calls
 * show(). initActions picks the buttons by whether the viewer is this player, a friend or neither,
 * and their follow, unfollow, delete, withdraw and picture actions report back through the same
 * handlers. detailPlayer stays null until the matching PlayerInfo event arrives, and many
 * overrides read it.
 */
package cm.cheer.hula.player;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.DetailActivity;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.photo.YingxiangFragment;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerDetailActivity extends DetailActivity {
    
    /**
     * The object handed in through IntentData, or a bare PlayerInfo holding only the id; its
     * ignorePost and requestInfo are copied onto every matching detail reply.
     */
    private PlayerInfo originalPlayer = null;
    /**
     * Full record from the PlayerDetail reply; null until it arrives, which the ResultInfo handler
     * checks before doing anything.
     */
    private PlayerInfo detailPlayer = null;
    
    /**
     * Parallel with actionImageAry: index i of one is the label for index i of the other, and
     * optActionAtIndex maps the index it is given back to a label here.
     */
    private ArrayList<String> actionStrAry = new ArrayList<String>();
    private ArrayList<Drawable> actionImageAry = new ArrayList<Drawable>();
    /**
     * Overflow menu labels, filled only when viewing a friend; its size alone decides
     * hasRightButton.
     */
    private ArrayList<String> moreStrAry = new ArrayList<String>();
    
    /**
     * Filled from the FriendCountOfPlayer reply and shown in the third header line; stays 0 until
     * then.
     */
    private int friendCount = 0;

    private DongtaiFragment dongtaiFragment = null;
    private PlayerHomeFragment homeFragment = null;
    private YingxiangFragment yingxiangFragment = null;
    
    /**
     * Waiting dialog opened by actionForThirdText and dismissed and cleared when the friend list
     * arrives.
     */
    private ProgressDialog popWaiting = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared holder is cleared straight after reading so a later screen does not pick up
        // this player.
        originalPlayer = (PlayerInfo)IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();
        
        // With nothing handed over, a PlayerInfo carrying only the "id" extra is built; a missing
        // or empty id returns before any request, leaving originalPlayer null.
        if (originalPlayer == null)
        {
            String playerId = getIntent().getStringExtra("id");
            if (playerId == null || playerId.length() == 0)
            {
                return;
            }
            
            originalPlayer = new PlayerInfo();
            originalPlayer.playerId = playerId;
        }
        
        String loginPlayerId = "00000000-0000-0000-0000-000000000000";
        // The viewer's id goes with the request; the default string is replaced whenever a player
        // is logged in.
        if (PlayerInterface.getDefault_2().loginPlayer != null)
        {
            loginPlayerId = PlayerInterface.getDefault_2().loginPlayer.playerId;
        }
        // The reply comes back as a PlayerInfo event handled by onEventMainThread(PlayerInfo).
        PlayerInterface.getDefault_2().PlayerDetail(originalPlayer.playerId, loginPlayerId);
        
        if (getIntent().getStringExtra("ntfid") != null)
        {
            NotifyInterface.getDefault_2().DeleteNotify(getIntent().getStringExtra("ntfid"));//删除通知
        }
    }
    
    /**
     * Rebuilds all three label lists from scratch, so it can run again after a friend deletion
     * without duplicating entries. Three cases: own profile gives edit and post buttons; a friend
     * gives remove and chat buttons plus rename and regroup in the overflow; anyone else gives add
     * and chat. A null loginPlayer skips straight to the friend check.
     */
    private void initActions()
    {
        actionStrAry.clear();
        actionImageAry.clear();
        moreStrAry.clear();
        PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
        if (loginPlayer != null && detailPlayer.playerId.equals(loginPlayer.playerId))
        { //登录玩家查看自己的详情
            actionStrAry.add("编辑");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_edit));
            actionStrAry.add("动态");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_post));
        }
        else if (FriendInterface.getDefault_2().isMyFriend(detailPlayer))
        { //查看某个好友的详情
            actionStrAry.add("解除玩伴");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_delete));
            actionStrAry.add("聊天");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_chat));
            
            moreStrAry.add("修改显示名称");
            moreStrAry.add("调整分组");
        }
        else
        { //查看某个非好友的详情
            actionStrAry.add("加玩伴");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_add));
            actionStrAry.add("聊天");
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_chat));
        }
    }
    
    /**
     * Events for other players are ignored by comparing ids with originalPlayer.
     */
    public void onEventMainThread(final PlayerInfo player) {
        if (originalPlayer.playerId.equals(player.playerId))
        {
            // These two fields are carried over from originalPlayer, overwriting whatever the
            // reply holds, before the reply replaces detailPlayer.
            player.ignorePost = originalPlayer.ignorePost;
            player.requestInfo = originalPlayer.requestInfo;
            detailPlayer = player;
            initActions();

            // Second request in the chain; show() is only called once this count reply arrives.
            FriendInterface.getDefault_2().FriendCountOfPlayer(detailPlayer.playerId);
        }
    }
    
    /**
     * Handles two replies: this player's friend list, requested by actionForThirdText, and picture
     * upload results from changePictureAction.
     */
    public void onEventMainThread(final QueryResult result) {
        if (result.mainType.equals("queryPlayer") && result.action.equals("PlayerFriendList") && result.identify.equals(detailPlayer.playerId))
        {
            if (popWaiting != null)
            {
                popWaiting.dismiss();
                popWaiting = null;
            }

            // The list travels in the shared IntentData holder rather than as an Intent extra.
            Intent intent = new Intent(this, PlayerListActivity.class);
            intent.putExtra("title", "玩伴列表");
            IntentData.getDefault().dataObject = result.resultAry;
            startActivity(intent);
        }
        else if (result.mainType.equals("uploadFile") && (result.identify.equals("addCover") || result.identify.equals("addHead")))
        { //上传结果
            // Only the first ResultInfo is read; its action tells which picture was uploaded, and
            // the returned URL is stored on detailPlayer and sent to PlayerUpdate as PictureBigUrl
            // for the cover or PictureSmallUrl for the head.
            ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>)result.resultAry;
            ResultInfo info = resultAry.get(0);
            
            Map<String, String> dataMap = new HashMap<String, String>();
            if (info.action.equals("addCover"))
            {
                dataMap.put("PictureBigUrl", info.resultStr);
                detailPlayer.personalCoverUrl = info.resultStr;
            }
            else if (info.action.equals("addHead"))
            {
                dataMap.put("PictureSmallUrl", info.resultStr);
                detailPlayer.headUrl = info.resultStr;
            }
            PlayerInterface.getDefault_2().PlayerUpdate("Open", dataMap);
        }
    }

    /**
     * Branches are tried in order and the first match wins, so while viewing one's own profile
     * every non-count result lands in the second branch and the follow and delete branches apply
     * only to other players.
     */
    public void onEventMainThread(final ResultInfo result) {
        if (detailPlayer == null)
        {
            return;
        }
        
        // Example: a reply with count 12 for this player sets friendCount to 12, and show()
        // redraws the header with 12 in the third line.
        if (result.action.equals("FriendCountOfPlayer") && result.content != null && result.content.equals(detailPlayer.playerId))
        {
            friendCount = result.count;
            show();
        }
        else if (detailPlayer.playerId.equals(PlayerInterface.getDefault_2().getLoginPlayerId()))
        {//登录玩家信息变化
            // The home tab is refreshed only if it has already been created by fragmentAtTabIndex.
            if (homeFragment != null && 
                    (result.action.equals("PlayerUpdate") || 
                     result.action.equals("PlayerUpdateArchievement") || 
                     result.action.equals("PlayerAddArchievement") || 
                     result.action.equals("PlayerUpdateSchool") || 
                     result.action.equals("PlayerAddSchool") || 
                     result.action.equals("PlayerUpdateWork") || 
                     result.action.equals("PlayerAddWork") || 
                     result.action.equals("PlayerUpdateContact") || 
                     result.action.equals("PlayerAddContact")))
            {
                homeFragment.refresh();
            }
            
            // PlayerUpdate is what this class sends after a picture change, so only it triggers a
            // header redraw.
            if (result.action.equals("PlayerUpdate"))
            {
                show();
            }
        }
        else if ((result.action.equals("FollowObject") || result.action.equals("DeleteFollowObject")) 
                 && result.content != null && result.content.equals(detailPlayer.playerId))
        { //关注
            hideWaiting();
            
            // ignorePost false means followed; the value is copied to originalPlayer so the next
            // detail reply keeps it.
            if (result.action.equals("FollowObject"))
            {
                detailPlayer.ignorePost = false;
            }
            else
            {
                detailPlayer.ignorePost = true;
            }
            originalPlayer.ignorePost = detailPlayer.ignorePost;
            
            if (detailPlayer.ignorePost == false)
            {
                Toast.makeText(this, "已关注该好友", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, "已取消关注该好友", Toast.LENGTH_SHORT).show();
            }
        }
        else if (result.action.equals("DeleteFriend") && result.content != null && result.content.equals(detailPlayer.playerId))
        {
            // The local friend cache must change before initActions, which asks isMyFriend; the
            // buttons then switch to add and chat and the overflow empties.
            hideWaiting();
            FriendInterface.getDefault_2().removeFriend(detailPlayer);
            
            Toast.makeText(this, "已删除该好友", Toast.LENGTH_SHORT).show();
            initActions();
            show();
        }
    }
    
    @Override
    public String getDetailTitle()
    {
        return detailPlayer.propName();
    }
    
    @Override
    public Boolean hasRightButton()
    {
        // True only in the friend case, the one case where initActions fills moreStrAry.
        if (moreStrAry.size() > 0)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public String[] getMoreActionAry()
    {
        String[] strAry = new String[moreStrAry.size()];
        for (int i = 0; i < moreStrAry.size(); i++)
        {
            strAry[i] = moreStrAry.get(i);
        }

        return strAry;
    }
    
    /**
     * Receives both the overflow labels and the ActionSheet labels built in optActionAtIndex,
     * matched by exact text, so the two sets of labels must stay equal. Any item while logged out
     * only opens the login dialog.
     */
    @Override
    public void onItemClick(String itemStr)
    {
        if (PlayerInterface.getDefault_2().loginPlayer == null)
        {
            HulaUtil.showLoginDialog(PlayerDetailActivity.this);
        }
        else if (itemStr.equals("修改显示名称"))
        {
            // The target screen gets the player through the shared IntentData holder.
            IntentData.getDefault().dataObject = detailPlayer;
            Intent intent = new Intent(this, ModifyNameActivity.class);
            startActivity(intent);
        }
        else if (itemStr.equals("调整分组"))
        {
            IntentData.getDefault().dataObject = detailPlayer;
            Intent intent = new Intent(this, ChangeGroupActivity.class);
            startActivity(intent);
        }
        else if (itemStr.equals("引荐玩伴"))
        {
            
        }
        else if (itemStr.equals("结束关系"))
        {
            String title = "删除好友";
            String content = "确定删除该好友吗？";
            //根据操作执行
            HulaUtil.showDialog(this, title, content, "确定", "取消", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The waiting dialog opens only after confirmation and is hidden by the
                    // DeleteFriend branch of the ResultInfo handler.
                    showWaiting();
                    FriendInterface.getDefault_2().DeleteFriend(detailPlayer.playerId);
                }
            }, null);
        }
        else if (itemStr.equals("取消关注"))
        {
            // Hidden again by the FollowObject or DeleteFollowObject branch of the ResultInfo
            // handler.
            showWaiting();
            ActInterface.getDefault_2().DeleteFollowObject(detailPlayer.playerId);
        }
        else if (itemStr.equals("关注玩家"))
        {
            showWaiting();
            ActInterface.getDefault_2().FollowObject(detailPlayer);
        }
        else if (itemStr.equals("加为玩伴"))
        {
            IntentData.getDefault().dataObject = detailPlayer;
            Intent intent = new Intent(this, SendRequestActivity.class);
            startActivity(intent);
        }
        else if (itemStr.equals("撤回请求"))
        {
            // Local state is reset at once, without waiting for a reply; the request id must be
            // read before requestInfo is cleared.
            if (detailPlayer.requestInfo != null) 
            {
                detailPlayer.relType = 0;//非好友
                FriendInterface.getDefault_2().DeleteFriendRequest(detailPlayer.requestInfo.requestId);
                detailPlayer.requestInfo = null;
                // The opening object is the caller's list row, which needs its request to match the
                // reply, so later refreshes copy from detailPlayer instead.
                originalPlayer = detailPlayer;
            }
        }
    }
    
    @Override
    public int getDefaultCover()
    {
        return R.drawable.cover_player;
    }
    
    @Override
    public String getCoverUrl()
    {
        return detailPlayer.personalCoverUrl;
    }
    
    @Override
    public Boolean enableCoverEdit()
    {
        // Editing is allowed only when the logged-in player is the one shown.
        if (PlayerInterface.getDefault_2().loginPlayer != null && 
                PlayerInterface.getDefault_2().loginPlayer.playerId.equals(detailPlayer.playerId))
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public int getDefaultHead()
    {
        return R.drawable.default_head;
    }
    
    @Override
    public String getHeadUrl()
    {
        return detailPlayer.headUrl;
    }
    
    @Override
    public Boolean enableHeadEdit()
    {
        // Head editing follows the same rule as cover editing.
        return enableCoverEdit();
    }
    
    /**
     * A new bitmap is saved to a file and uploaded under the tag addCover or addHead, which the
     * QueryResult handler matches; with no bitmap and the delete label, the URL is blanked both
     * locally and on the server. Any other combination does nothing.
     */
    @Override
    public void changePictureAction(Bitmap image, String action, boolean isCover)
    {
        if (image != null)
        {
            String path = HulaUtil.saveBitmap(image);
            ArrayList<String> pathAry = new ArrayList<String>();
            pathAry.add(path);
            BaseInterface.uploadFile(pathAry, detailPlayer, isCover ? "addCover" : "addHead", true);
        }
        else if (action != null && action.equals("删除照片"))
        {
            Map<String, String> dataMap = new HashMap<String, String>();
            if (isCover)
            {
                dataMap.put("PictureBigUrl", "");
                detailPlayer.personalCoverUrl = "";
            }
            else
            {
                dataMap.put("PictureSmallUrl", "");
                detailPlayer.headUrl = "";
            }
            PlayerInterface.getDefault_2().PlayerUpdate("Open", dataMap);
        }
    }

    @Override
    public String getNameText()
    {
        return detailPlayer.propName();
    }
    
    @Override
    public Drawable getExtraInfoImage()
    {
        // Gender values other than these two give no icon.
        if (detailPlayer.gender.equals("Male"))
        {
            return getResources().getDrawable(R.drawable.gender_male);
        }
        else if (detailPlayer.gender.equals("Female"))
        {
            return getResources().getDrawable(R.drawable.gender_female);
        }
        
        return null;
    }

    @Override
    public String getSeconText()
    {
        return detailPlayer.favoriteSports;
    }
    
    @Override
    public String getThirdText()
    {
        // Example: friendCount 5 yields the count followed by the unit text, and
        // getThirdHighlightText returns just "5", the part shown highlighted.
        return Integer.toString(friendCount) + "位玩家";
    }

    @Override
    public String getThirdHighlightText()
    {
        return Integer.toString(friendCount);
    }
    
    @Override
    public void actionForThirdText()
    {
        // The dialog is stored so the QueryResult handler can dismiss it when the list arrives.
        popWaiting = HulaUtil.showPopWaiting(this);
        FriendInterface.getDefault_2().PlayerFriendList(detailPlayer.playerId);
    }

    @Override
    public ArrayList<Drawable> getDetailActions()
    {
        return actionImageAry;
    }

    @Override
    public ArrayList<String> getDetailActionTexts()
    {
        return actionStrAry;
    }
    
    @Override
    public void optActionAtIndex(int index)
    {
        // The index comes from the base class and is looked up in the label list built by
        // initActions.
        String actionStr = actionStrAry.get(index);
        if (actionStr.equals("编辑"))
        {
            Intent intent = new Intent(this, ModifyInfoActivity.class);
            startActivity(intent);

            IntentData.getDefault().dataObject = detailPlayer;
        }
        else if (actionStr.equals("动态"))
        {
            Intent intent = new Intent(this, NewDongtaiActivity.class);
            startActivity(intent);
        }
        else if (actionStr.equals("解除玩伴") || actionStr.equals("加玩伴"))
        {
            // Builds a two-item ActionSheet whose labels onItemClick dispatches on. The first item
            // ends the relation for a friend; for a non-friend it is add, or withdraw when relType
            // is 3 or a request is pending.
            String firstStr = "结束关系";
            String secondStr;
            
            if (actionStr.equals("加玩伴"))
            {
                firstStr = "加为玩伴";
                if (detailPlayer.relType == 3 || detailPlayer.requestInfo != null)
                {//已发送过请求或者等待确认
                    firstStr = "撤回请求";
                }
            }
            
            // Logged-out viewers always see the follow item, which onItemClick then turns into the
            // login prompt.
            if (detailPlayer.ignorePost == false && PlayerInterface.getDefault_2().loginPlayer != null)
            {
                secondStr = "取消关注";
            }
            else
            {
                secondStr = "关注玩家";
            }
            
            ActionSheet menuView = new ActionSheet(this);
            menuView.addItems(firstStr, secondStr);
            menuView.setItemClickListener(this);
            menuView.showMenu();
        }
        else if (actionStr.equals("聊天"))
        {
            
        }
    }

    @Override
    public int getSelectTabIndex()
    {
        // Friends open on tab 1, the posts tab; everyone else opens on tab 0.
        if (FriendInterface.getDefault_2().isMyFriend(detailPlayer))
        {
            return 1;
        }
        return 0;
    }
    
	/**
	 * Each tab's fragment is created once from detailPlayer on first request and reused
	 * afterwards; an index outside 0 to 2 returns null.
	 */
	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		Fragment fragment = null;
		if (tabIndex == 0)
        {
            if (homeFragment == null)
            {
                homeFragment = new PlayerHomeFragment(detailPlayer);
            }
			fragment = homeFragment;
        }
        else if (tabIndex == 1)
        {
            if (dongtaiFragment == null)
            {
                dongtaiFragment = new DongtaiFragment(detailPlayer.playerId, 1);
            }
			fragment = dongtaiFragment;
        }
        else if (tabIndex == 2)
        {
            if (yingxiangFragment == null)
            {
                yingxiangFragment = new YingxiangFragment(detailPlayer);
            }
			fragment = yingxiangFragment;
        }
		return fragment;
	}
}
