/*
 * TeamDetailActivity fills a shared detail layout for one team and routes its actions. onCreate
 * only requests the team; the TeamInfo event replaces detailTeam, keeps lists fetched before, and
 * asks for role tags, venues, join requests for a manager, and the follow state. The follow-state
 * reply, or the TeamInfo event itself when no one is logged in, runs initActions and show().
 * Buttons and menu items are dispatched by their label text, so labels built in initActions must
 * match those tested in optActionAtIndex and onItemClick. Child screens receive detailTeam through
 * the single IntentData slot, and outMemberId pairs a leave request with its result.
 */
package cm.cheer.hula.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.DetailActivity;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.event.NewEventActivity;
import cm.cheer.hula.photo.YingxiangFragment;
import cm.cheer.hula.player.PlayerListActivity;
import cm.cheer.hula.player.SendRequestActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.RoleInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Team detail (like event/DetailEventActivity): opened with an IntentData TeamInfo (often a stub
 * holding only teamId) or an "id" extra. Loads the team, then its role tags, venues and (for a
 * manager) join requests, and shows TeamHomeFragment, the team's posts and its pictures.
 *
 * A manager (the founder, or a member with TeamRole 1) edits the team (EditTeamActivity), its role
 * tags (RoleListActivity) and members (PlayerListActivity team-member mode → MemberEditActivity).
 * Others ask to join through SendRequestActivity; everyone logged in can follow.
 */
public class TeamDetailActivity extends DetailActivity {

	/**
	 * Replaced wholesale by each TeamInfo event; child screens receive this object, and edits made
	 * to it in place are seen here.
	 */
	private TeamInfo detailTeam = null;
	private ArrayList<PlayerInfo> requestAry = null;				// 入队申请 (manager only)
	private ArrayList<String> actionStrAry = new ArrayList<String>();
	private ArrayList<Drawable> actionImageAry = new ArrayList<Drawable>();
	/**
	 * Menu labels; empty until initActions runs, which also hides the right button.
	 */
	private ArrayList<String> moreStrAry = new ArrayList<String>();
	/**
	 * The three tab fragments are built lazily once and reused.
	 */
	private TeamHomeFragment homeFragment = null;
	private DongtaiFragment dongtaiFragment = null;
	private YingxiangFragment yingxiangFragment = null;
	/**
	 * teamMemberId of a pending leave request, set just before OutOfTeam and cleared when its
	 * result arrives.
	 */
	private String outMemberId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IntentData is a single shared slot: read the handed-over team, then clear it.
		detailTeam = (TeamInfo) IntentData.getDefault().dataObject;
		// Clearing right away keeps the slot free for the screens this one starts.
		IntentData.getDefault().clear();

