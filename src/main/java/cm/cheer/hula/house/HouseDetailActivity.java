/*
 * Supplies DetailActivity's hooks (titles, cover, head, texts, actions, tabs) from one HouseInfo.
 * The house comes either from IntentData or from an "id" extra, and is replaced by the fetched
 * copy when it arrives. After loading, initActions builds the bottom actions and the more-menu
 * from the viewer's role. onItemClick serves both the more-menu and the contact ActionSheets,
 * since this activity is their listener. Follow, comment and phone actions go through the server
 * interfaces, and their replies return to the onEventMainThread handlers.
 */
package cm.cheer.hula.house;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.WebActivity;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.DetailActivity;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.event.NewEventActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.CommentInterfacce;
import cm.cheer.hula.server.ContactInfo;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows one house. Loading is a chain of events: houseDetail, then HouseDongtaiList, then
 * PlayersInHouse, then ObjectIsFollowed when a player is logged in. initActions and show run only at the end of the
 * chain.
 */
public class HouseDetailActivity extends DetailActivity {

    /**
     * Replaced as a whole when the fetched house arrives, so other fields should not hold on to
     * the old instance.
     */
    private HouseInfo detailHouse = null;
    /**
     * actionStrAry and actionImageAry are kept index-aligned; optActionAtIndex maps a tapped index
     * back to its text.
     */
    private ArrayList<String> actionStrAry = new ArrayList<String>();
    private ArrayList<Drawable> actionImageAry = new ArrayList<Drawable>();
    private ArrayList<String> moreStrAry = new ArrayList<String>();
    private ArrayList<PlayerInfo> signPlayerAry = new ArrayList<PlayerInfo>();
    private ArrayList<DongtaiInfo> dongtaiAry = null;
    /**
     * Set when a number is chosen, then read by the call and save-contact items.
     */
    private String selectPhoneNumber = null;

    /**
     * Each fragment is created on first use of its tab and reused afterwards.
     */
    private HouseHomeFragment homeFragment = null;
    private PlaceFragment placeFragment = null;
    private CommentFragment commentFragment = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailHouse = (HouseInfo) IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();

        // Without an object, only an "id" extra can build a bare house; with neither, no request
        // is made and detailHouse stays null.
        if (detailHouse == null) {
            String houseId = this.getIntent().getStringExtra("id");
            if (houseId != null && houseId.length() != 0) {
                detailHouse = new HouseInfo();
                detailHouse.houseId = houseId;
            } else {
                return;
            }
        }

        HouseInterface.getDefault_2().houseDetail(detailHouse.houseId);

