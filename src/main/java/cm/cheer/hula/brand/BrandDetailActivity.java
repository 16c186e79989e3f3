/*
 * Shows one brand's detail screen. The brand comes from the IntentData handoff or from an "id"
 * extra, and the full record is requested from BrandInterface. The DetailActivity template is
 * filled once that record arrives in onEventMainThread(BrandInfo). detailBrank.isFollowed is
 * fetched for a logged-in player and fetched again after every follow or unfollow result, and each
 * update rebuilds the action lists through initActions. The action button and the right-hand menu
 * both open an ActionSheet whose choice comes back to onItemClick.
 */
package cm.cheer.hula.brand;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.DetailActivity;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.photo.YingxiangFragment;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.BrandInfo;
import cm.cheer.hula.server.BrandInterface;
import cm.cheer.hula.server.JsonParse;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandDetailActivity extends DetailActivity {
    /**
     * Holds a longitude and latitude read from the "Lng" and "Lat" keys of a JSON object through
     * JsonParse.jsonDoubleValue; the constructor declares JSONException for its caller to handle.
     */
    public class Coordinate {
        public Double longitude;
        public Double latitue;
        public Coordinate(JSONObject data) throws JSONException {
            longitude = JsonParse.jsonDoubleValue(data, "Lng");
            latitue = JsonParse.jsonDoubleValue(data, "Lat");
        }
    }

    /**
     * Replaced by each BrandInfo result; the template getters below read it directly, so they
     * expect that result to have arrived.
     */
    private BrandInfo detailBrank = null;
    private ArrayList<PlayerInfo> requestAry = null;
    /**
     * Texts and icons at the same index describe one detail action button, and moreStrAry holds
     * the right-hand menu entries; initActions rebuilds all three together.
     */
    private ArrayList<String> actionStrAry = new ArrayList<>();
    private ArrayList<Drawable> actionImageAry = new ArrayList<>();
    private ArrayList<String> moreStrAry = new ArrayList<>();

    private BrandHomeFragment homeFragment = null;
    private DongtaiFragment dongtaiFragment = null;
    private YingxiangFragment yingxiangFragment = null;

    public Coordinate coordinate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IntentData is a shared handoff slot, so it is cleared right after reading and a later
        // screen opened without a handoff does not receive this brand.
        detailBrank = (BrandInfo)IntentData.getDefault().dataObject;
        IntentData.getDefault().clear();
        // Without a handed-over brand, a stub holding only LgId is built from the "id" extra; with
        // neither, the method returns before any request is made.
        if (detailBrank == null) {
            String brandId = getIntent().getStringExtra("id");
            if (brandId == null || brandId.length() == 0)
                return;
            detailBrank = new BrandInfo();
            detailBrank.LgId = brandId;
        }
        BrandInterface.getDefault_2().DetailBrandInfo(detailBrank.LgId);
        // When an "ntfid" extra is present, that notification is deleted through NotifyInterface.
        if (getIntent().getStringExtra("ntfid") != null) {
            NotifyInterface.getDefault_2().DeleteNotify(getIntent().getStringExtra("ntfid"));
        }
    }

    /**
     * The single action button always gets the text "加入". Its icon shows the followed state only
     * for a logged-in player, and the not-followed icon otherwise. "发帖" goes into the right menu
     * only when CanPutPost is 1, which is what makes hasRightButton true.
     */
    private void initActions() {
        actionStrAry.clear();
        actionImageAry.clear();
        moreStrAry.clear();
        if (PlayerInterface.getDefault_2().loginPlayer != null) {
            if (detailBrank.isFollowed) {
                actionImageAry.add(getResources().getDrawable(R.drawable.detail_isfollow));
            } else {
                actionImageAry.add(getResources().getDrawable(R.drawable.detail_follow));
            }
        } else {
            actionImageAry.add(getResources().getDrawable(R.drawable.detail_follow));
        }
        actionStrAry.add("加入");

        if (1 == detailBrank.CanPutPost) {
            moreStrAry.add("发帖");
        }
    }
    /**
     * Stores the full record and rebuilds the action lists before calling show(). For a logged-in
     * player it then requests the follow state, which arrives later as a ResultInfo.
     */
    public void onEventMainThread(BrandInfo brand) {
        detailBrank = brand;
        initActions();
        show();
        if (PlayerInterface.getDefault_2().loginPlayer != null) {
            ActInterface.getDefault_2().ObjectIsFollowed(detailBrank.LgId);
        }
    }
    /**
     * ObjectIsFollowed results update isFollowed and redraw the button. FollowObject and
     * DeleteFollowObject results are answered with a fresh ObjectIsFollowed query rather than read
     * directly.
     */
    public void onEventMainThread(ResultInfo result) {
        if (result.action.equals("ObjectIsFollowed")){
            detailBrank.isFollowed = result.isFollowed;
            initActions();
            initButton();
        } else if (result.action.equals("DeleteFollowObject") || result.action.equals("FollowObject")) {
            if (PlayerInterface.getDefault_2().loginPlayer != null) {
                ActInterface.getDefault_2().ObjectIsFollowed(detailBrank.LgId);
            }
        }
    }

    @Override
    public String getDetailTitle() {
        return detailBrank.LgName;
    }

    @Override
    public Boolean hasRightButton() {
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

    @Override
    public void rightAction(){
        // The sheet reports the chosen entry back to onItemClick, with this activity set as its
        // listener.
        if (hasRightButton()) {
            ActionSheet menuView = new ActionSheet(this);
            menuView.addItems(getMoreActionAry());
            menuView.setItemClickListener(this);
            menuView.showMenu();
        }
    }
    @Override
    public void onItemClick(String itemStr){
        // Every item requires a logged-in player; otherwise the login dialog is shown and nothing
        // else runs.
        if (PlayerInterface.getDefault_2().loginPlayer == null) {
            HulaUtil.showLoginDialog(this);
            return;
        }
        if (itemStr.equals("团队分享") || itemStr.equals("创办活动")) {

        } else if (itemStr.equals("设置主场")) {
            // Opens the house list in selection mode with request code 1, and passes the chosen
            // label as its title.
            Intent intent = new Intent(this, HouseListActivity.class);
            intent.putExtra("title", itemStr);
            intent.putExtra("type", HouseListActivity.SELECT_HOUSE_LIST);
            startActivityForResult(intent, 1);
        } else if (itemStr.equals("控制面板") || itemStr.equals("申请加入")) {

        } else if (itemStr.equals("取消关注") || itemStr.equals("关注")) {
            // The call is chosen from the stored isFollowed flag, not from the label tapped. Its
            // result then leads back to a follow-state query in onEventMainThread(ResultInfo).
            if (detailBrank.isFollowed) {
                ActInterface.getDefault_2().DeleteFollowObject(detailBrank.LgId);
            } else {
                ActInterface.getDefault_2().FollowObject(detailBrank);
            }
        } else if (itemStr.equals("发帖")) {
            // The brand reaches the post screen through the shared IntentData slot, not through an
            // extra.
            IntentData.getDefault().dataObject = detailBrank;
            Intent intent = new Intent(this, NewDongtaiActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public int getDefaultCover() {
        return R.drawable.cover_team;
    }
    @Override
    public String getCoverUrl() {
        return detailBrank.PicInfo.picPath;
    }
    @Override
    public Boolean enableCoverEdit() {
        return false;
    }
    @Override
    public int getDefaultHead() {
        return R.drawable.default_head;
    }
    @Override
    public String getHeadUrl() {
        return detailBrank.LogoInfo.picPath;
    }
    @Override
    public Boolean enableHeadEdit() {
        // Head editing follows the cover flag, so both stay off together.
        return enableCoverEdit();
    }
    @Override
    public String getNameText() {
        return detailBrank.LgName;
    }
    @Override
    public String getSeconText() {
        return detailBrank.Slogan;
    }
    @Override
    public String getThirdText() {
        // E.g. a FollowCnt of 12 gives "12人关注", and getThirdHighlightText returns the matching
        // "12".
        return String.valueOf(detailBrank.FollowCnt) + "人关注";
    }
    @Override
    public String getThirdHighlightText() {
        return String.valueOf(detailBrank.FollowCnt);
    }
    @Override
    public void actionForThirdText() {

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
        LogUtils.i("我走了optActionAtIndex的第     " + index + "   个button");
        // The index must lie within actionStrAry, which initActions fills with one entry. The
        // follow entry's label reflects isFollowed at the moment the sheet opens.
        String actionStr = actionStrAry.get(index);
        LogUtils.i("actionStr=   " + actionStr);
        ActionSheet menuView = new ActionSheet(this);
        if (actionStr.equals("加入")) {
            LogUtils.i("走了加入");
            menuView.addItems("申请加入", detailBrank.isFollowed ? "取消关注" : "关注");
        } else if (actionStr.equals("已加入")) {
            LogUtils.i("走了已加入");
            menuView.addItems("编辑个人资料", detailBrank.isFollowed ? "取消关注" : "关注", "退出团队");
        }
        menuView.setItemClickListener(this);
        menuView.showMenu();
    }
    @Override
    public String[] getTabItemText() {
        return getResources().getStringArray(R.array.detail_brand_tab_ary);
    }

    @Override
    public int getSelectTabIndex() {
        return 0;
    }
    @Override
    public Fragment fragmentAtTabIndex(int tabIndex) {
        // Each tab's fragment is created once and kept in its field, so switching tabs reuses the
        // same instance; an index outside 0 to 2 returns null.
        Fragment fragment = null;
        if (tabIndex == 0) {
            if (homeFragment == null) {
                homeFragment = new BrandHomeFragment(detailBrank);
            }
            fragment = homeFragment;
        } else if (tabIndex == 1) {
            if (dongtaiFragment == null) {
                dongtaiFragment = new DongtaiFragment(detailBrank.LgId, 6);
            }
            fragment = dongtaiFragment;
        } else if (tabIndex == 2) {
            if (yingxiangFragment == null) {
                yingxiangFragment = new YingxiangFragment(detailBrank);
            }
            fragment = yingxiangFragment;
        }
        return fragment;
    }
}
