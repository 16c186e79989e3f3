/*
 * Shows one event's detail screen on top of DetailActivity, feeding its title, cover, info lines,
 * action buttons, overflow menu, tabs and bottom join bar through the overridden hooks. onCreate
 * only obtains the event and requests its details; the screen is built when an EventInfo with the
 * same eventId reaches onEventMainThread, which rebuilds the action lists and bottom bar, calls
 * show() and starts a chained pair of team queries. Choices from the overflow menu and the
 * ActionSheet all reach onItemClick and are told apart by label text. Sub-screens exchange lists
 * through the shared IntentData slot, using request code 1 for invites and 2 for team sign-up.
 */
package cm.cheer.hula.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.DetailActivity;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.MapActivity;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.dongtai.DongtaiFragment;
import cm.cheer.hula.dongtai.NewDongtaiActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.login.LoginActivity;
import cm.cheer.hula.photo.YingxiangFragment;
import cm.cheer.hula.player.SelectPlayerActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;
import cm.cheer.hula.team.SelectTeamActivity;
import cm.cheer.hula.utils.LogUtils;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailEventActivity extends DetailActivity {

	private LinearLayout bottomBar;
	private TextView bottomtext1;
	private TextView bottomtext2;
	/**
	 * Replaced wholesale by each matching EventInfo; every hook below reads from it, so they
	 * assume it is non-null.
	 */
	private EventInfo detailEvent = null;
	/**
	 * Parallel to actionImageAry: entry i of each is the text and icon of button i, and
	 * optActionAtIndex looks a tapped index up in this list.
	 */
	private ArrayList<String> actionStrAry = new ArrayList<String>();
	private ArrayList<Drawable> actionImageAry = new ArrayList<Drawable>();
	/**
	 * Overflow menu labels; empty until initActions runs, so hasRightButton reports false before
	 * the details arrive.
	 */
	private ArrayList<String> moreStrAry = new ArrayList<String>();
	/**
	 * Tab fragments are created on first request in fragmentAtTabIndex and reused afterwards.
	 */
	private EventHomeFragment homeFragment = null;
	private DongtaiFragment dongtaiFragment = null;
	private YingxiangFragment yingxiangFragment = null;
	/**
	 * Teams already signed up; handed to SelectTeamActivity for team sign-up and overwritten by
	 * the "memberteam" query result.
	 */
	private ArrayList<TeamInfo> memberTeamAry = new ArrayList<TeamInfo>();
	/**
	 * Teams offered for invitation; handed to SelectTeamActivity when inviting and overwritten by
	 * the "inviteteam" query result.
	 */
	private ArrayList<TeamInfo> inviteTeamAry = new ArrayList<TeamInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller leaves the event in the shared IntentData slot; clearing it right away keeps
		// a later screen from picking up this stale object.
		detailEvent = (EventInfo) IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();

		// Without a handed-over object, a bare EventInfo carrying only the "id" extra is built; if
		// there is no id either, nothing is requested and the screen stays unfilled.
		if (detailEvent == null) {
			LogUtils.i("detailEvent == null");
			String eventId = getIntent().getStringExtra("id");
			if (eventId == null || eventId.length() == 0) {
				return;
			}
			detailEvent = new EventInfo();
			detailEvent.eventId = eventId;
		}
		LogUtils.i("在activity里" + detailEvent.toString());
		// Only the detail request is sent here; actions, bottom bar and show() wait for the
		// matching EventInfo handler.
		EventInterface.getDefault_2().DetailEvent(detailEvent.eventId);
		// When opened from a notification, its "ntfid" extra is used to delete that notification.
		if (getIntent().getStringExtra("ntfid") != null) {
			NotifyInterface.getDefault_2().DeleteNotify(
					getIntent().getStringExtra("ntfid"));
		}
	}

	/**
	 * Rebuilds all three lists from playerRelation, clearing first so repeated calls after each
	 * status change do not pile up entries. Relation 9 gets edit/post/invite buttons plus share
	 * and cancel; relations 1, 2 and 4 get sign-up (except 4), post and invite; any other value
	 * gets sign-up and invite, with posting moved into the overflow menu.
	 */
	private void initActions() {
		actionStrAry.clear();
		actionImageAry.clear();
		moreStrAry.clear();

		if (detailEvent.playerRelation == 9) {
			actionStrAry.add("编辑");
			actionImageAry
					.add(getResources().getDrawable(R.drawable.detail_edit));
			actionStrAry.add("发帖");
			actionImageAry
					.add(getResources().getDrawable(R.drawable.detail_post));
			actionStrAry.add("邀请");
			actionImageAry.add(getResources().getDrawable(
					R.drawable.detail_invite));

			moreStrAry.add("分享");
			moreStrAry.add("取消活动");
		} else if (detailEvent.playerRelation == 1
				|| detailEvent.playerRelation == 2
				|| detailEvent.playerRelation == 4) {
			if (detailEvent.playerRelation != 4) {
				actionStrAry.add("报名");
				actionImageAry.add(getResources().getDrawable(
						R.drawable.detail_add));
			}
			actionStrAry.add("发帖");
			actionImageAry
					.add(getResources().getDrawable(R.drawable.detail_post));
			actionStrAry.add("邀请");
			actionImageAry.add(getResources().getDrawable(
					R.drawable.detail_invite));

			moreStrAry.add("举报活动");
			moreStrAry.add("分享");
		} else {
			actionStrAry.add("报名");
			actionImageAry
					.add(getResources().getDrawable(R.drawable.detail_add));
			actionStrAry.add("邀请");
			actionImageAry.add(getResources().getDrawable(
					R.drawable.detail_invite));

			moreStrAry.add("举报活动");
			moreStrAry.add("发帖");
			moreStrAry.add("分享");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; other result codes fall straight through to the superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null) {
				// The extra key says which sub-screen replied, while the payload itself always
				// comes through IntentData and is cleared after reading.
				if (data.hasExtra("player")) {
					// 邀请球员返回
					@SuppressWarnings("unchecked")
					ArrayList<PlayerInfo> newMemberAry = (ArrayList<PlayerInfo>) IntentData
							.getDefault().dataObject;
					IntentData.getDefault().clear();

					EventInterface.getDefault_2().InvitePlayers(newMemberAry,
							detailEvent.eventId);
					// Appending to inviteAry matters because the next "邀请个人" list is built from
					// it, so newly invited players are included there.
					if (detailEvent.inviteAry == null) {
						detailEvent.inviteAry = newMemberAry;
					} else {
						detailEvent.inviteAry.addAll(newMemberAry);
					}

				} else if (data.hasExtra("sport")) {
					// 邀请球队中的选择项目返回
					SportInfo sport = (SportInfo) IntentData.getDefault().dataObject;
					IntentData.getDefault().clear();

					// Second step of inviting teams: the chosen sport's code and the current
					// invite list are passed to SelectTeamActivity under request code 1, whose
					// reply arrives in the "team" branch below.
					IntentData.getDefault().dataObject = inviteTeamAry;
					Intent intent = new Intent(this, SelectTeamActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("sport", sport.code);
					startActivityForResult(intent, 1);

				} else if (data.hasExtra("team")) {
					// 选择球队返回
					@SuppressWarnings("unchecked")
					ArrayList<TeamInfo> teamAry = (ArrayList<TeamInfo>) IntentData
							.getDefault().dataObject;
					IntentData.getDefault().clear();

					// Request code 1 comes from the invite-team path; code 2 comes only from
					// "团队报名" in onItemClick. A missing "notify" extra defaults to 1.
					if (requestCode == 1) {
						// 选择球队来邀请
						inviteTeamAry.addAll(teamAry);
						EventInterface.getDefault_2().InviteTeam(teamAry,
								detailEvent.eventId);
					} else {
						// 选择球队来报名
						memberTeamAry.addAll(teamAry);
						EventInterface.getDefault_2().TeamApply(detailEvent.eventId,
										teamAry,
										data.getIntExtra("notify", 1));
					}
				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onEventMainThread(EventInfo event) {
		// Events for other ids, or any event before detailEvent exists, are ignored, so several
		// detail screens can coexist.
		if (detailEvent == null || event == null || event.eventId == null || !event.eventId.equals(detailEvent.eventId)) {
			return;
		}
		detailEvent = event;
		initActions();
		initBottomBar();
		show();
		if (PlayerInterface.getDefault_2().loginPlayer != null) {
			// Follow status is only asked for a logged-in player; the answer comes back as an
			// "ObjectIsFollowed" ResultInfo.
			ActInterface.getDefault_2().ObjectIsFollowed(detailEvent.eventId);
		}

		// 查询报名的队与可以报名的队
		JSONObject queryObject = new JSONObject();
		try {
			queryObject.put("QueryKind", "6");
			queryObject.put("ObjId", detailEvent.eventId);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Starts the team query chain; the "memberteam" reply triggers the "inviteteam" query, so
		// inviteTeamAry stays as it was until both replies are in.
		TeamInterface.getDefault_2().QueryTeam(queryObject, "memberteam");
	}

	@SuppressLint("ResourceAsColor")
	private void initBottomBar() {
		bottomBar = getbottomBar();
		bottomtext1 = getbottomBarText1();
		bottomtext2 = getbottomBarText2();
		// A null Price leaves the first text untouched; 0 shows as free, any other value is
		// followed by the currency word.
		if (detailEvent.Price != null) {
			if (detailEvent.Price == 0) {
				bottomtext1.setText("免费");
			} else
				bottomtext1.setText(detailEvent.Price + "元");
		}

		// The click listener is only attached when joining is allowed; otherwise the bar is just
		// grayed.
		if (isAllowJoin()) {
			bottomBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (PlayerInterface.getDefault_2().loginPlayer == null) {
						DetailEventActivity.this.startActivity(new Intent(
								getApplicationContext(), LoginActivity.class));
					} else {
						Toast.makeText(getApplicationContext(), "参加活动",
								Toast.LENGTH_SHORT).show();
						// Applies with status 1, the same value "参加" sends from the menu, then
						// grays and disables the bar so a second tap cannot re-apply, and asks for
						// the member list again.
						EventInterface.getDefault_2().ApplyToEvent(
								detailEvent.eventId, 1);
						bottomtext2.setBackgroundColor(getResources().getColor(R.color.gray));
						bottomBar.setClickable(false);
						EventInterface.getDefault_2().EventMember(detailEvent.eventId);
					}

				}
			});
		} else {
			bottomtext2.setBackgroundColor(getResources().getColor(R.color.gray));
		}
	}

	@SuppressLint("ResourceAsColor")
	private boolean isAllowJoin() {
		// Relations 1, 3, 4 and 9 cannot join.
		if ((detailEvent.playerRelation == 1) || (detailEvent.playerRelation == 3)
				|| (detailEvent.playerRelation == 4)
				|| (detailEvent.playerRelation == 9)) {
			return false;
		}
		if (detailEvent.endTime != null) {
			Date curDate = new Date(System.currentTimeMillis());
			// Joining closes checkTime hours before endTime. With checkTime 2 the cut-off is
			// 7,200,000 ms: an end 3 hours away (10,800,000 ms) still allows joining, while an end
			// 1 hour away does not. Without an endTime, joining stays open.
			if (detailEvent.endTime.getTime() - curDate.getTime() <= detailEvent.checkTime * 60 * 60 * 1000) {
				return false;
			} else {
				return true;
			}
		} else
			return true;
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(QueryResult result) {
		// mainType picks the request family and identify picks the caller's tag, so replies meant
		// for other screens fall through untouched.
		if (result.mainType.equals("queryTeam")) {
			if (result.identify.equals("memberteam")) {
				memberTeamAry = (ArrayList<TeamInfo>) result.resultAry;

				// 查询可以邀请的队
				JSONObject queryObject = new JSONObject();
				try {
					queryObject.put("QueryKind", "7");
					queryObject.put("ObjId", detailEvent.eventId);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				TeamInterface.getDefault_2().QueryTeam(queryObject,
						"inviteteam");
			} else if (result.identify.equals("inviteteam")) {
				inviteTeamAry = (ArrayList<TeamInfo>) result.resultAry;
			}
		} else if (result.mainType.equals("uploadFile")) {
			if (result.identify.equals("addCover")) {
				ArrayList<ResultInfo> resultAry = (ArrayList<ResultInfo>) result.resultAry;
				// Only the first upload result is read, and coverUrl changes only when its action
				// is "addCover"; UpdateEvent is sent either way.
				ResultInfo info = resultAry.get(0);
				if (info.action.equals("addCover")) {
					detailEvent.coverUrl = info.resultStr;
				}
				EventInterface.getDefault_2().UpdateEvent(
						detailEvent);
			}
		}
	}

	public void onEventMainThread(ResultInfo result) {
		// result.content carries the event id, which filters out results for other objects.
		if (result.content == null || !result.content.equals(detailEvent.eventId)) {
			return;
		}

		if (result.action.equals("DeleteEvent")) {
			this.finish();
		} else if (result.action.equals("SignEvent")) {
			Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
			// Setting relation 4 locally makes initActions drop the sign-up button without waiting
			// for a fresh detail load.
			detailEvent.playerRelation = 4;
			initActions();
			show();
		} else if (result.action.equals("ObjectIsFollowed")) {
			// Ends the waiting indicator shown by the follow toggle in onItemClick.
			hideWaiting();
			detailEvent.isFollowed = result.isFollowed;
		} else if (result.action.equals("DeleteFollowObject")
				|| result.action.equals("FollowObject")) {
			// After following or unfollowing, the status is asked for again rather than flipped
			// locally, so isFollowed is only updated by the server's answer.
			if (PlayerInterface.getDefault_2().loginPlayer != null) {
				ActInterface.getDefault_2().ObjectIsFollowed(
						detailEvent.eventId);
			}
		}
	}

	@Override
	public String getDetailTitle() {

		return detailEvent.name;
	}

	@Override
	public Boolean hasRightButton() {
		return moreStrAry.size() > 0 ? true : false;
	}

	public Boolean hasRight2Button() {
		return true;
	}

	@Override
	public String[] getMoreActionAry() {
		// Copies the overflow labels into an array in the same order initActions added them.
		String[] strAry = new String[moreStrAry.size()];
		for (int i = 0; i < moreStrAry.size(); i++) {
			strAry[i] = moreStrAry.get(i);
		}
		return strAry;
	}

	@Override
	public void onItemClick(String itemStr) {
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(this);
			return;
		}
		if (itemStr.equals("分享")) {
			ShareView.share(this, detailEvent);
		} else if (itemStr.equals("取消活动")) {
			final String title = "取消活动";
			final String content = "确定取消活动吗？";
			HulaUtil.showDialog(this, title, content, "确定", "取消",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DetailEventActivity.this.showWaiting();
							// The waiting indicator stays up until the "DeleteEvent" result closes
							// the screen.
							EventInterface.getDefault_2().DeleteEvent(
									DetailEventActivity.this.detailEvent.eventId);
						}
					}, null);
		} else if (itemStr.equals("邀请个人")) {

			// Everyone who has joined, may join or was already invited is passed to the player
			// picker together with the "disable" flag.
			ArrayList<PlayerInfo> playerAry = new ArrayList<PlayerInfo>();

			if (detailEvent.joinAry != null) {
				playerAry.addAll(detailEvent.joinAry);
			}
			if (detailEvent.mayJoinAry != null) {
				playerAry.addAll(detailEvent.mayJoinAry);
			}
			if (detailEvent.inviteAry != null) {
				playerAry.addAll(detailEvent.inviteAry);
			}
			IntentData.getDefault().dataObject = playerAry;
			Intent intent = new Intent(this, SelectPlayerActivity.class);
			intent.putExtra("title", "邀请玩伴");
			intent.putExtra("disable", true);
			startActivityForResult(intent, 1);
		} else if (itemStr.equals("邀请团队")) {
			// First step of inviting teams; the sport picker's reply starts the team picker in
			// onActivityResult.
			Intent intent = new Intent(this, SelectSportActivity.class);
			intent.putExtra("selectSportMode", true);
			startActivityForResult(intent, 1);
		} else if (itemStr.equals("取消关注") || itemStr.equals("关注")) {
			showWaiting();
			// Chooses the call from the cached isFollowed flag, which is refreshed through
			// "ObjectIsFollowed" results.
			if (detailEvent.isFollowed) {
				ActInterface.getDefault_2().DeleteFollowObject(
						detailEvent.eventId);
			} else {
				ActInterface.getDefault_2().FollowObject(detailEvent);
			}
		} else if (itemStr.equals("举报活动")) {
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
				public void onOptionsSelect(int options1, int option2,
						int options3) {
					// options1 is the index of the picked reason in itemAry, and that reason text
					// is what gets reported.
					CustomInterface.getDefault_2().Report(
							DetailEventActivity.this.detailEvent,
							itemAry.get(options1));
				}
			});
			popWin.showAtLocation(
					findViewById(android.R.id.content).getRootView(),
					Gravity.BOTTOM, 0, 0);
		} else if (itemStr.equals("发帖")) {
			IntentData.getDefault().dataObject = detailEvent;
			Intent intent = new Intent(this, NewDongtaiActivity.class);
			startActivity(intent);
		} else if (itemStr.equals("团队报名")) {
			Intent intent = new Intent(this, SelectTeamActivity.class);
			IntentData.getDefault().dataObject = memberTeamAry;
			intent.putExtra("type", 0);
			startActivityForResult(intent, 2);
		} else if (itemStr.equals("退出活动")) {
			if (PlayerInterface.getDefault_2().loginPlayer == null) {
				this.startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			} else {
				// After leaving, the member list is requested again, just as the bottom-bar join
				// does.
				EventInterface.getDefault_2().LeaveEvent(
						detailEvent.eventId,
						PlayerInterface.getDefault_2().loginPlayer.playerId);
				Toast.makeText(getApplicationContext(), "退出活动",
						Toast.LENGTH_SHORT).show();

				EventInterface.getDefault_2().EventMember(detailEvent.eventId);
			}
		} else {
			// Maps the attendance choices to 1, 2 and 3. For example, "可能参加" gives tag 2; if
			// playerRelation is already 2 nothing is sent, otherwise the relation is set locally,
			// applied on the server and the actions are redrawn. Unmatched labels leave tag at 0
			// and do nothing.
			int tag = 0;
			if (itemStr.equals("参加")) {
				tag = 1;
			} else if (itemStr.equals("可能参加")) {
				tag = 2;
			} else if (itemStr.equals("不参加")) {
				tag = 3;
			}
			if (tag > 0 && detailEvent.playerRelation != tag) {
				detailEvent.playerRelation = tag;
				EventInterface.getDefault_2().ApplyToEvent(detailEvent.eventId,
						tag);
				initActions();
				show();
			}
		}
	}

	/**
	 * The 评论 button shows the event's full question list (活动咨询) in the tab area.
	 */
	@Override
	public void startComment() {
		TabView tabView = (TabView) findViewById(R.id.tabContentView);
		tabView.showExtraFragment(new EventCommentFragment(detailEvent));
	}

	@Override
	public int getDefaultCover() {
		return R.drawable.cover_activity;
	}

	@Override
	public String getCoverUrl() {
		return detailEvent.coverUrl;
	}

	@Override
	public Boolean enableCoverEdit() {
		// Only relation 9 may change the cover.
		return detailEvent.playerRelation == 9 ? true : false;
	}

	@Override
	public Boolean hasHead() {
		return false;
	}

	@Override
	public void changePictureAction(Bitmap image, String action, boolean isCover) {
		// A new image is saved and uploaded under "addCover" or "addHead"; the QueryResult handler
		// acts only on the "addCover" reply, where it stores the URL and updates the event.
		if (image != null) {
			String path = HulaUtil.saveBitmap(image);
			ArrayList<String> pathAry = new ArrayList<String>();
			pathAry.add(path);
			BaseInterface.uploadFile(pathAry, detailEvent, isCover ? "addCover"
					: "addHead", true);
		} else if (action != null) {
			// Deleting sets coverUrl to an empty string before updating; for a non-cover picture
			// the event is updated unchanged.
			if (action.equals("删除照片")) {
				if (isCover) {
					detailEvent.coverUrl = "";
				}
				EventInterface.getDefault_2().UpdateEvent(detailEvent);
			}
		}
	}

	@Override
	public String getNameText() {
		return detailEvent.name;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getBackgroundImage() {
		return getResources().getDrawable(R.drawable.gray_btn_bg);
	}

	@Override
	public String getExtraInfoText() {
		String pravcyStr = null;
		// Maps privacy and allowPlayerInvite to a label; for example "Member" with invites allowed
		// gives "成员与好友". Any other privacy value returns null.
		if (detailEvent.privacy.equals("Open")) {
			pravcyStr = "公开";
		} else if (detailEvent.privacy.equals("Secret")) {
			if (detailEvent.allowPlayerInvite) {
				pravcyStr = "仅限受邀者";
			} else {
				pravcyStr = "私密";
			}
		} else if (detailEvent.privacy.equals("Member")) {
			if (detailEvent.allowPlayerInvite) {
				pravcyStr = "成员与好友";
			} else {
				pravcyStr = "仅限成员";
			}
		}
		return pravcyStr;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public String getSeconText() {
		// Built per call because SimpleDateFormat is not thread-safe; the end time is appended
		// after " - " only when present.
		SimpleDateFormat dateFormater = new SimpleDateFormat("MM月dd日 HH:mm");
		String str = dateFormater.format(detailEvent.startTime);
		if (detailEvent.endTime != null) {
			str += " - " + dateFormater.format(detailEvent.endTime);
		}
		return str;
	}

	@Override
	public String getThirdText() {
		// An event may have no place.
		return detailEvent.place == null ? "" : detailEvent.place.placeName;
	}

	@Override
	public String getThirdHighlightText() {
		return null;
	}

	@Override
	public void actionForThirdText() {
		Intent intent = new Intent(this, MapActivity.class);
		// Sends the place name as the map title together with its coordinates.
		intent.putExtra("title", detailEvent.place.placeName);
		intent.putExtra("lat", detailEvent.place.latitue);
		intent.putExtra("lng", detailEvent.place.longitude);
		startActivity(intent);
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
		// The index must be within actionStrAry, which initActions keeps the same length as the
		// icon list.
		String actionStr = actionStrAry.get(index);
		if (actionStr.equals("编辑")) {
			IntentData.getDefault().dataObject = detailEvent;
			startActivity(new Intent(this, NewEventActivity.class));
		} else if (actionStr.equals("发帖")) {
			IntentData.getDefault().dataObject = detailEvent;
			Intent intent = new Intent(this, NewDongtaiActivity.class);
			startActivity(intent);
		} else if (actionStr.equals("签到")) {
			EventInterface.getDefault_2().SignEvent(detailEvent.eventId);
		} else if (actionStr.equals("报名") || actionStr.equals("邀请")) {
			ActionSheet sheetView = new ActionSheet(this);
			// When team invites are allowed, "团队报名" takes the fifth slot and the follow toggle
			// moves to the sixth; otherwise the follow toggle is fifth and null is passed as the
			// sixth.
			if (actionStr.equals("报名")) {
				String followStr = "关注";
				if (detailEvent.isFollowed) {
					followStr = "取消关注";
				}
				sheetView.addItems("参加", "可能参加", "不参加", "退出活动",
						detailEvent.allowTeamInvite ? "团队报名" : followStr,
						detailEvent.allowTeamInvite ? followStr : null);
			} else {
				sheetView.addItems("邀请个人", "邀请团队");
			}
			sheetView.setItemClickListener(this);
			sheetView.showMenu();
		}
	}

	@Override
	public String[] getTabItemText() {

		return getResources().getStringArray(R.array.detail_tab_ary);
	}

	@Override
	public int getSelectTabIndex() {
		// Relations 1 and 4 open on tab 1, the event's posts; all others open on the home tab.
		if ((detailEvent.playerRelation == 1)||(detailEvent.playerRelation == 4)) {
			return 1;
		} else {
			return 0;
		}

	}

	@Override
	public Fragment fragmentAtTabIndex(int tabIndex) {
		// Relies on bottomBar having been fetched by initBottomBar; the join bar is visible only
		// on the home tab. Indexes other than 0, 1 and 2 return null.
		if (tabIndex == 0) {
			if (homeFragment == null) {
				homeFragment = new EventHomeFragment(detailEvent);
			}
			bottomBar.setVisibility(View.VISIBLE);
			return homeFragment;
		} else if (tabIndex == 1) {
			if (dongtaiFragment == null) {
				dongtaiFragment = new DongtaiFragment(detailEvent.eventId,3);
			}
			bottomBar.setVisibility(View.GONE);
			return dongtaiFragment;
		} else if (tabIndex == 2) {
			if (yingxiangFragment == null) {
				yingxiangFragment = new YingxiangFragment(detailEvent);
			}
			bottomBar.setVisibility(View.GONE);
			return yingxiangFragment;
		}
		return null;
	}
}