		// Without a handed-in team, a stub is built from the "id" extra; with no id at all
		// detailTeam stays null and every event handler below returns early.
		if (detailTeam == null) {
			String teamId = getIntent().getStringExtra("id");
			if (teamId == null || teamId.length() == 0) {
				return;
			}
			detailTeam = new TeamInfo();
			detailTeam.teamId = teamId;
		}
		TeamInterface.getDefault_2().DetailTeamInfo(detailTeam.teamId);
		// A notification id passed in is deleted once this screen opens.
		if (getIntent().getStringExtra("ntfid") != null) {
			// Deleted on the server once the screen opens; the team request above is not affected.
			NotifyInterface.getDefault_2().DeleteNotify(getIntent().getStringExtra("ntfid"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EditTeamActivity (request 3) edits detailTeam in place.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// The home fragment may not exist yet if its tab was never shown.
			if (homeFragment != null) {
				homeFragment.refresh(detailTeam);
			}
			show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The login player's row in the member list, or null.
	 */
	private PlayerInfo myMember() {
		PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
		if (loginPlayer == null || detailTeam.memberAry == null) {
			return null;
		}
		// The first member with the login player's id wins; null when no row matches.
		for (PlayerInfo member : detailTeam.memberAry) {
			if (loginPlayer.playerId.equals(member.playerId)) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Manager if the login player founded the team or is a member with teamRole 1; no login means
	 * never.
	 */
	private boolean isManager() {
		PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
		if (loginPlayer == null) {
			return false;
		}
		PlayerInfo me = myMember();
		return loginPlayer.playerId.equals(detailTeam.ownerId) || (me != null && me.teamRole == 1);
	}

	/**
	 * Either the login player is in the member list or the team's Flag says member, so the flag
	 * counts while memberAry holds no matching row.
	 */
	private boolean isMember() {
		// Flag 2 = member (memberRole is the team's Flag)
		return myMember() != null || detailTeam.memberRole == 2;
	}

	private void initActions() {
		// actionStrAry and actionImageAry stay aligned: optActionAtIndex maps an icon back to its
		// label.
		actionStrAry.clear();
		// All three lists are rebuilt from scratch so a changed role or follow state never leaves
		// stale entries.
		actionImageAry.clear();
		moreStrAry.clear();

		// Only the manager menu uses this label; for others the 关注 button keeps its text and only
		// its icon follows the state.
		String followStr = detailTeam.isFollowed ? "取消关注" : "关注";
		if (isManager()) {
			actionStrAry.add("编辑");
			actionImageAry.add(getResources().getDrawable(R.drawable.detail_edit));
			actionStrAry.add("成员");
			actionImageAry.add(getResources().getDrawable(R.drawable.list_manager));
			actionStrAry.add("发帖");
			actionImageAry.add(getResources().getDrawable(R.drawable.detail_post));

			moreStrAry.add("角色标签");
			moreStrAry.add("创办活动");
			moreStrAry.add(followStr);
			moreStrAry.add("删除团队");
		} else {
			// For example a plain member gets buttons 发帖, 成员, 关注 and menu 举报团队, 退出团队.
			if (isMember()) {
				actionStrAry.add("发帖");
				actionImageAry.add(getResources().getDrawable(R.drawable.detail_post));
				actionStrAry.add("成员");
				actionImageAry.add(getResources().getDrawable(R.drawable.list_manager));
			} else if (detailTeam.memberRole == 1) {
				// Flag 1 = a join request of the login player is pending (requestId = OperateID)
				actionStrAry.add("撤销申请");
				actionImageAry.add(getResources().getDrawable(R.drawable.detail_delete));
			} else {
				actionStrAry.add("申请加入");
				actionImageAry.add(getResources().getDrawable(R.drawable.detail_add));
			}
			// Button text stays "关注" either way; followAction decides from isFollowed whether to
			// follow or unfollow.
			actionStrAry.add("关注");
			if (detailTeam.isFollowed) {
				actionImageAry.add(getResources().getDrawable(R.drawable.detail_followed));
			} else {
				actionImageAry.add(getResources().getDrawable(R.drawable.detail_unfollow));
			}

			moreStrAry.add("举报团队");
			if (isMember()) {
				moreStrAry.add("退出团队");
			}
		}
	}

	/**
	 * The screen is filled here. Until the TeamInfo arrives, detailTeam may be a stub with only
	 * teamId.
	 */
	public void onEventMainThread(TeamInfo team) {
		// The bus carries TeamInfo for any team, so only the one with this teamId is taken.
		if (detailTeam == null || !detailTeam.teamId.equals(team.teamId)) {
			return;
		}
		// TeamInfo(JSON) leaves these unset; lists fetched separately are kept until they come
		// again.
		if (team.memberAry == null) {
			team.memberAry = new ArrayList<PlayerInfo>();
		}
		// The venue list is carried over from the old object, or starts empty.
		team.placeAry = detailTeam.placeAry != null ? detailTeam.placeAry : new ArrayList<HouseInfo>();
		// May still be null here until TeamRoleList answers; screens that need it check first.
		team.roleAry = detailTeam.roleAry;
		// From here on isManager and isMember use the new member list.
		detailTeam = team;
		if (homeFragment != null) {
			homeFragment.refresh(detailTeam);
		}

		TeamInterface.getDefault_2().TeamRoleList(detailTeam.teamId);
		TeamInterface.getDefault_2().ActivePlaceList(detailTeam.teamId);
		// Join requests are fetched only for a manager; requestAry stays null otherwise.
		if (isManager()) {
			TeamInterface.getDefault_2().TeamRequestList(detailTeam.teamId);
		}

		// With a login the follow state comes first; its result draws the screen.
		if (PlayerInterface.getDefault_2().loginPlayer != null) {
			ActInterface.getDefault_2().ObjectIsFollowed(detailTeam.teamId);
		} else {
			// Without a login, no follow-state reply will come, so the screen is drawn now.
			initActions();
			show();
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		// Ignored while no team is loaded, for instance when onCreate found no id.
		if (detailTeam == null) {
			return;
		}
		// Each list reply is matched by mainType and by identify equal to this teamId.
		if ("TeamRoleList".equals(result.mainType) && detailTeam.teamId.equals(result.identify)) {
			detailTeam.roleAry = (ArrayList<RoleInfo>) result.resultAry;
		} else if ("ActivePlaceList".equals(result.mainType) && detailTeam.teamId.equals(result.identify)) {
			detailTeam.placeAry = (ArrayList<HouseInfo>) result.resultAry;
			if (homeFragment != null) {
				homeFragment.refresh(detailTeam);
			}
		} else if ("TeamRequestList".equals(result.mainType) && detailTeam.teamId.equals(result.identify)) {
			// Held for showMembers; it may still be null if a manager opens the members before
			// this arrives.
			requestAry = (ArrayList<PlayerInfo>) result.resultAry;
		} else if ("uploadFile".equals(result.mainType)
				&& ("teamDetailCover".equals(result.identify) || "teamDetailLogo".equals(result.identify))) {
			// The uploadFile branch is matched by the tags changePictureAction sends, not by
			// teamId.
			ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>) result.resultAry;
			// An empty result list means no URL, so nothing is saved.
			if (resultAry.size() == 0) {
				return;
			}
			// The keys are the ones TeamInfo parses: Img = cover, Logo = logo.
			String url = resultAry.get(0).resultStr;
			Map<String, String> dataMap = new HashMap<String, String>();
			// The local field is set before UpdateTeam so the new picture is used at once.
			if (result.identify.equals("teamDetailCover")) {
				detailTeam.coverUrl = url;
				dataMap.put("Img", url);
			} else {
				detailTeam.teamLogo = url;
				dataMap.put("Logo", url);
			}
			TeamInterface.getDefault_2().UpdateTeam(detailTeam.teamId, dataMap);
		}
	}

	public void onEventMainThread(ResultInfo result) {
		if (detailTeam == null) {
			return;
		}
		// Follow and request results name the team in content; delete and leave results below are
		// matched by identify.
		if (result.content != null && result.content.equals(detailTeam.teamId)) {
			if ("ObjectIsFollowed".equals(result.action)) {
				// Hides the waiting mark from followAction or from a follow change.
				hideWaiting();
				// The new follow state is stored before initActions reads it for the labels and
				// icon.
				detailTeam.isFollowed = result.isFollowed;
				initActions();
				show();
			} else if ("FollowObject".equals(result.action) || "DeleteFollowObject".equals(result.action)) {
				// The follow change is toasted here; the screen is redrawn only after the state is
				// read back.
				Toast.makeText(this, "FollowObject".equals(result.action) ? "已关注该团队" : "已取消关注该团队",
						Toast.LENGTH_SHORT).show();
				// The new state is read back; its result hides the waiting mark and redraws.
				ActInterface.getDefault_2().ObjectIsFollowed(detailTeam.teamId);
			} else if ("DeleteTeamRequest".equals(result.action)) {
				// After a withdrawn request the team is reloaded so memberRole and requestId
				// reflect it.
				hideWaiting();
				TeamInterface.getDefault_2().DetailTeamInfo(detailTeam.teamId);
			}
		} else if ("DeleteTeam".equals(result.action) && detailTeam.teamId.equals(result.identify)) {
			// The team no longer exists, so the screen closes.
			hideWaiting();
			finish();
		} else if ("OutOfTeam".equals(result.action) && outMemberId != null && outMemberId.equals(result.identify)) {
			hideWaiting();
			// Cleared so a later result with the same id is not taken as this one.
			outMemberId = null;
			// Reloaded so the member list and actions drop the player who left.
			TeamInterface.getDefault_2().DetailTeamInfo(detailTeam.teamId);
		} else if ("AddTeamRole".equals(result.action)) {
			// RoleListActivity adds the new tag without its id; the list is read again for it.
			TeamInterface.getDefault_2().TeamRoleList(detailTeam.teamId);
		}
	}

	/**
	 * SendRequestActivity marks the team it was handed (memberRole 1) and posts "ntfRequestTeam";
	 * the team is loaded again for the request id.
	 */
	public void onEventMainThread(String action) {
		// Runs only while the request id is still unknown; the reload fills requestId, which 撤销申请
		// needs.
		if (action.equals("ntfRequestTeam") && detailTeam != null && detailTeam.memberRole == 1
				&& detailTeam.requestId == null) {
			TeamInterface.getDefault_2().DetailTeamInfo(detailTeam.teamId);
		}
	}

	private void followAction() {
		// The waiting mark stays until the ObjectIsFollowed reply that the follow or unfollow
		// result asks for.
		showWaiting();
		// Unfollow takes only the id, while follow takes the whole team object.
		if (detailTeam.isFollowed) {
			ActInterface.getDefault_2().DeleteFollowObject(detailTeam.teamId);
		} else {
			ActInterface.getDefault_2().FollowObject(detailTeam);
		}
	}

	/**
	 * A manager gets PlayerListActivity's team-member mode (join requests, member editing);
	 * others a plain list of the members.
	 */
	private void showMembers() {
		Intent intent = new Intent(this, PlayerListActivity.class);
		intent.putExtra("title", "团队成员");
		// The manager check decides both the list mode and what goes through IntentData.
		if (isManager()) {
			// MemberEditActivity, opened from a member row, reads team.roleAry.
			if (detailTeam.roleAry == null) {
				Toast.makeText(this, "正在加载团队信息，请稍候", Toast.LENGTH_SHORT).show();
				TeamInterface.getDefault_2().TeamRoleList(detailTeam.teamId);
				return;
			}
			// Team-member mode gets the whole team in dataObject and the join requests as extra
			// data.
			intent.putExtra("type", PlayerListActivity.Player_List_Team_Member);
			IntentData.getDefault().dataObject = detailTeam;
			IntentData.getDefault().setExtraData(requestAry);
		} else {
			// Others get only the member list, with no type extra.
			IntentData.getDefault().dataObject = detailTeam.memberAry;
		}
		startActivity(intent);
	}

	@Override
	public String getDetailTitle() {
		return detailTeam.teamName;
	}

	@Override
	public Boolean hasRightButton() {
		return moreStrAry.size() > 0 ? true : false;
	}

	@Override
	public String[] getMoreActionAry() {
		// Copies the menu labels in order; the label string, not its index, is passed back to
		// onItemClick.
		String[] strAry = new String[moreStrAry.size()];
		for (int i = 0; i < moreStrAry.size(); i++) {
			strAry[i] = moreStrAry.get(i);
		}
		return strAry;
	}

	@Override
	public void onItemClick(String itemStr) {
		// Every menu item requires a logged-in player.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			// No menu action runs without a login.
			HulaUtil.showLoginDialog(this);
			return;
		}
		if (itemStr.equals("角色标签")) {
			// RoleListActivity reads team.roleAry, which TeamRoleList fills.
			if (detailTeam.roleAry == null) {
				// The list is requested now; the user has to choose the item again once it
				// arrives.
				Toast.makeText(this, "正在加载角色标签，请稍候", Toast.LENGTH_SHORT).show();
				TeamInterface.getDefault_2().TeamRoleList(detailTeam.teamId);
				return;
			}
			// RoleListActivity works on this same object, so tags it changes show up here.
			IntentData.getDefault().dataObject = detailTeam;
			startActivity(new Intent(this, RoleListActivity.class));
		} else if (itemStr.equals("创办活动")) {
			// NewEventActivity receives the team through the shared slot.
			IntentData.getDefault().dataObject = detailTeam;
			startActivity(new Intent(this, NewEventActivity.class));
		} else if (itemStr.equals("关注") || itemStr.equals("取消关注")) {
			// Both labels reach followAction, which decides the direction from isFollowed.
			followAction();
		} else if (itemStr.equals("删除团队")) {
			// Only the confirm button sends DeleteTeam; the DeleteTeam result then closes this
			// screen.
			HulaUtil.showDialog(this, "删除团队", "确定删除该团队吗？", "确定", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showWaiting();
							TeamInterface.getDefault_2().DeleteTeam(detailTeam.teamId);
						}
					}, null);
		} else if (itemStr.equals("退出团队")) {
			// The member row supplies the teamMemberId OutOfTeam needs; without a matching row
			// nothing happens.
			final PlayerInfo me = myMember();
			if (me == null) {
				return;
			}
			HulaUtil.showDialog(this, "退出团队", "确定退出该团队吗？", "确定", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showWaiting();
							// Set before the request so the OutOfTeam result can be matched to it.
							outMemberId = me.teamMemberId;
							TeamInterface.getDefault_2().OutOfTeam(detailTeam.teamId, me.teamMemberId);
						}
					}, null);
		} else if (itemStr.equals("举报团队")) {
			// A bottom picker of report reasons; the chosen label is sent with the team object.
			final OptionsPopupWindow popWin = new OptionsPopupWindow(this);
			final ArrayList<String> itemAry = new ArrayList<String>();
			itemAry.add("被骚扰了");
			itemAry.add("垃圾内容");
			itemAry.add("侵权内容");
			itemAry.add("裸露或色情内容");
			itemAry.add("暴力或危害行为");
			itemAry.add("仇恨言论");
			itemAry.add("我朋友的账户可能被黑或被破坏了");

			popWin.setPicker(itemAry);
			popWin.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// options1 is the index into itemAry, so the label sent is the visible one.
					CustomInterface.getDefault_2().Report(TeamDetailActivity.this.detailTeam, itemAry.get(options1));
				}
			});
			popWin.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public int getDefaultCover() {
		return R.drawable.cover_team;
	}

	@Override
	public String getCoverUrl() {
		return detailTeam.coverUrl;
	}

	@Override
	public Boolean enableCoverEdit() {
		// Only a manager may change the cover or, below, the logo.
		return isManager();
	}

	@Override
	public String getHeadUrl() {
		return detailTeam.teamLogo;
	}

	@Override
	public Boolean enableHeadEdit() {
		return isManager();
	}

	@Override
	public void changePictureAction(Bitmap image, String action, boolean isCover) {
		// A new image is saved to a file and uploaded; its URL returns through the uploadFile
		// branch of the QueryResult handler.
		if (image != null) {
			// The URL comes back as an "uploadFile" QueryResult with this tag.
			String path = HulaUtil.saveBitmap(image);
			ArrayList<String> pathAry = new ArrayList<String>();
			pathAry.add(path);
			// The tag marks cover or logo, which the QueryResult handler uses to pick Img or Logo.
			BaseInterface.uploadFile(pathAry, detailTeam, isCover ? "teamDetailCover" : "teamDetailLogo", true);
		} else if (action != null && action.equals("删除照片")) {
			// Removing a picture stores an empty string locally and sends it under the same key as
			// an upload would.
			Map<String, String> dataMap = new HashMap<String, String>();
			if (isCover) {
				detailTeam.coverUrl = "";
				dataMap.put("Img", "");
			} else {
				detailTeam.teamLogo = "";
				dataMap.put("Logo", "");
			}
			TeamInterface.getDefault_2().UpdateTeam(detailTeam.teamId, dataMap);
		}
	}

	@Override
	public String getNameText() {
		return detailTeam.teamName;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getBackgroundImage() {
		return getResources().getDrawable(R.drawable.gray_btn_bg);
	}

	@Override
	public String getExtraInfoText() {
		// Labels as NewTeamActivity shows the three privacy values.
		if ("Open".equals(detailTeam.teamPravcy)) {
			return "公开";
		} else if ("Closed".equals(detailTeam.teamPravcy)) {
			return "封闭";
		} else if ("Secret".equals(detailTeam.teamPravcy)) {
			return "秘密";
		}
		return null;
	}

	@Override
	public String getSeconText() {
		String str = "";
		// Sport and city are joined by two spaces, so "A" and "B" give "A  B"; either alone shows
		// by itself, and neither gives "".
		if (detailTeam.sportName != null) {
			str = detailTeam.sportName;
		}
		if (detailTeam.city != null && detailTeam.city.length() > 0) {
			if (str.length() > 0) str += "  ";
			str += detailTeam.city;
		}
		return str;
	}

	@Override
	public String getThirdText() {
		// For example "12位成员", with "12" highlighted.
		return Integer.toString(detailTeam.memberCount) + "位成员";
	}

	/**
	 * Must be the same number text as in getThirdText so the highlight finds it.
	 */
	@Override
	public String getThirdHighlightText() {
		return Integer.toString(detailTeam.memberCount);
	}

	@Override
	public void actionForThirdText() {
		showMembers();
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
		// Every button needs a login, as the menu does.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(this);
			return;
		}
		// index is the position of a button; actionImageAry holds its icon at the same index.
		String actionStr = actionStrAry.get(index);
		if (actionStr.equals("编辑")) {
			IntentData.getDefault().dataObject = detailTeam;
			// Request 3 is what onActivityResult waits for to redraw after editing.
			startActivityForResult(new Intent(this, EditTeamActivity.class), 3);
		} else if (actionStr.equals("成员")) {
			showMembers();
		} else if (actionStr.equals("发帖")) {
			IntentData.getDefault().dataObject = detailTeam;
			Intent intent = new Intent(this, NewDongtaiActivity.class);
			intent.putExtra("type", NewDongtaiActivity.DONGTAI_TEAM);
			startActivity(intent);
		} else if (actionStr.equals("关注")) {
			followAction();
		} else if (actionStr.equals("申请加入")) {
			IntentData.getDefault().dataObject = detailTeam;
			startActivity(new Intent(this, SendRequestActivity.class));
		} else if (actionStr.equals("撤销申请")) {
			// Nothing happens while requestId is still unknown; the reload after the request fills
			// it.
			if (detailTeam.requestId != null) {
				showWaiting();
				TeamInterface.getDefault_2().DeleteTeamRequest(detailTeam.requestId, detailTeam.teamId);
			}
		}
	}

	@Override
	public String[] getTabItemText() {
		return getResources().getStringArray(R.array.detail_tab_ary);
	}

	/**
	 * The detail screen always opens on the home tab.
	 */
	@Override
	public int getSelectTabIndex() {
		return 0;
	}

	/**
	 * Each fragment is built once and reused: 0 home, 1 the team's posts (DongtaiFragment
	 * listType 2), 2 its pictures.
	 */
	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		// Fragments get detailTeam or its teamId when first built; only the home fragment is
		// handed later TeamInfo replacements through refresh.
		if (tabIndex == 0) {
			if (homeFragment == null) {
				homeFragment = new TeamHomeFragment(detailTeam);
			}
			return homeFragment;
		} else if (tabIndex == 1) {
			if (dongtaiFragment == null) {
				dongtaiFragment = new DongtaiFragment(detailTeam.teamId, 2);
			}
			return dongtaiFragment;
		} else if (tabIndex == 2) {
			if (yingxiangFragment == null) {
				yingxiangFragment = new YingxiangFragment(detailTeam);
			}
			return yingxiangFragment;
		}
		return null;
	}
}
