/*
 * Shows a scrollable feed of posts in a FrameLayout that wraps an AutoListView, whose inner
 * BaseAdapter holds an optional unread-notification banner String at index 0 followed by
 * DongtaiInfo posts. Host code puts data in through refreshWithDongtais, reloadWithMoreDongtais,
 * addNewDongtai and refreshUpdateDongtais. It is asked to fetch through the
 * RefreshWithNewestDongtai and LoadMoreDongtai callbacks, and it ends each fetch with
 * refreshFinish or loadMoreFinish. getView builds each row from the post's type string. Taps go
 * through OnDongtaiElementClick, spans from highlightStrClick, ActionItemClick and
 * DongtaiItemClick, which mostly pass an object through IntentData's shared dataObject before
 * starting a detail activity. Likes and comments change the local lists at once, and server
 * results coming in through refreshForResult bring them into line.
 */
package cm.cheer.hula.dongtai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.WebActivity;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.ReplyEditText;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.photo.PicturePreviewActivity;
import cm.cheer.hula.picturepicker.ImageDisplayer;
import cm.cheer.hula.picturepicker.ImageItem;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.CallHouseInfo;
import cm.cheer.hula.server.CommentInfo;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.HouseInterface;
import cm.cheer.hula.server.InviteInfo;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ReplyInfo;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SignInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.team.TeamDetailActivity;
import cm.cheer.hula.utils.LogUtils;
import com.bigkoo.pickerview.OptionsPopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself on the inner list for pull-to-refresh and load-more and passes both on to the
 * host's callbacks. listType is shared with every inner class and switches modes: 3 hides the
 * action strip, comments, footer and separator and stacks pictures; 2 changes the menu's favourite
 * entry and lets DeleteFavObject remove rows; 1 only disables pull-down refresh.
 */