        // When opened from a notification, that notification is deleted on the server.
        if (this.getIntent().getStringExtra("ntfid") != null) {
            NotifyInterface.getDefault_2().DeleteNotify(this.getIntent().getStringExtra("ntfid"));
        }
    }

    /**
     * Rebuilt from scratch on each call, so repeated calls after follow changes do not pile up
     * entries. The manager gets one action and one menu item. Anyone else gets 联系, and when logged
     * in also 签到 and 关注 plus 评价 in the menu: three actions and four items when logged in, one and
     * three otherwise.
     */
    private void initActions() {
        actionStrAry.clear();
        actionImageAry.clear();
        moreStrAry.clear();
        PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
        // A house without a manager, or no logged-in player, falls to the visitor branch.
        if (player != null && detailHouse.houseManager != null && player.playerId.equals(detailHouse.houseManager.playerId)) {
            actionStrAry.add("动态");
            actionImageAry.add(this.getResources().getDrawable(R.drawable.detail_post));

            moreStrAry.add("创办活动");

        } else {
            actionStrAry.add("联系");
            actionImageAry.add(this.getResources().getDrawable(R.drawable.detail_call));

            moreStrAry.add("转发");
            moreStrAry.add("分享");

            if (player != null) {
                moreStrAry.add("评价");

                actionStrAry.add("签到");
                actionImageAry.add(this.getResources().getDrawable(R.drawable.detail_sign));

                actionStrAry.add("关注");
                // The follow icon reflects isFollow as last reported by ObjectIsFollowed.
                if (detailHouse.isFollow) {
                    actionImageAry.add(this.getResources().getDrawable(R.drawable.detail_followed));
                } else {
                    actionImageAry.add(this.getResources().getDrawable(R.drawable.detail_unfollow));
                }
            }

            moreStrAry.add("投诉");
        }
    }

    public void onEventMainThread(HouseInfo house) {
        // Events for other houses are ignored.
        if (detailHouse.houseId.equals(house.houseId)) {
            // The order times set on the old object are copied so they survive the swap to the
            // fetched one.
            house.orderStartTime = detailHouse.orderStartTime;
            house.orderEndTime = detailHouse.orderEndTime;
            detailHouse = house;

            DongtaiInterface.getDefault_2().HouseDongtaiList(detailHouse.houseId, 0, 2);
        }
    }

    public void onEventMainThread(QueryResult result) {
        // identify must match this house, so lists fetched for other houses do not land here.
        if ("HouseDongtaiList".equals(result.action) && result.identify.equals(detailHouse.houseId)) {
            dongtaiAry = (ArrayList<DongtaiInfo>) result.resultAry;
            PlayerInterface.getDefault_2().PlayersInHouse(detailHouse.houseId);
        } else if ("PlayersInHouse".equals(result.action) && result.identify.equals(detailHouse.houseId)) {
            signPlayerAry = (ArrayList<PlayerInfo>) result.resultAry;
            detailHouse.signPlayerAry = signPlayerAry;

            // A logged-in player needs the follow state before the actions can be built; a guest
            // gets them built now.
            if (PlayerInterface.getDefault_2().loginPlayer != null) {
                ActInterface.getDefault_2().ObjectIsFollowed(detailHouse.houseId);
            } else {
                initActions();
                show();
            }
        }
    }

    public void onEventMainThread(ResultInfo result) {
        // Only results whose content is this house's id are handled.
        if (result.content != null && result.content.equals(detailHouse.houseId)) {

            if (result.action.equals("ObjectIsFollowed")) {
                // Closes the spinner opened by the follow toggle or by startComment.
                hideWaiting();
                detailHouse.isFollow = result.isFollowed;
                initActions();
                show();
            } else if (result.action.equals("DeleteFollowObject") || result.action.equals("FollowObject")) {
                if (PlayerInterface.getDefault_2().loginPlayer != null) {
                    ActInterface.getDefault_2().ObjectIsFollowed(detailHouse.houseId);
                }
            } else if (result.action.equals("CanComment")) {
                hideWaiting();
                // Comments are allowed only where the server reports the player may comment; the
                // toast says the player has not signed in at this house.
                if (!result.canComment) {
                    Toast toast = Toast.makeText(this, "您没有在该场馆签到，不能发表评价", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    IntentData.getDefault().dataObject = detailHouse;
                    this.startActivity(new Intent(this, NewCommentActivity.class));
                }
            } else if (result.action.equals("AddComment")) {
                // A new comment reloads the list only if the comment tab has been opened.
                if (commentFragment != null) {
                    commentFragment.refetchComments();
                }
            }
        }
    }

    @Override
    public String getDetailTitle() {
        return detailHouse.houseName;
    }

    @Override
    public Boolean hasRightButton() {
        // False until initActions runs; afterwards every branch adds at least one menu item.
        return moreStrAry.size() > 0 ? true : false;
    }

    @Override
    public String[] getMoreActionAry() {
        String[] strAry = new String[moreStrAry.size()];
        for (int i = 0; i < moreStrAry.size(); i++) {
            strAry[i] = moreStrAry.get(i);
        }

        return strAry;
    }

    /**
     * Phone handling takes two steps: a number picked from the contact sheet opens a second sheet,
     * whose call or save item then uses selectPhoneNumber.
     */
    @Override
    public void onItemClick(String itemStr) {
        if (itemStr.equals("创办活动")) {
            IntentData.getDefault().dataObject = detailHouse;
            this.startActivity(new Intent(this, NewEventActivity.class));
        } else if (itemStr.equals("转发")) {
            IntentData.getDefault().dataObject = detailHouse;
            Intent intent = new Intent(this, NewDongtaiActivity.class);
            intent.putExtra("type", NewDongtaiActivity.DONGTAI_FORWARD_HOUSE);

            this.startActivity(intent);
        } else if (itemStr.equals("分享")) {
            ShareView.share(this, detailHouse);
        } else if (itemStr.equals("评价")) {
            this.startComment();
        } else if (itemStr.equals("投诉")) {

        } else if (itemStr.equals("直接呼叫对方")) {
            // ACTION_CALL places the call directly rather than opening the dialer.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + selectPhoneNumber));
            startActivity(intent);
        } else if (itemStr.equals("保存到通讯录")) {
            Intent intent = new Intent(Intent.ACTION_INSERT,
                    Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
            intent.setType("vnd.android.cursor.dir/person");
            intent.putExtra("phone", selectPhoneNumber);
            startActivity(intent);
        } else if (HulaUtil.isNumber(itemStr)) {
            this.selectPhoneNumber = itemStr;

            ActionSheet menuView = new ActionSheet(this);
            menuView.setSheetTitle(selectPhoneNumber);
            menuView.addItems("直接呼叫对方", "保存到通讯录");
            menuView.setItemClickListener(this);
            menuView.showMenu();
        }
    }

    @Override
    public int getDefaultCover() {
        return R.drawable.cover_house;
    }

    @Override
    public String getCoverUrl() {
        return detailHouse.coverUrl;
    }

    @Override
    public Boolean coverForOtherAction() {
        // When true, a cover tap runs coverAction, which opens the 360 picture URL in WebActivity.
        return detailHouse.has360Pic;
    }

    @Override
    public void coverAction() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", detailHouse.houseName);
        intent.putExtra("url", detailHouse.url360Pic);
        this.startActivity(intent);
    }

    @Override
    public int getDefaultHead() {
        return R.drawable.house_logo;
    }

    @Override
    public String getHeadUrl() {
        return detailHouse.logoUrl;
    }

    @Override
    public Boolean enableHeadEdit() {
        return false;
    }

    @Override
    public void changePictureAction(Bitmap image, String imageUrl,
                                    boolean isCover) {

    }

    @Override
    public String getNameText() {
        return detailHouse.houseName;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String getSeconText() {
        // Open 08:00 and close 22:00 gives "08:00~22:00"; only a close time gives "~22:00"; only
        // an open time gives "08:00"; neither gives null.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String openTimeString = null;
        if (detailHouse.openTime != null) {
            openTimeString = format.format(detailHouse.openTime);
        }
        if (detailHouse.closeTime != null) {
            openTimeString = (openTimeString != null ? openTimeString : "") + "~"
                    + format.format(detailHouse.closeTime);
        }

        return openTimeString;
    }

    @Override
    public String getThirdText() {
        // For signCount 12 this yields "12位玩家去过", and the highlight below picks out "12".
        return Integer.toString(detailHouse.signCount) + "位玩家去过";
    }

    @Override
    public String getThirdHighlightText() {
        return Integer.toString(detailHouse.signCount);
    }

    @Override
    public void actionForThirdText() {
        IntentData.getDefault().dataObject = detailHouse;
        this.startActivity(new Intent(this, HousePlayersActivity.class));
    }

    @Override
    public ArrayList<Drawable> getDetailActions() {
        return actionImageAry;
    }

    @Override
    public ArrayList<String> getDetailActionTexts() {
        return actionStrAry;
    }

    @Override
    public void optActionAtIndex(int index) {
        // The index relies on the same order as the icons built in initActions.
        String actionStr = actionStrAry.get(index);
        if (actionStr.equals("动态")) {
            IntentData.getDefault().dataObject = detailHouse;
            Intent intent = new Intent(this, NewDongtaiActivity.class);
            intent.putExtra("type", NewDongtaiActivity.DONGTAI_HOUSE);

            this.startActivity(intent);
        } else if (actionStr.equals("联系")) {
            // Several contacts list their numbers, and picking one reaches the isNumber branch of
            // onItemClick; a single contact skips straight to the call/save sheet.
            if (detailHouse.contactAry.length > 0) {
                ActionSheet menuView = new ActionSheet(this);
                if (detailHouse.contactAry.length != 1) {
                    String[] itemStr = new String[detailHouse.contactAry.length];
                    for (int i = 0; i < detailHouse.contactAry.length; i++) {
                        ContactInfo contact = detailHouse.contactAry[i];
                        itemStr[i] = contact.number;
                    }

                    menuView.addItems(itemStr);
                } else {
                    ContactInfo contact = detailHouse.contactAry[0];
                    this.selectPhoneNumber = contact.number;
                    menuView.setSheetTitle(selectPhoneNumber);
                    menuView.addItems("直接呼叫对方", "保存到通讯录");
                }
                menuView.setItemClickListener(this);
                menuView.showMenu();
            } else {
                Toast toast = Toast.makeText(this, "该场馆没有录入联系方式", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (actionStr.equals("签到")) {
            // Sign-in is refused when distance is above 500; exactly 500 is still allowed.
            if (detailHouse.distance > 500) {
                Toast toast = Toast.makeText(this, "您当前不在该场馆内，不能签到", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                IntentData.getDefault().dataObject = detailHouse;
                Intent intent = new Intent(this, NewDongtaiActivity.class);
                intent.putExtra("type", NewDongtaiActivity.DONGTAI_SIGN);

                this.startActivity(intent);
            }
        } else if (actionStr.equals("关注")) {
            showWaiting();
            // The reply to either call reaches the ResultInfo handler, which queries the follow
            // state again.
            if (detailHouse.isFollow) {
                ActInterface.getDefault_2().DeleteFollowObject(detailHouse.houseId);
            } else {
                ActInterface.getDefault_2().FollowObject(detailHouse);
            }
        }
    }

    @Override
    public String[] getTabItemText() {
        return this.getResources().getStringArray(R.array.detail_house_tab_ary);
    }

    @Override
    public int getSelectTabIndex() {
        return 0;
    }

    @Override
    public Fragment fragmentAtTabIndex(int tabIndex) {
        // Indexes other than 0 to 2 return null.
        Fragment fragment = null;
        if (tabIndex == 0) {
            this.enableBottomView(false);
            if (homeFragment == null) {
                // The home tab gets dongtaiAry as it stands when the tab is first shown.
                homeFragment = new HouseHomeFragment(detailHouse, dongtaiAry);
            }
            fragment = homeFragment;
        } else if (tabIndex == 1) {
            this.enableBottomView(false);
            if (placeFragment == null) {
                placeFragment = new PlaceFragment(detailHouse);
            }
            fragment = placeFragment;
        } else if (tabIndex == 2) {
            // The bottom view, with the actions (the house manager's 动态 among them), shows on the
            // comment tab for everyone.
            this.enableBottomView(true);

            if (commentFragment == null) {
                commentFragment = new CommentFragment(detailHouse);
            }
            fragment = commentFragment;
        }
        return fragment;
    }

    @Override
    public void startComment() {
        // A guest gets the login dialog; otherwise the server is asked whether this player may
        // comment, and the reply comes back as a CanComment result.
        if (PlayerInterface.getDefault_2().loginPlayer == null) {
            HulaUtil.showLoginDialog(this);
        } else {
            this.showWaiting();
            CommentInterfacce.getDefault_2().CanComment(PlayerInterface.getDefault_2().loginPlayer.playerId, detailHouse.houseId);
        }
    }


}