public class DongtaiListView extends FrameLayout implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Adapter over one mixed row list. The enclosing view calls notifyDataSetChanged after insert,
	 * add and clear. updateDongtais and refreshForResult notify by themselves.
	 */
	private class DogntaiListAdapter extends BaseAdapter {
		/**
		 * Rows are DongtaiInfo posts, plus at most one String banner, which is kept at index 0
		 * only. Any reader must test for String before casting to DongtaiInfo.
		 */
		private ArrayList<Object> dongtaiAry = new ArrayList<Object>();
		/**
		 * Pending notifications behind the banner; null or empty means no banner is expected. The
		 * list is handed to the reply-list screen when the banner is tapped.
		 */
		private ArrayList<NotifyInfo> ntfDongtaiAry = null;
		private LayoutInflater mInflater = null;

		public DogntaiListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Decides from ntfDongtaiAry, not from the rows, so it requires the banner to be at index
		 * 0 whenever notifications are pending; with pending notifications and no rows at all,
		 * add(1, …) would be out of range.
		 */
		public void insertNewDongtai(DongtaiInfo dongtai) {
			if (ntfDongtaiAry != null && ntfDongtaiAry.size() > 0) {
				dongtaiAry.add(1, dongtai);   //新消息总是排在最前面， 避免新动态顶掉了新消息的位置
			} else {
				dongtaiAry.add(0, dongtai);
			}
		}

		/**
		 * Appends a page of older posts after everything present, with no duplicate check, so the
		 * caller must pass pages that don't overlap.
		 */
		public void addDongtais(ArrayList<DongtaiInfo> dongtais) {
			dongtaiAry.addAll(dongtais);
		}

		/**
		 * Replaces all rows with a fresh first page and rebuilds the banner from the current
		 * notification count first, so a refresh keeps it. Example: 3 pending notifications and 10
		 * posts give 11 rows, with "3条新消息" at index 0.
		 */
		public void clearWithDongtais(ArrayList<DongtaiInfo> dongtais) {
			dongtaiAry.clear();
			if (ntfDongtaiAry != null && ntfDongtaiAry.size() > 0) {
				dongtaiAry.add(0, new StringBuilder().append(ntfDongtaiAry.size()).append("条新消息").toString());
			}

			addDongtais(dongtais);
		}

		/**
		 * Drops posts and notifications but does not notify; the visible rows change only at the
		 * next data-change notification.
		 */
		public void resetDongtais() {
			dongtaiAry.clear();
			ntfDongtaiAry = null;
		}

		/**
		 * Stores the new notification list. When it is non-empty, the old banner String is removed
		 * before a new one is inserted, so there is never more than one. With a null or empty
		 * list, only the field changes: the old banner stays and no notification is sent.
		 */
		public void updateDongtais(ArrayList<NotifyInfo> ntfAry, boolean merge) {
			ntfDongtaiAry = ntfAry;
			if (ntfDongtaiAry != null && ntfDongtaiAry.size() > 0) {
				if (dongtaiAry.size() > 0 && dongtaiAry.get(0) instanceof String) {
					dongtaiAry.remove(0);
				}
				dongtaiAry.add(0, new StringBuilder().append(ntfDongtaiAry.size()).append("条新消息").toString());
				if (merge) {
					for (int j = 0; j < ntfAry.size(); j++) {
						NotifyInfo msg = ntfAry.get(j);

						// Starts at 1 because index 0 now holds the banner, and each later row is
						// cast to DongtaiInfo. A notification is matched by its parentId against
						// the post ids; the first matching post takes it and the scan stops.
						for (int i = 1; i < dongtaiAry.size(); i++) {
							DongtaiInfo dongtai = (DongtaiInfo) dongtaiAry.get(i);
							if (dongtai.dongTaiId != null && dongtai.dongTaiId.equals(msg.parentId)) {   //查找相应活动动态
								PlayerInfo player = new PlayerInfo();
								player.playerId = msg.playerId;
								player.headUrl = msg.userHeadUrl;
								player.nickName = msg.userName;

								// "FavPost" adds the sender to the likes, "WordPost" adds a
								// comment, and any other content type counts as a forward. For
								// likes and forwards, a sender who is already listed is skipped;
								// that break leaves only the post scan, so the next notification
								// is still handled.
								if (msg.contentType.equals("FavPost")) {
									if (dongtai.zanAry != null) {
										boolean isExist = false;
										for (PlayerInfo zanPlayer : dongtai.zanAry) {
											if (zanPlayer.playerId.equals(player.playerId)) {
												isExist = true;
												break;
											}
										}

										if (isExist) {
											break;
										}
									} else {
										dongtai.zanAry = new ArrayList<PlayerInfo>();
									}
									dongtai.zanAry.add(player);
								} else if (msg.contentType.equals("WordPost")) {   //本条回复是一个评论，需要在comment数组里面加上它
									// The synthetic comment holds only the notification's content
									// id, sender and text, which is enough for the row to draw
									// "name：text".
									DongtaiInfo comment = new DongtaiInfo();
									comment.parentId = dongtai.dongTaiId;
									comment.player = player;
									comment.dongTaiId = msg.contentId;

									DongtaiContent content = new DongtaiContent();
									content.textContent = msg.contentText;

									comment.content = content;

									if (dongtai.commentAry == null) {
										dongtai.commentAry = new ArrayList<DongtaiInfo>();
									}

									dongtai.commentAry.add(comment);
								} else {   //本条回复是一个转发，所以加到forward数组里
									if (dongtai.forwardAry != null) {
										boolean isExist = false;
										for (PlayerInfo forwardPlayer : dongtai.forwardAry) {
											if (forwardPlayer.playerId.equals(player.playerId)) {
												isExist = true;
												break;
											}
										}

										if (isExist) {
											break;
										}
									} else {
										dongtai.forwardAry = new ArrayList<PlayerInfo>();
									}

									dongtai.forwardAry.add(player);
								}
								break;    //找到相应动态后不再继续循环
							}
						}
					}
				}

				// Only reached with at least one notification, so an empty list leaves the
				// displayed rows untouched.
				notifyDataSetChanged();   //更新view
			}
		}

		/**
		 * Returns the raw row, which can be the banner String; DongtaiItemClick checks for that
		 * before casting.
		 */
		public Object getDongtai(int index) {
			return dongtaiAry.get(index);
		}

		/**
		 * Applies a server result to the in-memory rows. Only the first row whose dongTaiId equals
		 * result.parentId changes. Results with a null parentId, with actions not listed here, or
		 * arriving in listType 3 do nothing.
		 */
		public void refreshForResult(ResultInfo result) {
			if (listType == 3)
				return;

			if (result.action.equals("DeleteFavorite") || result.action.equals("AddFavorite")
					|| result.action.equals("DeleteDongtai") || result.action.equals("DeleteFavObject")
					|| result.action.equals("PostComment") || result.action.equals("PostDongtai")) {
				if (result.parentId != null && !result.parentId.equals("00000000-0000-0000-0000-000000000000")) {
					for (Object object : dongtaiAry) {
						if (object instanceof DongtaiInfo) {
							DongtaiInfo dongtai = (DongtaiInfo) object;
							if (result.parentId.equals(dongtai.dongTaiId)) {
								// Looks up the logged-in player's entry in zanAry. DeleteFavorite
								// removes it if it is still there, which it isn't after the like
								// button already took it out. AddFavorite adds an entry only if
								// one is missing, since the button adds one optimistically. In
								// both cases it stores result.uid as favId, which the button later
								// passes to DeleteFavorite.
								if (result.action.equals("DeleteFavorite") || result.action.equals("AddFavorite")) { // 添加或取消赞
									PlayerInfo zanPlayer = null;

									if (dongtai.zanAry != null) {
										for (PlayerInfo player : dongtai.zanAry) {
											if (player.playerId.equals(PlayerInterface.getDefault_2()
													.loginPlayer.playerId)) {
												zanPlayer = player;
												break;
											}
										}
									}

									if (result.action.equals("DeleteFavorite")
											&& zanPlayer != null) {
										dongtai.zanAry.remove(zanPlayer);
										notifyDataSetChanged();
									} else if (result.action.equals("AddFavorite")) {
										if (zanPlayer == null) {
											zanPlayer = new PlayerInfo();
											zanPlayer.playerId = PlayerInterface
													.getDefault_2().loginPlayer.playerId;
											zanPlayer.headUrl = PlayerInterface.getDefault_2()
													.loginPlayer.headUrl;

											if (dongtai.zanAry == null)
												dongtai.zanAry = new ArrayList<PlayerInfo>();
											dongtai.zanAry.add(zanPlayer);
											notifyDataSetChanged();
										}

										zanPlayer.favId = result.uid;
									}
								} else if (result.action.equals("DeleteFavObject")
										&& listType == 2) {
									dongtaiAry.remove(dongtai);
									notifyDataSetChanged();
								} else if (result.action.equals("DeleteDongtai")) {
									dongtaiAry.remove(dongtai);
									notifyDataSetChanged();
								} else if (result.action.equals("PostComment")
										&& result.sendObject instanceof DongtaiInfo) {
									DongtaiInfo comment = (DongtaiInfo) result.sendObject;
									if (dongtai.commentAry == null)
										dongtai.commentAry = new ArrayList<DongtaiInfo>();
									if (!dongtai.commentAry.contains(comment))
										dongtai.commentAry.add(comment);
									notifyDataSetChanged();
								} else if (result.action.equals("PostDongtai")
										&& result.sendObject instanceof DongtaiInfo) {
									DongtaiInfo newDongtai = (DongtaiInfo) result.sendObject;
									if (newDongtai.forwardInfo != null
											&& newDongtai.forwardInfo.dongTaiId.length() > 0) {
										boolean isExist = false;
										if (dongtai.forwardAry != null) {
											for (PlayerInfo player : dongtai.forwardAry) {
												if (player.playerId.equals(PlayerInterface
														.getDefault_2().loginPlayer.playerId)) {
													isExist = true;
													break;
												}
											}
										}

										if (!isExist) {
											if (dongtai.forwardAry == null)
												dongtai.forwardAry = new ArrayList<PlayerInfo>();
											dongtai.forwardAry.add(PlayerInterface.getDefault_2()
													.loginPlayer);
											notifyDataSetChanged();
										}
									}
								}

								// Only one row can match a result, so the scan ends at the first
								// hit.
								break;
							}
						}
					}
				}
			}
		}

		/**
		 * Builds a span whose tap opens the screen for the object's type. PlayerInfo, HouseInfo,
		 * TeamInfo, EventInfo and TalkInfo are placed in IntentData's dataObject before their
		 * detail activity starts. A ReplyInfo becomes an id-only PlayerInfo (objectType 0) or
		 * HouseInfo (objectType 1). A String starting with "http" opens WebActivity with it as the
		 * url. Any other object only styles the text.
		 */
		public ClickableSpan highlightStrClick(final Object object, String highlightStr) {
			ClickableSpan clicktable = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Activity activity = null;
					// Starting screens needs an Activity; with any other context the span styles
					// text but its tap does nothing.
					if (getContext() instanceof Activity) {
						activity = (Activity) getContext();
					}

					if (activity != null) {
						if (object instanceof PlayerInfo) {
							IntentData.getDefault().dataObject = object;

							Intent intent = new Intent(activity, PlayerDetailActivity.class);
							activity.startActivity(intent);

							LogUtils.i("通过object打开了PlayerDetailActivity");
						} else if (object instanceof HouseInfo) {
							if (!((HouseInfo) object).houseId.equals("00000000-0000-0000-0000-000000000000")) {
								IntentData.getDefault().dataObject = object;

								Intent intent = new Intent(activity, HouseDetailActivity.class);
								activity.startActivity(intent);

								LogUtils.i("通过object打开了HouseDetailActivity");
							}
						} else if (object instanceof TeamInfo) {
							IntentData.getDefault().dataObject = object;

							Intent intent = new Intent(activity, TeamDetailActivity.class);
							activity.startActivity(intent);

							LogUtils.i("通过object打开了TeamDetailActivity");
						} else if (object instanceof EventInfo) {
							IntentData.getDefault().dataObject = object;

							Intent intent = new Intent(activity, DetailEventActivity.class);
							activity.startActivity(intent);

							LogUtils.i("通过object打开了DetailEventActivity");
						} else if (object instanceof TalkInfo) {
							IntentData.getDefault().dataObject = object;

							Intent intent = new Intent(activity, TalkDetailActivity.class);
							activity.startActivity(intent);

							LogUtils.i("通过object打开了TalkDetailActivity");
						} else if (object instanceof ReplyInfo) {
							ReplyInfo info = (ReplyInfo) object;
							if (info.objectType == 0) {
								PlayerInfo player = new PlayerInfo();
								player.playerId = info.objectId;

								IntentData.getDefault().dataObject = player;

								Intent intent = new Intent(activity, PlayerDetailActivity.class);
								activity.startActivity(intent);

								LogUtils.i("通过object打开了PlayerDetailActivity");
							} else if (info.objectType == 1) {
								HouseInfo house = new HouseInfo();
								house.houseId = info.objectId;
								IntentData.getDefault().dataObject = house;

								Intent intent = new Intent(activity, HouseDetailActivity.class);
								activity.startActivity(intent);

								LogUtils.i("通过object打开了HouseDetailActivity");
							}
						} else if (object instanceof String
								&& ((String) object).startsWith("http")) {
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("title", "链接内容");
							intent.putExtra("url", (String) object);
							activity.startActivity(intent);

							LogUtils.i("通过object打开了WebActivity");
						}
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.bgColor = getResources().getColor(R.color.clear);
					ds.setTypeface(Typeface.DEFAULT_BOLD);
					if (object instanceof CallHouseInfo) {
						ds.setTextSize(40);
					}

					if (object instanceof String
							&& ((String) object).startsWith("http")) {
						ds.setColor(getResources().getColor(R.color.web_address));
					} else {
						ds.setColor(getResources().getColor(R.color.normal_text));
					}
				}
			};

			return clicktable;
		}

		@Override
		public int getCount() {
			return dongtaiAry.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object itemObject = dongtaiAry.get(position);

			if (itemObject instanceof String) {
				Log.i("erpang", "第" + position + "条view是String的");
				convertView = mInflater.inflate(R.layout.list_item_unread, parent, false);
				Button unreadBtn = (Button) convertView.findViewById(R.id.unreadBtn);
				unreadBtn.setText((String) itemObject);
				// Inside a HomeActivity, the tap clears the home notification, passes the
				// notifications through IntentData and opens the reply list. In any context it
				// then removes the banner at index 0 and forgets the notifications, so later
				// insertNewDongtai calls insert at 0 again.
				unreadBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getContext() instanceof HomeActivity) {
							HomeActivity homeActy = (HomeActivity) getContext();
							homeActy.clearDongtaiNotify();

							IntentData.getDefault().dataObject = ntfDongtaiAry;
                            Intent intent = new Intent(homeActy, DongtaiReplyListActivity.class);
                            homeActy.startActivity(intent);

							LogUtils.i("通过getContext() instanceof HomeActivity开启了一个DongtaiReplyListActivity");
						}
						dongtaiAry.remove(0);
						ntfDongtaiAry = null;
						notifyDataSetChanged();
					}
				});

				return convertView;
			} else {
				if (convertView == null
						|| convertView.findViewById(R.id.unreadBtn) != null) {
					convertView = mInflater.inflate(R.layout.list_item_dongtai, parent, false);
				}
			}

			final DongtaiInfo dongtai = (DongtaiInfo) itemObject;

			if (dongtai != null) {
				// A single listener without an extra object serves the head, more, forward,
				// call-house and action buttons, and tells them apart by view id.
				OnDongtaiElementClick elementClick = new OnDongtaiElementClick(dongtai);

				final ImageView headView = (ImageView) convertView.findViewById(R.id.headView);
				String imageUrl = null;
                int imageRes = R.drawable.default_head;
				DongtaiContent content = null;
				if (dongtai.content != null && dongtai.content instanceof DongtaiContent) {
					content = (DongtaiContent) dongtai.content;
				}

				// Chooses the avatar source: the house logo for PropertyPost, the team logo for
				// TeamPost, none for TalkPost, and the poster's head for the rest. These first two
				// branches rely on content being a DongtaiContent. A missing or empty URL falls
				// back to default_head.
				if (dongtai.type.equals("PropertyPost")) {
					imageUrl = content.house.logoUrl;
				} else if (dongtai.type.equals("TeamPost")) {
					imageUrl = content.team.teamLogo;
				} else if (!dongtai.type.equals("TalkPost")) {
					imageUrl = dongtai.player.headUrl;
				}

				if (imageUrl != null && imageUrl.length() > 0) {
					// RoundedBitmapDisplayer(360) uses a 360-pixel corner radius, which draws the
					// avatar as a circle for images up to 720 pixels across.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(imageRes)
							.showImageOnFail(imageRes)
							.displayer(new RoundedBitmapDisplayer(360))
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();

					ImageLoader.getInstance().displayImage(imageUrl, headView, options);
				} else {
					headView.setImageResource(imageRes);
				}

                headView.setOnClickListener(elementClick);

				TextView nameView = (TextView) convertView.findViewById(R.id.nameTextView);
				// hightStrAry[i] is linked to hightObjectAry[i], so every add or remove must be
				// done on both lists in the same order. By default the poster's name links to the
				// poster.
				String titleStr = dongtai.player.propName();
				String timeStr = new StringBuilder().append(HulaUtil.timeDistance(dongtai.submitTime)).append(" · ").toString();
				ArrayList<String> hightStrAry = new ArrayList<String>();
				ArrayList<Object> hightObjectAry = new ArrayList<Object>();
				hightStrAry.add(titleStr);
				hightObjectAry.add(dongtai.player);

				// PropertyPost and TeamPost swap the poster entry for the house or the team, which
				// keeps both lists at one entry each.
				if (dongtai.type.equals("PropertyPost")) {
					titleStr = content.house.houseName;
					hightStrAry.remove(0);
					hightStrAry.add(titleStr);
					hightObjectAry.remove(0);
					hightObjectAry.add(content.house);

					// The time line of a house post ends with the street, or with the fallback
					// "呼拉圈" when the street is null.
					timeStr = new StringBuilder().append(timeStr).append(content.house.street != null ? content.house.street : "呼拉圈").toString();
				} else if (dongtai.type.equals("TeamPost")) {
					titleStr = content.team.teamName;
					hightStrAry.remove(0);
					hightStrAry.add(titleStr);
					hightObjectAry.remove(0);
					hightObjectAry.add(content.team);
				} else if (dongtai.type.equals("EvtPost")) {
					// Event posts read "name 发自 event", with both parts linked.
					titleStr = new StringBuilder().append(titleStr).append(" 发自 ").append(content.event.name).toString();
					Log.i("erpang", titleStr);
					hightStrAry.add(content.event.name);
					hightObjectAry.add(content.event);
				} else if (dongtai.type.equals("EvtInfoPost")) {
					LogUtils.i("titleStr：" + titleStr);
					titleStr = new StringBuilder().append(titleStr).append(" 发自 ").append(content.eventpostinfo.ObjName).toString();
					LogUtils.i("ObjName=" + content.eventpostinfo.ObjName);
					hightStrAry.add(content.eventpostinfo.ObjName);
					hightObjectAry.add(content.eventpostinfo);
				} else if (dongtai.type.equals("TalkPost")) {
				} else if (dongtai.type.equals("PlycallPost")) {
					// content is an InviteInfo here. Example: poster "P", houseName "H", sportName
					// "S" gives "P 邀你一起在 H 玩 S"; a null house drops the "在 H " part.
					InviteInfo inviteInfo = (InviteInfo) dongtai.content;

					titleStr = new StringBuilder().append(titleStr).append(" 邀你一起").append(inviteInfo.houseName != null ? "在 " + inviteInfo.houseName + " " : "").append("玩 ").append(inviteInfo.sportName != null ? inviteInfo.sportName : "").toString();

					// The house name is added even when null. The highlight loop stops at the
					// first null, so the sport name is then not linked either. The linked house is
					// a new HouseInfo that holds only the id.
					hightStrAry.add(inviteInfo.houseName);
					HouseInfo house = new HouseInfo();
					house.houseId = inviteInfo.houseId;
					hightObjectAry.add(house);

					if (inviteInfo.sportName != null) {
						hightStrAry.add(inviteInfo.sportName);
						hightObjectAry.add(inviteInfo.sportName);
					}

					timeStr = new StringBuilder().append(timeStr).append(inviteInfo.address != null ? inviteInfo.address : "呼拉圈").toString();
				} else {
					// Writes at most two companion names. Example with companions A, B, C after
					// "P": i=0 gives "P 和 A"; at i=1 it appends "、B", reaches the i >= 1 stop,
					// adds "等3人" because there are more than two, then "一起", giving "P 和
					// A、B等3人一起". With one companion the title is "P 和 A一起".
					if (dongtai.togetherAry != null) {
						for (int i = 0; i < dongtai.togetherAry.size(); i++) {
							PlayerInfo player = dongtai.togetherAry.get(i);
							if (i == 0) {
								titleStr = new StringBuilder().append(titleStr).append(" 和 ").toString();
							} else {
								titleStr = new StringBuilder().append(titleStr).append("、").toString();
							}

							titleStr = new StringBuilder().append(titleStr).append(player.propName()).toString();
							hightStrAry.add(player.propName());
							hightObjectAry.add(player);

							if (i == dongtai.togetherAry.size() - 1 || i >= 1) {
								if (dongtai.togetherAry.size() > 2) {
									titleStr = new StringBuilder().append(titleStr).append("等").append(Integer.toString(dongtai.togetherAry.size())).append("人").toString();
								}

								titleStr = new StringBuilder().append(titleStr).append("一起").toString();
								break;
							}
						}
					}

					// The first matching rule sets the place: CheckPost uses the SignInfo's house
					// and address; otherwise a non-empty playHouse adds " 在 house"; otherwise
					// CommentPost uses the CommentInfo's house, with "对场馆进行了评论" on the time line.
					// If none match, the time line ends with "呼拉圈".
					if (dongtai.type.equals("CheckPost")) {
						SignInfo signInfo = (SignInfo) dongtai.content;
						titleStr = new StringBuilder().append(titleStr).append(" 在 ").append(signInfo.houseName).append(" 签到").toString();

						hightStrAry.add(signInfo.houseName);
						HouseInfo house = new HouseInfo();
						house.houseId = signInfo.houseId;
						hightObjectAry.add(house);

						timeStr = new StringBuilder().append(timeStr).append(signInfo.address).toString();
					} else if (dongtai.playHouse != null && dongtai.playHouse.houseName != null && dongtai.playHouse.houseName.length() > 0) {
						titleStr = new StringBuilder().append(titleStr).append(" 在 ").append(dongtai.playHouse.houseName).toString();

						hightStrAry.add(dongtai.playHouse.houseName);
						hightObjectAry.add(dongtai.playHouse);

						timeStr = new StringBuilder().append(timeStr).append(dongtai.playHouse.street != null ? dongtai.playHouse.street : "呼拉圈").toString();
					} else if (dongtai.type.equals("CommentPost")) {
						CommentInfo comment = (CommentInfo) dongtai.content;
						titleStr = new StringBuilder().append(titleStr).append(" 在 ").append(comment.houseName).toString();

						hightStrAry.add(comment.houseName);
						HouseInfo house = new HouseInfo();
						house.houseId = comment.houseId;
						hightObjectAry.add(house);

						timeStr = new StringBuilder().append(timeStr).append("对场馆进行了评论").toString();
					} else {
						timeStr = new StringBuilder().append(timeStr).append("呼拉圈").toString();
					}

					// A sport, if set, is appended after the place phrase as "玩 sport" and linked
					// to the SportInfo.
					if (dongtai.playSport != null && dongtai.playSport.sportName != null && dongtai.playSport.sportName.length() > 0) {
						titleStr = new StringBuilder().append(titleStr).append("玩 ").append(dongtai.playSport.sportName).toString();
						hightStrAry.add(dongtai.playSport.sportName);
						hightObjectAry.add(dongtai.playSport);
					}
				}

				SpannableStringBuilder style = new SpannableStringBuilder(titleStr);
				style.clearSpans();

				// Each highlight is placed at the first occurrence of its text in the title, so a
				// name that also appears earlier gets linked at that earlier spot. Example: "P 和
				// A一起" with ["P","A"] gives spans [0,1) and [4,5).
				for (int i = 0; i < hightStrAry.size(); i++) {
					String hightStr = hightStrAry.get(i);
					if (hightStr == null)
						break;

					int start = titleStr.indexOf(hightStr);
					style.setSpan(highlightStrClick(hightObjectAry.get(i), hightStr), start, start + hightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				nameView.setText(style);
				// LinkMovementMethod is what makes the spans react to taps; the transparent
				// highlight colour hides the pressed-state tint.
				nameView.setMovementMethod(LinkMovementMethod.getInstance());
				nameView.setHighlightColor(getResources().getColor(android.R.color.transparent));

				TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
				timeView.setText(timeStr);

				ImageButton moreBtn = (ImageButton) convertView.findViewById(R.id.moreActionBtn);
				moreBtn.setOnClickListener(elementClick);

				// In listType 3 the more-actions button and its label are hidden, so the action
				// sheet can't be reached from this row.
				if (listType == 3) {
					moreBtn.setVisibility(View.GONE);
					convertView.findViewById(R.id.moreActionLabel).setVisibility(View.GONE);
				}

				RelativeLayout picContainer = (RelativeLayout) convertView.findViewById(R.id.pictureContainer);
				LinearLayout detailPicContainer = (LinearLayout) convertView.findViewById(R.id.detailPicContainer);
				// In listType 3 every picture is stacked vertically in detailPicContainer, which
				// is rebuilt on each bind, and the pager block is hidden. When both kinds exist,
				// local images (localPicAry) are used instead of uploaded ones (pictureAry).
				if(listType==3)
                {
					LogUtils.i(titleStr + "！！！！！！！！！！！！！！！！！！！！！！！！！！！！我不相信listType == 3");
                    detailPicContainer.setVisibility(View.VISIBLE);
					detailPicContainer.removeAllViews();
                    picContainer.setVisibility(View.GONE);
					if (content != null && (content.pictureAry != null && content.pictureAry.size() > 0 || content.localPicAry != null && content.localPicAry.size() > 0)) {
						ArrayList<Object> picAry = new ArrayList<Object>();
						if (content.localPicAry != null && content.localPicAry.size() > 0) {
							picAry.addAll(content.localPicAry);
						} else {
							picAry.addAll(content.pictureAry);
						}

						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.build();

						for (Object pic : picAry) {
							final ImageView imageView = new ImageView(getContext());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);

							// The width is the screen width capped at the image's own width; the
							// height keeps the aspect ratio, multiplying before dividing. Example:
							// a 2000x1500 local image on a 1080-pixel screen gives 1080x810, and a
							// 600x400 PhotoInfo stays 600x400. A local file that can't be decoded
							// keeps a height of 0.
							int picWidth = HulaUtil.getScreenWidth(getContext());
							int picHeight = 0;

							if(pic instanceof ImageItem)
							{
								Bitmap bitmap = BitmapFactory.decodeFile(((ImageItem) pic).sourcePath);
								if (bitmap != null && bitmap.getWidth() < picWidth)
									picWidth = bitmap.getWidth();
								if (bitmap != null)
									picHeight = picWidth * bitmap.getHeight() / bitmap.getWidth();

								ImageDisplayer.getInstance(getContext()).displayBmp(imageView, null, ((ImageItem) pic).sourcePath, false);
							}
							else if(pic instanceof PhotoInfo)
							{
								PhotoInfo photo = (PhotoInfo) pic;
								if (photo.width < picWidth)
									picWidth = photo.width;
								picHeight = picWidth * photo.height / photo.width;

								ImageLoader.getInstance().displayImage(((PhotoInfo) pic).picUrl, imageView, options);
							}

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picHeight);
							params.topMargin = 10;
							params.gravity = Gravity.CENTER_HORIZONTAL;
							detailPicContainer.addView(imageView, params);

							// Each picture gets its own listener that carries it, so a tap opens
							// the preview at that picture's index.
							OnDongtaiElementClick pcitureClick = new OnDongtaiElementClick(dongtai, pic);
							imageView.setOnClickListener(pcitureClick);
						}
					}
					LogUtils.i(titleStr + "！！！！！！！！！！！！！！！！！！！！！！！！！！！！listType == 3走完了");
				}else{
					LogUtils.i(titleStr + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!listType不为3");
					detailPicContainer.setVisibility(View.GONE);

					final ViewPager picPager = (ViewPager) convertView.findViewById(R.id.pic_pager);
					if (content != null
							&& (content.pictureAry != null
							&& content.pictureAry.size() > 0
							|| content.localPicAry != null
							&& content.localPicAry.size() > 0)) {
						LogUtils.i(titleStr + "！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！pictureAry不为空");
						picContainer.setVisibility(View.VISIBLE);

						// Both arrows share one listener that carries the pager and moves it one
						// page, chosen by the tapped view's id.
						OnDongtaiElementClick picClick = new OnDongtaiElementClick(dongtai, picPager);

						// Both arrows start hidden, which matches page 0. The next arrow is shown
						// further down only when there is more than one page.
						final ImageButton prePicBtn = (ImageButton) convertView.findViewById(R.id.prePicBtn);
						prePicBtn.setVisibility(View.GONE);
						prePicBtn.setOnClickListener(picClick);

						final ImageButton nextPicBtn = (ImageButton) convertView.findViewById(R.id.nextPicBtn);
						nextPicBtn.setOnClickListener(picClick);
						nextPicBtn.setVisibility(View.GONE);

						// Holds one ImageView per picture and is captured by the adapter and the
						// page listener below. Local images are used instead of uploaded ones, and
						// uploaded pictures without a URL show cover_activity.
						final ArrayList<View> pageViews = new ArrayList<View>();
						pageViews.clear();

						if (content.localPicAry != null && content.localPicAry.size() > 0) {
							for (ImageItem image : content.localPicAry) {
								ImageView imageView = new ImageView(getContext());
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

								ImageDisplayer.getInstance(getContext()).displayBmp(imageView, null, image.sourcePath, false);
								pageViews.add(imageView);
							}
						} else {
							final ArrayList<PhotoInfo> picAry = content.pictureAry;

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.default_pic)
									.showImageOnFail(R.drawable.default_pic)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();

							for (int i = 0; i < picAry.size(); i++) {
								PhotoInfo photo = picAry.get(i);

								ImageView imageView = new ImageView(getContext());
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

								if (photo.picUrl != null && photo.picUrl.length() > 0) {
									ImageLoader.getInstance().displayImage(photo.picUrl, imageView, options);
								} else {
									imageView.setImageResource(R.drawable.cover_activity);
								}
								LogUtils.i(titleStr + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!我获取到" + "的photo.picUrl地址了：" + photo.picUrl);
								pageViews.add(imageView);
							}
						}

						if (pageViews.size() > 1) {
							nextPicBtn.setVisibility(View.VISIBLE);
						}
						// The arrows' labels show and hide with them.
						final TextView prePicLabel = (TextView) convertView.findViewById(R.id.prePicLabel);
						final TextView nextPicLabel = (TextView) convertView.findViewById(R.id.nextPicLabel);
						prePicLabel.setVisibility(prePicBtn.getVisibility());
						nextPicLabel.setVisibility(nextPicBtn.getVisibility());

						final DongtaiContent dContent = content;

						// The prebuilt views serve as their own page keys, so isViewFromObject
						// compares by identity. destroyItem removes the same view, and it can be
						// added again later because pageViews still holds it.
						PagerAdapter adapter = new PagerAdapter() {
							@Override
							public int getCount() {
								return pageViews.size();
							}

							@Override
							public void destroyItem(ViewGroup container, int position, Object object) {
								((ViewPager) container).removeView(pageViews.get(position));
							}

							@Override
							public Object instantiateItem(ViewGroup container, final int position) {
								View view = pageViews.get(position);
								// A page tap opens infoAddress in WebActivity when the post has
								// one. Otherwise it opens PicturePreviewActivity at this page,
								// passing local images in the intent or uploaded pictures through
								// IntentData. The cast assumes an Activity context.
								view.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										android.util.Log.i("erpang", "走了onClick");

										Activity activity = (Activity) getContext();

										if (dongtai.infoAddress != null && dongtai.infoAddress.length() > 0) {
											Intent intent = new Intent(activity, WebActivity.class);
											intent.putExtra("title", "网页链接");
											intent.putExtra("url", dongtai.infoAddress);
											activity.startActivity(intent);

											LogUtils.i("通过满足(dongtai.infoAddress != null && dongtai.infoAddress.length() > 0)开启了一个WebActivity");
										} else {
											Intent intent = new Intent(activity, PicturePreviewActivity.class);
											if (dContent.localPicAry != null && dContent.localPicAry.size() > 0) {
												intent.putExtra("image_list", dContent.localPicAry);
											} else {
												IntentData.getDefault().dataObject = dContent.pictureAry;
											}
											intent.putExtra("index", position);
											activity.startActivity(intent);

											LogUtils.i("通过不满足(dongtai.infoAddress != null && dongtai.infoAddress.length() > 0)开启了一个PicturePreviewActivity");
										}
									}
								});

								((ViewPager) container).addView(view);
								return view;
							}

							@Override
							public boolean isViewFromObject(View view, Object object) {
								return view == object;
							}
						};

						picPager.setAdapter(adapter);
						// Sets the arrows for each page: the first page shows only next, the last
						// only previous, and middle pages both. Example with 3 pages: 0 shows next
						// only, 1 shows both, 2 shows previous only.
						ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								if (position == 0) {
									prePicBtn.setVisibility(View.GONE);
									nextPicBtn.setVisibility(View.VISIBLE);
								} else if (position == pageViews.size() - 1) {
									nextPicBtn.setVisibility(View.GONE);
									prePicBtn.setVisibility(View.VISIBLE);
								} else {
									prePicBtn.setVisibility(View.VISIBLE);
									nextPicBtn.setVisibility(View.VISIBLE);
								}
								// The labels copy their arrows' visibility after each page change.
								prePicLabel.setVisibility(prePicBtn.getVisibility());
								nextPicLabel.setVisibility(nextPicBtn.getVisibility());
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						};

						picPager.setOnPageChangeListener(pageChange);
					}

					LogUtils.i(titleStr + "！！！！！！！！！！！！！！！！！！！！！！！！！！！！listType 不为 3走完了");
				}
				//解析并加载图片结束

				//解析房间信息加载
				ImageView houseCoverView = (ImageView) convertView.findViewById(R.id.houseCover);
				// The house cover, the call-house block and the forward block are all hidden first
				// on each bind. At most one is shown again, and only when the post has no
				// pictures.
				LinearLayout callHouseView = (LinearLayout) convertView.findViewById(R.id.callHouseView);
				LinearLayout forwardView = (LinearLayout) convertView.findViewById(R.id.forwardView);

				houseCoverView.setVisibility(View.GONE);
				callHouseView.setVisibility(View.GONE);
				forwardView.setVisibility(View.GONE);

				if (content == null
						|| (content.pictureAry == null || content.pictureAry.size() == 0)
						&& (content.localPicAry == null || content.localPicAry.size() == 0)) {
					picContainer.setVisibility(View.GONE);

					// A forward shows "author：text" from the original post. The author part is
					// bold through a String span that doesn't start with "http", so tapping it
					// opens nothing. A check-in original reads "我在house签到". The first uploaded
					// picture of the original is shown if there is one.
					if (dongtai.forwardInfo != null && dongtai.forwardInfo.dongTaiId.length() > 0) {
						forwardView.setVisibility(View.VISIBLE);
						forwardView.setOnClickListener(elementClick);

						DongtaiContent forwardContent = null;

						TextView forwardTextView = (TextView) forwardView.findViewById(R.id.forwardTextView);
						String forwardStart = new StringBuilder().append(dongtai.forwardInfo.player.propName()).append("：").toString();
						String forwardText = forwardStart;
						if (dongtai.forwardInfo.content instanceof DongtaiContent) {
							forwardContent = (DongtaiContent) dongtai.forwardInfo.content;
							forwardText = new StringBuilder().append(forwardText).append(forwardContent.textContent).toString();
						} else if (dongtai.forwardInfo.type.equals("CheckPost")) {
							SignInfo signInfo = (SignInfo) dongtai.forwardInfo.content;
							forwardText = new StringBuilder().append(forwardText).append("我在").append(signInfo.houseName).append("签到").toString();
						}

						SpannableStringBuilder forwardStyle = new SpannableStringBuilder(forwardText);
						forwardStyle.clearSpans();
						forwardStyle.setSpan(highlightStrClick("", forwardStart), 0, forwardStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						forwardTextView.setText(forwardStyle);

						ImageView forwardImgView = (ImageView) forwardView.findViewById(R.id.forwardImgView);
						if (forwardContent != null && forwardContent.pictureAry != null && forwardContent.pictureAry.size() > 0) {
							forwardImgView.setVisibility(View.VISIBLE);

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.default_pic)
									.showImageOnFail(R.drawable.default_pic)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();

							PhotoInfo photo = forwardContent.pictureAry.get(0);
							forwardImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageLoader.getInstance().displayImage(photo.picUrl, forwardImgView, options);
						} else {
							forwardImgView.setVisibility(View.GONE);
						}
					} else {
						// PlycallPost, CheckPost and CommentPost show a house cover from their
						// typed content, with cover_house while loading, on failure or when there
						// is no URL.
						if (dongtai.type.equals("PlycallPost") || dongtai.type.equals("CheckPost") || dongtai.type.equals("CommentPost")) {
							houseCoverView.setVisibility(View.VISIBLE);
							houseCoverView.setOnClickListener(elementClick);

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.cover_house)
									.showImageOnFail(R.drawable.cover_house)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();

							houseCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

							String imgUrl;
							HouseInfo house = new HouseInfo();
							if (dongtai.type.equals("PlycallPost")) {
								imgUrl = ((InviteInfo) dongtai.content).houseCover;
								house.houseId = ((InviteInfo) dongtai.content).houseId;
							} else if (dongtai.type.equals("CommentPost")) {
								imgUrl = ((CommentInfo) dongtai.content).houseCover;
								house.houseId = ((CommentInfo) dongtai.content).houseId;
							} else {
								imgUrl = ((SignInfo) dongtai.content).houseCover;
								house.houseId = ((SignInfo) dongtai.content).houseId;
							}

							if (imgUrl != null && imgUrl.length() > 0) {
								ImageLoader.getInstance().displayImage(imgUrl, houseCoverView, options);
							} else {
								houseCoverView.setImageResource(R.drawable.cover_house);
							}

							// This replaces the elementClick set just above. It carries an id-only
							// HouseInfo, so a tap opens that house through the extraObject branch,
							// and the empty houseCover branch in the click handler is never
							// reached.
							OnDongtaiElementClick houseClick = new OnDongtaiElementClick(dongtai, house);
							houseCoverView.setOnClickListener(houseClick);
						} else if (dongtai.type.equals("PlcallPost")) {
							callHouseView.setVisibility(View.VISIBLE);
							callHouseView.setOnClickListener(elementClick);

							CallHouseInfo callInfo = (CallHouseInfo) dongtai.content;

							SportInfo sport = null;
							for (SportInfo tmpSport : HouseInterface.getDefault_2().allSportAry) {
								if (tmpSport.sportName.equals(callInfo.sportName)) {
									sport = tmpSport;
									break;
								}
							}

							ImageView sportImgView = (ImageView) callHouseView.findViewById(R.id.callSportImg);
							if (sport != null) {
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.default_house)
										.showImageOnFail(R.drawable.default_house)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();

								ImageLoader.getInstance().displayImage(sport.logoUrl, sportImgView, options);
							} else {
								sportImgView.setImageResource(R.drawable.default_head);
							}

							TextView callTimeView = (TextView) callHouseView.findViewById(R.id.callTimeView);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String callTime = new StringBuilder().append(Double.toString(callInfo.duration)).append("小时  ").append(sdf.format(callInfo.startTime)).toString();
							SpannableStringBuilder callStyle = new SpannableStringBuilder(callTime);
							callStyle.clearSpans();
							callStyle.setSpan(highlightStrClick("", Double.toString(callInfo.duration)), 0, Double.toString(callInfo.duration).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							callTimeView.setText(callStyle);
						}
					}
				}
				//房间信息解析加载完成

				TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

				//非图片动态解析
				String contentText = null;
				// Chooses the body text by content type: DongtaiContent text, SignInfo content,
				// InviteInfo extraDesc or CommentInfo content. An empty or missing text hides the
				// view.
				if (content != null) {
					contentText = content.textContent;
				} else if (dongtai.content instanceof SignInfo) {
					contentText = ((SignInfo) dongtai.content).content;
				} else if (dongtai.content instanceof InviteInfo) {
					contentText = ((InviteInfo) dongtai.content).extraDesc;
				} else if (dongtai.content instanceof CommentInfo) {
					contentText = ((CommentInfo) dongtai.content).content;
				}

				if (contentText != null && contentText.length() > 0) {
					contentTextView.setVisibility(View.VISIBLE);
					if (dongtai.infoAddress != null && dongtai.infoAddress.length() > 0) {
						SpannableStringBuilder contentStyle = new SpannableStringBuilder(contentText);
						contentStyle.clearSpans();
						// The span covers the first "链接" in the text (two characters), if any, and
						// opens infoAddress, not the text itself.
						int linkStart = contentText.indexOf("链接");
						if (linkStart >= 0) {
							contentStyle.setSpan(highlightStrClick(dongtai.infoAddress, "链接"), linkStart, linkStart + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						contentTextView.setText(contentStyle);
						contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						// Without infoAddress, every match that HulaUtil.regMatchAll2Array returns
						// for this pattern is linked at its first occurrence and opens
						// WebActivity. Linking stops at the first null slot in the array.
						final String[] httpAry = HulaUtil.regMatchAll2Array("http+:[^\\s]*", contentText);

						if (httpAry.length > 0 && httpAry[0] != null) {
							SpannableStringBuilder contentStyle = new SpannableStringBuilder(contentText);
							contentStyle.clearSpans();

							for (int i = 0; i < httpAry.length; i++) {
								String hightStr = httpAry[i];
								if (hightStr == null)
									break;

								int start = contentText.indexOf(hightStr);
								contentStyle.setSpan(highlightStrClick(hightStr, hightStr), start, start + hightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							contentTextView.setText(contentStyle);
							contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
						} else {
							contentTextView.setText(contentText);
						}
					}
				} else {
					contentTextView.setVisibility(View.GONE);
				}
				//非图片动态解析完成

				//点赞视图解析
				LinearLayout zanItemView = (LinearLayout) convertView.findViewById(R.id.zanItemView);

				if (listType == 3) {
					// listType 3 hides the whole like and action strip.
					zanItemView.setVisibility(View.GONE);
				} else {
					LinearLayout zanContainerView = (LinearLayout) convertView.findViewById(R.id.zanContainerView);
					TextView remindTextView = (TextView) convertView.findViewById(R.id.zanRemindView);
					LinearLayout actContainerView = (LinearLayout) convertView.findViewById(R.id.actionContainerView);
					Button actionBtn = (Button) convertView.findViewById(R.id.actionBtn);

					// Regular posts get forward, comment and like buttons with counts; the two
					// call types get a single status button instead.
					if (!dongtai.type.equals("PlycallPost") && !dongtai.type.equals("PlcallPost")) {
						actionBtn.setVisibility(View.GONE);
						actContainerView.setVisibility(View.VISIBLE);

						Button forwardBtn = (Button) convertView.findViewById(R.id.act_forward);
						forwardBtn.setOnClickListener(elementClick);
						Button commentBtn = (Button) convertView.findViewById(R.id.act_comment);
						commentBtn.setOnClickListener(elementClick);
						Button zanBtn = (Button) convertView.findViewById(R.id.act_zan);
						zanBtn.setOnClickListener(elementClick);

						// The like icon is reset first because a reused row may come from a post
						// the user liked. It switches to post_zaned only if the logged-in player
						// is among the likers.
						zanBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.post_zan), null, null);

						if (dongtai.zanAry != null && dongtai.zanAry.size() > 0) {
							// Keeps a width budget of the screen minus 120dp, and each avatar
							// costs 40dp (30 wide plus a 10 margin). On a 360dp screen, 240dp
							// allows five heads; the sixth brings the budget to 0, so it shows
							// more_zan instead, and any later likers are skipped.
							int zanTotalWidth = HulaUtil.getScreenWidth(getContext()) - HulaUtil.dip2px(getContext(), 120);

							remindTextView.setVisibility(View.GONE);
							zanContainerView.setVisibility(View.VISIBLE);
							zanContainerView.removeAllViews();

							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(imageRes)
									.showImageOnFail(imageRes)
									.displayer(new RoundedBitmapDisplayer(360))
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();

							for (PlayerInfo player : dongtai.zanAry) {
								if (PlayerInterface.getDefault_2().loginPlayer != null
										&& PlayerInterface.getDefault_2().loginPlayer.playerId.equals(player.playerId)) {
									zanBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.post_zaned), null, null);
								}

								if (zanTotalWidth >= HulaUtil.dip2px(getContext(), 40)) {
									zanTotalWidth = zanTotalWidth - HulaUtil.dip2px(getContext(), 40);

									ImageView imageView = new ImageView(getContext());
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(HulaUtil.dip2px(getContext(), 30), HulaUtil.dip2px(getContext(), 30));
									params.gravity = Gravity.CENTER_VERTICAL;
									params.leftMargin = HulaUtil.dip2px(getContext(), 10);
									imageView.setLayoutParams(params);

									if (zanTotalWidth < HulaUtil.dip2px(getContext(), 40)) {
										imageView.setImageDrawable(getResources().getDrawable(R.drawable.more_zan));
									} else {
										if (player.headUrl != null && player.headUrl.length() > 0) {
											ImageLoader.getInstance().displayImage(player.headUrl, imageView, options);
										} else {
											imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
										}

										OnDongtaiElementClick playerClick = new OnDongtaiElementClick(dongtai, player);
										imageView.setOnClickListener(playerClick);
									}

									zanContainerView.addView(imageView);
								}
							}
						} else {
							zanContainerView.setVisibility(View.GONE);
							remindTextView.setVisibility(View.VISIBLE);
							remindTextView.setText(R.string.remindzan);
						}

						// The forward button appears only for openType "Open", and the menu
						// applies the same rule to "分享".
						if (dongtai.openType.equals("Open")) {
							forwardBtn.setVisibility(View.VISIBLE);
						} else {
							forwardBtn.setVisibility(View.GONE);
						}

						if (dongtai.forwardAry != null) {
							forwardBtn.setText(Integer.toString(dongtai.forwardAry.size()));
						} else {
							forwardBtn.setText("0");
						}

						if (dongtai.commentAry != null) {
							commentBtn.setText(Integer.toString(dongtai.commentAry.size()));
						} else {
							commentBtn.setText("0");
						}

						if (dongtai.zanAry != null) {
							zanBtn.setText(Integer.toString(dongtai.zanAry.size()));
						} else {
							zanBtn.setText("0");
						}
					} else {
						actContainerView.setVisibility(View.GONE);
						zanContainerView.setVisibility(View.GONE);
						remindTextView.setVisibility(View.VISIBLE);
						actionBtn.setVisibility(View.VISIBLE);
						actionBtn.setOnClickListener(elementClick);
						// Call posts default to a green "静 候" button. An expired PlycallPost turns
						// gray with "过 期". The remind text follows status: Expire, PlyAccept, or
						// waiting for all other values and null.
						actionBtn.setBackgroundResource(R.drawable.dongtai_green_btn);
						actionBtn.setText("静 候");

						if (dongtai.type.equals("PlycallPost")) {
							if (dongtai.status != null && dongtai.status.equals("Expire")) {
								remindTextView.setText("邀约已过期");
								actionBtn.setBackgroundResource(R.drawable.dongtai_gray_btn);
								actionBtn.setText("过 期");
							} else if (dongtai.status != null && dongtai.status.equals("PlyAccept")) {
								remindTextView.setText("已约定玩家");
							} else {
								remindTextView.setText("等待玩家响应");
							}
						} else {
							// A PlcallPost shows how many venues received it, e.g. a sendCount of
							// 4 gives "已送达4家场馆".
							CallHouseInfo callInfo = (CallHouseInfo) dongtai.content;
							String text = "已送达" + Integer.toString(callInfo.sendCount) + "家场馆";
							remindTextView.setText(text);
						}
					}
				}

				//评论动态解析
				LinearLayout commentView = (LinearLayout) convertView.findViewById(R.id.commentView);
				// The comment preview is hidden in listType 3 and when there are no comments.
				if (listType == 3 || dongtai.commentAry == null || dongtai.commentAry.size() == 0) {
					commentView.setVisibility(View.GONE);
				} else {
					if (dongtai.commentAry != null && dongtai.commentAry.size() > 0) {
						commentView.removeAllViews();
						commentView.setVisibility(View.VISIBLE);

						// Capping displayCount at 1 makes the loop draw only the last comment.
						// With 3 comments only i = 2 runs, and because 1 < 3 the title_more arrow
						// is drawn on it.
						int displayCount = dongtai.commentAry.size();
						if (displayCount > 1)
							displayCount = 1;

						for (int i = dongtai.commentAry.size() - 1; i > dongtai.commentAry.size() - displayCount - 1; i--) {
							DongtaiInfo comment = dongtai.commentAry.get(i);

							final TextView commentTextView = new TextView(getContext());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER_VERTICAL;
							params.leftMargin = HulaUtil.dip2px(getContext(), 10);
							params.rightMargin = HulaUtil.dip2px(getContext(), 10);
							params.topMargin = HulaUtil.dip2px(getContext(), 10);
							if (i == displayCount - 1) {
								params.bottomMargin = HulaUtil.dip2px(getContext(), 10);
							}
							commentTextView.setLayoutParams(params);

							ArrayList<String> commentHLAry = new ArrayList<String>();
							ArrayList<Object> commentObjectAry = new ArrayList<Object>();

							// A comment reads "name：text", or "name回复target：text" when its first
							// ReplyInfo exists. The target is linked through highlightStrClick's
							// ReplyInfo branch, with the same first-occurrence and stop-at-null
							// rules as the title.
							String commentStr = comment.player.propName();
							commentHLAry.add(comment.player.propName());
							commentObjectAry.add(comment.player);

							if (comment.content instanceof DongtaiContent) {
								DongtaiContent commentContent = (DongtaiContent) comment.content;
								if (commentContent.replyAry != null && commentContent.replyAry.size() > 0) {
									ReplyInfo replyInfo = commentContent.replyAry.get(0);
									commentStr = new StringBuilder().append(commentStr).append("回复").append(replyInfo.objectName).toString();
									commentHLAry.add(replyInfo.objectName);
									commentObjectAry.add(replyInfo);
								}
								commentStr = new StringBuilder().append(commentStr).append("：").append(commentContent.textContent).toString();
							}

							SpannableStringBuilder commentStyle = new SpannableStringBuilder(commentStr);
							commentStyle.clearSpans();

							for (int j = 0; j < commentHLAry.size(); j++) {
								String hightStr = commentHLAry.get(j);
								if (hightStr == null)
									break;

								int start = commentStr.indexOf(hightStr);
								commentStyle.setSpan(highlightStrClick(commentObjectAry.get(j), hightStr), start, start + hightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							commentTextView.setText(commentStyle);
							commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
							commentTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
							if (i == dongtai.commentAry.size() - displayCount && displayCount < dongtai.commentAry.size()) {
								commentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_more, 0);
							}
							commentTextView.setTextColor(getResources().getColor(R.color.extra_text));

							commentView.addView(commentTextView);

							// Tapping a comment opens the reply editor aimed at that comment's
							// author, through the DongtaiInfo branch of OnDongtaiElementClick.
							OnDongtaiElementClick commentClick = new OnDongtaiElementClick(dongtai, comment);
							commentTextView.setOnClickListener(commentClick);
						}
					}
				}

				// The row separator is hidden in listType 3.
				if (listType == 3) {
					View seperateView = convertView.findViewById(R.id.seperateView);
					seperateView.setVisibility(View.GONE);
				}

				return convertView;
			} else
				return null;
		}
	};

	private AutoListView dongtaiListView = null;
	private DogntaiListAdapter dongtaiListAdapter = null;
	private RefreshWithNewestDongtai refreshListener = null;
	private LoadMoreDongtai loadMoreListener = null;
	/**
	 * Defaults to 0, which keeps pull-down refresh, the footer and the full row layout.
	 * setListType changes it.
	 */
	private int listType = 0;

	/**
	 * Inflates dongtai_list into this FrameLayout, so that layout must contain an AutoListView
	 * with id dongtailist. It sets page size 5, installs the adapter, registers this view for
	 * refresh and load, and attaches the row click handler.
	 */
	public DongtaiListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.dongtai_list, this);

		dongtaiListView = (AutoListView) findViewById(R.id.dongtailist);
		dongtaiListView.setPageSize(5);
		dongtaiListAdapter = new DogntaiListAdapter(getContext());
		dongtaiListView.setAdapter(dongtaiListAdapter);

		dongtaiListView.setOnRefreshListener(this);
		dongtaiListView.setOnLoadListener(this);

		DongtaiItemClick itemClick = new DongtaiItemClick();
		dongtaiListView.setOnItemClickListener(itemClick);
	}

	public ListView getListView() {
		return dongtaiListView;
	}

	/**
	 * Scrolls back to the first row and asks the list to start a refresh.
	 */
	public void moveToTop() {
		dongtaiListView.smoothScrollToPosition(0);
		dongtaiListView.forceRefresh();
	}

	/**
	 * Modes 1 and 3 disable pull-down refresh, and 3 also hides the footer and over-scroll
	 * effects. Nothing here re-enables them, so a later call with another type leaves them off.
	 */
	@SuppressLint("NewApi")
	public void setListType(int type) {
		listType = type;
		if (listType == 1 || listType == 3) {
			dongtaiListView.disablePullDownRefresh();
			if (listType == 3) {
				dongtaiListView.hideFooterView();
				dongtaiListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
	}

	public void refreshForResult(ResultInfo result) {
		dongtaiListAdapter.refreshForResult(result);
	}

	public void setRefreshListener(RefreshWithNewestDongtai onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	public void setLoadMoreListener(LoadMoreDongtai onLoadListener) {
		this.loadMoreListener = onLoadListener;
	}

	/**
	 * The host calls this after the fetch started by refreshNewestDongtai ends, so the list leaves
	 * its refreshing state.
	 */
	public void refreshFinish() {
		Log.i("erpang", "走了refreshFinish");
		dongtaiListView.onRefreshComplete();
	}

	/**
	 * The counterpart for loadMoreDongtai; call it after the next page has been handed over.
	 */
	public void loadMoreFinish() {
		Log.i("erpang", "走了loadMoreFinish");
		dongtaiListView.onLoadComplete();
	}

	/**
	 * The adapter places the post after the banner when notifications are pending. The list is
	 * told that one result arrived.
	 */
	public void addNewDongtai(DongtaiInfo dongtai) {
		Log.i("erpang", "走了addNewDongtai");
		dongtaiListAdapter.insertNewDongtai(dongtai);
		dongtaiListAdapter.notifyDataSetChanged();
		dongtaiListView.setResultSize(1);
	}

	/**
	 * Passes the batch size on to the list; an empty batch passes 0.
	 */
	public void reloadWithMoreDongtais(ArrayList<DongtaiInfo> dongtais) {
		Log.i("erpang", "走了reloadWithMoreDongtais");
		dongtaiListAdapter.addDongtais(dongtais);
		dongtaiListAdapter.notifyDataSetChanged();
		dongtaiListView.setResultSize(dongtais.size());
	}

	/**
	 * Clears and rebuilds the rows around the current banner, then passes the new page's size.
	 */
	public void refreshWithDongtais(ArrayList<DongtaiInfo> dongtais) {
		Log.i("erpang", "走了refreshWithDongtais");
		dongtaiListAdapter.clearWithDongtais(dongtais);
		dongtaiListAdapter.notifyDataSetChanged();
		dongtaiListView.setResultSize(dongtais.size());
	}

	/**
	 * Doesn't notify the list, so the caller is expected to follow with new data.
	 */
	public void resetDongtais() {
		Log.i("erpang", "走了resetDongtais");
		dongtaiListAdapter.resetDongtais();
	}

	public void refreshUpdateDongtais(ArrayList<NotifyInfo> ntfAry, boolean merge) {
		Log.i("erpang", "走了refreshUpdateDongtais");
		dongtaiListAdapter.updateDongtais(ntfAry, merge);
	}

	/**
	 * Needs at least one row, and the last row must be a post; the banner can be last only when
	 * there are no posts.
	 */
	public DongtaiInfo lastDongtai() {
		return (DongtaiInfo) dongtaiListAdapter.dongtaiAry.get(dongtaiListAdapter.dongtaiAry.size() - 1);
	}

	/**
	 * Returns index 0 cast to DongtaiInfo, which is the banner String whenever one is present;
	 * returns null when there are no rows.
	 */
	public DongtaiInfo firstDongtai() {
		if (dongtaiListAdapter != null && dongtaiListAdapter.dongtaiAry != null && dongtaiListAdapter.dongtaiAry.size() > 0)
			return (DongtaiInfo) dongtaiListAdapter.dongtaiAry.get(0);

		return null;
	}

	public interface RefreshWithNewestDongtai {
		public void refreshNewestDongtai();
	}

	public interface LoadMoreDongtai {
		public void loadMoreDongtai();
	}

	/**
	 * Called by the list on pull-down; does nothing until setRefreshListener has been called.
	 */
	@Override
	public void onRefresh() {
		if (refreshListener != null)
			refreshListener.refreshNewestDongtai();
	}

	/**
	 * Called by the list when more rows are needed; does nothing until setLoadMoreListener has
	 * been called.
	 */
	@Override
	public void onLoad() {
		if (loadMoreListener != null)
			loadMoreListener.loadMoreDongtai();
	}

	/**
	 * Sends a comment or reply typed into a ReplyEditText. The comment is appended to the post's
	 * commentAry and drawn at once, before PostDongtai is called with it. A later PostComment
	 * result carrying the same object is skipped by refreshForResult's contains check.
	 */
	private class onReplyListener implements ReplyEditText.ReplyEditListener {
		private DongtaiInfo actionDongtai = null;
		private PlayerInfo replyPlayer = null;

		public onReplyListener(DongtaiInfo dongtai, PlayerInfo player) {
			actionDongtai = dongtai;
			this.replyPlayer = player;
		}

		@Override
		public void onSendClick(String content) {
			DongtaiInfo comment = new DongtaiInfo();
			comment.parentId = actionDongtai.dongTaiId;
			comment.content = new DongtaiContent();
			comment.player = PlayerInterface.getDefault_2().loginPlayer;
			comment.submitTime = new Date(System.currentTimeMillis());

			((DongtaiContent) comment.content).textContent = content;
			// When replying to a comment's author, a ReplyInfo with objectType 0 links the target
			// as a player, which matches highlightStrClick's objectType 0 branch.
			if (replyPlayer != null) {
				ReplyInfo info = new ReplyInfo();
				info.objectId = replyPlayer.playerId;
				info.objectName = replyPlayer.propName();
				info.objectType = 0;
				info.replyType = 1;
				info.postId = comment.dongTaiId;

				((DongtaiContent) comment.content).replyAry = new ArrayList<ReplyInfo>();
				((DongtaiContent) comment.content).replyAry.add(info);
			}

			if (actionDongtai.commentAry == null)
				actionDongtai.commentAry = new ArrayList<DongtaiInfo>();
			actionDongtai.commentAry.add(comment);
			dongtaiListAdapter.notifyDataSetChanged();

			DongtaiInterface.getDefault_2().PostDongtai(comment, false);
		}
	}

	/**
	 * Handles the labels that OnDongtaiElementClick puts into the action sheet. Matching is on
	 * exact label text, so both places must use the same strings.
	 */
	private class ActionItemClick implements ActionSheet.ActionSheetClickListener {
		private DongtaiInfo actionDongtai = null;

		public ActionItemClick(DongtaiInfo dongtai) {
			actionDongtai = dongtai;
		}

		@Override
		public void onItemClick(String itemStr) {
			if (itemStr.equals("删除")) {
				String title = "删除动态";
				String content = "确定删除选中的动态吗？";
				// Deleting asks for confirmation first. The server call is made only on the
				// confirm button, and the row leaves the list when the DeleteDongtai result
				// reaches refreshForResult.
				HulaUtil.showDialog((Activity) getContext(), title, content, "确定", "取消",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								DongtaiInterface.getDefault_2().DeleteDongtai(actionDongtai);
							}
						}, null);
			} else if (itemStr.equals("举报")) {
				// Reporting shows a picker of seven reasons; options1 indexes itemAry, and the
				// chosen text is sent together with the post.
				final OptionsPopupWindow popWin = new OptionsPopupWindow(getContext());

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
						CustomInterface.getDefault_2().Report(actionDongtai, itemAry.get(options1));
					}
				});

				popWin.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
			} else if (itemStr.equals("编辑")) {
				// 编辑暂不处理
			} else if (itemStr.equals("分享")) {
				ShareView.share(getContext(), actionDongtai);
			} else if (itemStr.equals("收藏")) {
				ActInterface.getDefault_2().AddFavObject(actionDongtai);
			} else if (itemStr.equals("取消收藏")) {
				ActInterface.getDefault_2().DeleteFavObject(actionDongtai);
			}
		}
	}

	/**
	 * Handles taps on row parts. It first uses extraObject's type when one is carried (player,
	 * house, comment, pager or picture), and otherwise the tapped view's id. Every branch needs an
	 * Activity context.
	 */
	private class OnDongtaiElementClick implements OnClickListener {
		private DongtaiInfo actionDongtai = null;
		private Object extraObject = null;

		public OnDongtaiElementClick(DongtaiInfo dongtai) {
			actionDongtai = dongtai;
		}

		public OnDongtaiElementClick(DongtaiInfo dongtai, Object object) {
			actionDongtai = dongtai;
			extraObject = object;
		}

		@Override
		public void onClick(View v) {
			Activity activity = null;
			if (getContext() instanceof Activity) {
				activity = (Activity) getContext();
			}

			if (activity != null) {
				DongtaiContent content = null;
				if (actionDongtai.content != null && actionDongtai.content instanceof DongtaiContent) {
					content = (DongtaiContent) actionDongtai.content;
				}

				if (extraObject != null) {
					if (extraObject instanceof PlayerInfo) {
						IntentData.getDefault().dataObject = extraObject;
						Intent intent = new Intent(activity, PlayerDetailActivity.class);
						activity.startActivity(intent);

						LogUtils.i("通过extraObject instanceof PlayerInfo开启了一个PlayerDetailActivity");
					} else if (extraObject instanceof HouseInfo) {
						IntentData.getDefault().dataObject = extraObject;
						Intent intent = new Intent(activity, HouseDetailActivity.class);
						activity.startActivity(intent);

						LogUtils.i("通过extraObject instanceof HouseInfo开启了一个HouseDetailActivity");
					} else if (extraObject instanceof DongtaiInfo) {
						// Replying to a comment requires a logged-in player; otherwise the login
						// dialog is shown.
						if (PlayerInterface.getDefault_2().loginPlayer == null) {
							HulaUtil.showLoginDialog((Activity) getContext());
						} else {
							final DongtaiInfo comment = (DongtaiInfo) extraObject;
							ReplyEditText replyEditor = new ReplyEditText(getContext());
							replyEditor.setHint("回复" + comment.player.propName() + "：");
							replyEditor.showEditor();

							onReplyListener listener = new onReplyListener(actionDongtai, comment.player);
							replyEditor.setListener(listener);
						}
					} else if (extraObject instanceof ViewPager) {
						// Arrows move the pager one page back or forward; ViewPager clamps the
						// target to its page range.
						ViewPager pager = (ViewPager) extraObject;

						if (v.getId() == R.id.prePicBtn) {
							pager.setCurrentItem(pager.getCurrentItem() - 1, true);
						} else if (v.getId() == R.id.nextPicBtn) {
							pager.setCurrentItem(pager.getCurrentItem() + 1, true);
						}
					} else if ((extraObject instanceof ImageItem || extraObject instanceof PhotoInfo) && content != null) {
						Intent intent = new Intent(activity, PicturePreviewActivity.class);
						int position = 0;

						if (content.localPicAry != null && content.localPicAry.size() > 0) {
							if (extraObject instanceof ImageItem) {
								position = content.localPicAry.indexOf(extraObject);
							}
							intent.putExtra("image_list", content.localPicAry);
						} else {
							if(extraObject instanceof PhotoInfo)
							{
								position = content.pictureAry.indexOf(extraObject);
							}
							IntentData.getDefault().dataObject = content.pictureAry;
						}
						intent.putExtra("index", position);
						activity.startActivity(intent);

						LogUtils.i("通过extraObject instanceof ImageItem||PhotoInfo开启了一个PicturePreviewActivity");
					}
				} else if (v.getId() == R.id.headView) {
					// A head tap opens the house for PropertyPost, the team for TeamPost, and the
					// poster otherwise, with the same type split as the avatar.
					if (actionDongtai.type.equals("PropertyPost")) {
						IntentData.getDefault().dataObject = content.house;
						Intent intent = new Intent(activity, HouseDetailActivity.class);
						activity.startActivity(intent);

						LogUtils.i("通过actionDongtai.type.equals(DongtaiInfo.dongtaiHouse)开启了一个HouseDetailActivity");
					} else if (actionDongtai.type.equals("TeamPost")) {
						IntentData.getDefault().dataObject = content.team;
						Intent intent = new Intent(activity, TeamDetailActivity.class);
						activity.startActivity(intent);

						LogUtils.i("通过actionDongtai.type.equals(DongtaiInfo.dongtaiTeam)开启了一个TeamDetailActivity");
					} else {
						IntentData.getDefault().dataObject = actionDongtai.player;
						Intent intent = new Intent(activity, PlayerDetailActivity.class);
						activity.startActivity(intent);

						LogUtils.i("通过v.getId() == R.id.headView中的else开启了一个PlayerDetailActivity");
					}
				} else if (v.getId() == R.id.moreActionBtn) {
					// The menu is offered only for posts that already have a server id; an unsent
					// post shows a toast.
					if (actionDongtai.dongTaiId == null
							|| actionDongtai.dongTaiId.length() == 0) {
						Toast.makeText(getContext(), "当前动态还未发送完成，稍后操作", Toast.LENGTH_SHORT).show();
					} else {
						ActionSheet actionSheet = new ActionSheet(getContext());
						ArrayList<String> itemAry = new ArrayList<String>();
						PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;

						// Example: a logged-in user's own open post with one like, in listType 0,
						// gets "收藏", "分享", "删除". "编辑" needs no likes, comments or forwards. Call
						// posts get only "举报" or "删除".
						if (!actionDongtai.type.equals("PlcallPost")
								&& !actionDongtai.type.equals("PlycallPost")) {
							if (loginPlayer != null) {
								if (listType == 2) {
									itemAry.add("取消收藏");
								} else {
									itemAry.add("收藏");
								}
							}

							if (loginPlayer != null
									&& loginPlayer.playerId.equals(actionDongtai.player.playerId)) {
								if ((actionDongtai.zanAry == null || actionDongtai.zanAry.size() == 0)
										&& (actionDongtai.commentAry == null || actionDongtai.commentAry.size() == 0)
										&& (actionDongtai.forwardAry == null || actionDongtai.forwardAry.size() == 0)) {
									itemAry.add("编辑");
								}
							}

							if (actionDongtai.openType.equals("Open")) {
								itemAry.add("分享");
							}
						}

						if (loginPlayer != null && !loginPlayer.playerId.equals(actionDongtai.player.playerId)) {
							itemAry.add("举报");
						}

						if (loginPlayer != null && loginPlayer.playerId.equals(actionDongtai.player.playerId)) {
							itemAry.add("删除");
						}
						actionSheet.addItems(itemAry.toArray(new String[itemAry.size()]));
						ActionItemClick actionClick = new ActionItemClick(actionDongtai);
						actionSheet.setItemClickListener(actionClick);
						actionSheet.showMenu();
					}
				} else if (v.getId() == R.id.forwardView) {
					// Opens the original post by its id instead of the forwarding one.
					if (actionDongtai.forwardInfo != null) {
						Intent intent = new Intent(activity, DongtaiDetailActivity.class);
						intent.putExtra("id", actionDongtai.forwardInfo.dongTaiId);
						activity.startActivity(intent);
						LogUtils.i("通过(v.getId() == R.id.forwardView)开启了一个DongtaiDetailActivity");
					}
				} else if (v.getId() == R.id.houseCover) {

				} else {
					// Forwarding, commenting and liking all require login and an already-sent
					// post. The actionBtn branch does nothing.
					if (PlayerInterface.getDefault_2().loginPlayer == null) {
						HulaUtil.showLoginDialog((Activity) getContext());
					} else if (actionDongtai.dongTaiId == null || actionDongtai.dongTaiId.length() == 0) {
						Toast.makeText(getContext(), "当前动态还未发送完成，稍后操作", Toast.LENGTH_SHORT).show();
					} else {
						if (v.getId() == R.id.actionBtn) {

						} else if (v.getId() == R.id.act_forward) {
							// Forwarding a forward passes the original post, so the new post's
							// forwardInfo always points to a root post.
							Intent intent = new Intent(activity, NewDongtaiActivity.class);
							intent.putExtra("type", NewDongtaiActivity.DONGTAI_FORWARD);
							if (actionDongtai.forwardInfo != null && actionDongtai.forwardInfo.dongTaiId.length() > 0) {
								IntentData.getDefault().dataObject = actionDongtai.forwardInfo;
							} else {
								IntentData.getDefault().dataObject = actionDongtai;
							}
							activity.startActivity(intent);
							LogUtils.i("通过(v.getId() == R.id.act_forward)开启了一个NewDongtaiActivity");
						} else if (v.getId() == R.id.act_comment) {
							ReplyEditText replyEditor = new ReplyEditText(getContext());
							replyEditor.setHint("评论");
							replyEditor.showEditor();

							onReplyListener listener = new onReplyListener(actionDongtai, null);
							replyEditor.setListener(listener);
						} else if (v.getId() == R.id.act_zan) {
							// Toggles the like optimistically. If the user already likes the post,
							// the entry is removed and DeleteFavorite gets the stored favId;
							// otherwise a new entry is added and AddFavorite is called. The
							// AddFavorite result later fills in favId through refreshForResult.
							PlayerInfo zanPlayer = null;
							if (actionDongtai.zanAry != null && actionDongtai.zanAry.size() > 0) {
								for (PlayerInfo player : actionDongtai.zanAry) {
									if (player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId)) {
										zanPlayer = player;
										break;
									}
								}
							}

							if (zanPlayer != null) {
								actionDongtai.zanAry.remove(zanPlayer);
								DongtaiInterface.getDefault_2().DeleteFavorite(zanPlayer.favId, actionDongtai.dongTaiId);
							} else {
								if (actionDongtai.zanAry == null)
									actionDongtai.zanAry = new ArrayList<PlayerInfo>();
								PlayerInfo zanPlayer1 = new PlayerInfo();
								zanPlayer1.playerId = PlayerInterface.getDefault_2().loginPlayer.playerId;
								zanPlayer1.headUrl = PlayerInterface.getDefault_2().loginPlayer.headUrl;
								actionDongtai.zanAry.add(zanPlayer1);
								DongtaiInterface.getDefault_2().AddFavorite(zanPlayer1.playerId, actionDongtai.dongTaiId);
							}

							dongtaiListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Row taps are ignored in listType 3. A position above 0 is shifted down by one before the
	 * lookup, and position 0 is used as is. Banner rows and both call types open nothing; unsent
	 * posts show a toast, and the rest open the detail screen by id.
	 */
	private class DongtaiItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (listType == 3 || position > dongtaiListAdapter.getCount())
				return;

			Activity activity = null;
			if (getContext() instanceof Activity) {
				activity = (Activity) getContext();
			}

			if (activity != null) {
				int i = position > 0 ? position - 1 : position;
				Object object = dongtaiListAdapter.getDongtai(i);

				if (!(object instanceof String)) {
					DongtaiInfo dongtai = (DongtaiInfo) object;
					if (!dongtai.type.equals("PlcallPost")
							&& !dongtai.type.equals("PlycallPost")) {
						if (dongtai.dongTaiId == null || dongtai.dongTaiId.length() == 0) {
							Toast.makeText(getContext(), "当前动态还未发送完成，稍后操作", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(activity, DongtaiDetailActivity.class);
							intent.putExtra("id", dongtai.dongTaiId);
							activity.startActivity(intent);

							LogUtils.i("通过onItemClick开启了一个DongtaiDetailActivity");
						}
					}
				}
			}
		}
	}
}
