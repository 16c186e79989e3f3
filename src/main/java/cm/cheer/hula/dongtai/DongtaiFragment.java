/*
 * Shows a feed of dongtai entries, either the newest feed or one limited to a single object chosen
 * by listType, and keeps it in step with server results delivered through EventBus. onViewCreated
 * registers with the bus, sets up the DongtaiListView with this fragment as its refresh and
 * load-more listener, and sends the first query for five entries. Results come back in
 * onEventMainThread(QueryResult), which either replaces the list or appends to it. Load-more
 * requests use the indexId of the list's last entry, and newly sent entries and ResultInfo events
 * are passed into the list as they arrive.
 */
package cm.cheer.hula.dongtai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cm.cheer.hula.HomeActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DongtaiFragment extends Fragment implements DongtaiListView.RefreshWithNewestDongtai,DongtaiListView.LoadMoreDongtai {
	/**
	 * Assigned in onViewCreated, so moveToTop, getListView and every event handler need the view
	 * to exist before they are called.
	 */
	private DongtaiListView dongtaiList = null;
	/**
	 * Id of the player, team, event, talk or brand whose feed is shown; null selects the newest
	 * feed for both the first query and loadMoreDongtai.
	 */
	private String dongtaiFroObjectId = null;
	/**
	 * Judging by the query each value sends, 0 is the newest feed and 1, 2, 3, 5 and 6 are the
	 * player, team, event, talk and brand feeds; with a non-null id, any other value sends no
	 * first query.
	 */
	private int listType = 0;

	public DongtaiFragment() {

	}

	/**
	 * A fragment built with the no-argument constructor keeps a null id and listType 0, which is
	 * the newest feed.
	 */
	public DongtaiFragment(String objectId, int listType) {
		super();
		this.dongtaiFroObjectId = objectId;
		this.listType = listType;
		LogUtils.i("fragment接收到的的objectId="+objectId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dongtai, container,
				false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with the unregister in onDestroyView. The onEventMainThread handlers get query
		// results only while the fragment is registered.
		EventBus.getDefault().register(this);

		dongtaiList = (DongtaiListView) view.findViewById(R.id.homeList);
		dongtaiList.setRefreshListener(this);
		dongtaiList.setLoadMoreListener(this);
		// The list view gets only two modes: 0 for the newest feed, and 1 for every object feed,
		// so listType 2, 3, 5 and 6 are all passed to it as 1.
		if (listType==0) {
			dongtaiList.setListType(listType);
			Log.i("erpang", "dongtaiList现在的listType是0");
		}else {
			dongtaiList.setListType(1);
			Log.i("erpang", "dongtaiList现在的listType是1");
		}

		// Each first query asks for offset 0 and a page of 5; the handler accepts the result only
		// if its identify equals this id.
		if (dongtaiFroObjectId != null) {
			if (listType==1) {
				Log.i("erpang", "hahahhahahahahahahahahahahahahahahahahahahahahaha走了1");
				DongtaiInterface.getDefault_2().PlayerDongtaiList(
						dongtaiFroObjectId, 0, 5);
			}else if (listType==2) {
				Log.i("erpang", "hahahhahahahahahahahahahahahahahahahahahahahahaha走了2");
				DongtaiInterface.getDefault_2().TeamDongtaiList(dongtaiFroObjectId, 0, 5);
			}else if (listType==3) {
				Log.i("erpang", "hahahhahahahahahahahahahahahahahahahahahahahahaha走了3");
				DongtaiInterface.getDefault_2().EventDongtaiList(dongtaiFroObjectId, 0, 5);
			}
			else if (listType==5) {
				LogUtils.i("hahahhahahahahahahahahahahahahahahahahahahahahaha走了5");
				DongtaiInterface.getDefault_2().TalkDongtaiList(dongtaiFroObjectId, 0, 5);
			}
			else if (listType==6) {
				LogUtils.i("hahahhahahahahahahahahahahahahahahahahahahahahaha走了6");
				DongtaiInterface.getDefault_2().BrandDongtaiList(dongtaiFroObjectId, 0, 5);
			}
			
		} else {
			Log.i("erpang", "hahahhahahahahahahahahahahahahahahahahahahahahaha走了else");
			// Only this first load passes true as the last argument; the refresh paths below pass
			// false.
			DongtaiInterface.getDefault_2().GetNewestDongtai(getActivity(), 0, 5,
					true);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register in onViewCreated, so results that arrive after the view is gone
		// never reach the destroyed dongtaiList.
		EventBus.getDefault().unregister(this);
	}

	/*
	 * 让动态列表滑动到最顶端
	 */
	public void moveToTop() {
		dongtaiList.moveToTop();
	}

	public ListView getListView() {
		return dongtaiList.getListView();
	}

	// 加载最新数据
	public void loadNewestDongtai() {
		// The scroll to the top happens at once, but the entries are replaced only when the
		// matching QueryResult is handled.
		DongtaiInterface.getDefault_2().GetNewestDongtai(getActivity(), 0, 5,
				false);
		dongtaiList.moveToTop();
	}

	/**
	 * 重新加载最新动态，并重置DongtaiList的数据
	 */
	public void resetNewestDongtai() {
		// Same request as loadNewestDongtai, but it calls resetDongtais on the list instead of
		// moveToTop.
		DongtaiInterface.getDefault_2().GetNewestDongtai(getActivity(), 0, 5,
				false);
		dongtaiList.resetDongtais();
	}

	/**
	 * 有新通知数据来了，更新列表中的动态
	 */
	public void refreshWithNotify(ArrayList<NotifyInfo> ntfAry,boolean merge) {
		// The notifications and the merge flag are passed to the list unchanged.
		dongtaiList.refreshUpdateDongtais(ntfAry,merge);
	}

	/**
	 * Results for other objects are ignored because identify must equal this fragment's object id;
	 * the newest feed's pages go only to the newest feed (listType 0).
	 * The first matching branch replaces the list; the second appends an older page.
	 */
	public void onEventMainThread(QueryResult queryResult) {
		LogUtils.i("走了onEventMainThread(QueryResult queryResult)");
		if (queryResult.mainType.equals("queryDongtai")) {
			// resultAry is taken to be a list of DongtaiInfo for every queryDongtai result.
			ArrayList<DongtaiInfo> dongtais = (ArrayList<DongtaiInfo>) queryResult.resultAry;
			if ((listType == 0 && queryResult.identify.equals("newestDongtai"))
					||(queryResult.action.equals("PlayerDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("TeamDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))//查询更新的动态
					||(queryResult.action.equals("EventDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("TalkDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("BrandDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))
					) {
				Log.i("erpang", "queryResult.identify.equals(DongtaiInterface.queryNewest是true的");
				if (getActivity() instanceof HomeActivity) { // 只可能在加载最新的动态时才有发送动态中的数据
					HomeActivity homeActivity = (HomeActivity) getActivity();
					ArrayList<SendingDongtai> sendAry = homeActivity
							.getSendingDongtais();
					// Entries that HomeActivity still has in flight go ahead of the fetched page,
					// so a refresh keeps them in view; for example, two sending entries and five
					// fetched ones give a seven-entry list, with the sending ones first in sendAry
					// order.
					if (sendAry != null && sendAry.size() > 0) {
						ArrayList<DongtaiInfo> moreDongtais = new ArrayList<DongtaiInfo>();
						for (int i = 0; i < sendAry.size(); i++) {
							SendingDongtai sendDongtai = sendAry.get(i);
							moreDongtais.add(sendDongtai.dongtai);
						}
						moreDongtais.addAll(dongtais);
						dongtais = moreDongtais;
					}
				}
				dongtaiList.refreshWithDongtais(dongtais);
				dongtaiList.refreshFinish();
			} else if ((listType == 0 && queryResult.identify.equals("earlerDongtai"))
					||(queryResult.action.equals("PlayerEarilerDongtaiList")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("TeamEarilerDongtai")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("EventEarilerDongtai")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("TalkEarilerDongtai")&& queryResult.identify.equals(dongtaiFroObjectId))
					||(queryResult.action.equals("BrandEarilerDongtai")&& queryResult.identify.equals(dongtaiFroObjectId))
					) {
				// Older pages are appended rather than replacing the list, and loadMoreFinish ends
				// the request that loadMoreDongtai started.
				dongtaiList.reloadWithMoreDongtais(dongtais);
				dongtaiList.loadMoreFinish();
			}
		}
	}

	/**
	 * 添加刚发出去的动态
	 * 
	 * @param sendDongtai
	 */
	public void onEventMainThread(SendingDongtai sendDongtai) {
		LogUtils.i("走了onEventMainThread(SendingDongtai sendDongtai)");
		
		DongtaiInfo newDongtai = sendDongtai.dongtai;
		// The newest feed takes every sent entry. An object feed takes it only if its id matches
		// this fragment's id, and never takes it when the content is not a DongtaiContent. For
		// listType 1 the match is on the entry's own player, not on the content.
		if (listType==0) {
			dongtaiList.addNewDongtai(newDongtai);
		}else{
			if (newDongtai.content instanceof DongtaiContent ) {
				DongtaiContent dc = (DongtaiContent) newDongtai.content;
				if ((listType == 1 && newDongtai.player!=null && newDongtai.player.playerId.equals(dongtaiFroObjectId)) 
						|| (listType == 2 && dc.team!=null&&dc.team.teamId.equals(dongtaiFroObjectId)) 
						|| (listType == 3 && dc.event!=null&&dc.event.eventId.equals(dongtaiFroObjectId))
						||(listType == 5 && dc.talk!=null&&dc.talk.talkId.equals(dongtaiFroObjectId))
						||(listType == 6 && dc.brand!=null&&dc.brand.LgId.equals(dongtaiFroObjectId))
						) {
					dongtaiList.addNewDongtai(newDongtai);
				}
			}
			
		}
	}

	public void onEventMainThread(ResultInfo result) {
		// Every ResultInfo is passed to the list, with no filtering by listType or object id.
		dongtaiList.refreshForResult(result);
	}

	@Override
	public void loadMoreDongtai() {
		// The last entry's indexId is the cursor for the next page; if that entry has indexId 120,
		// a team feed requests (id, 120, 5).
		DongtaiInfo dongtai = dongtaiList.lastDongtai();
		if (dongtaiFroObjectId != null) {
			if (listType==1) {
				DongtaiInterface.getDefault_2().PlayerEarilerDongtaiList(
						dongtaiFroObjectId, dongtai.indexId, 5);
			}else if (listType==2) {
				DongtaiInterface.getDefault_2().TeamEarilerDongtai(dongtaiFroObjectId, dongtai.indexId, 5);
			}else if (listType==3) {
				DongtaiInterface.getDefault_2().EventEarilerDongtai(dongtaiFroObjectId, dongtai.indexId, 5);
			}
			else if (listType==5) {
				DongtaiInterface.getDefault_2().TalkEarilerDongtai(dongtaiFroObjectId, dongtai.indexId, 5);
			}else if (listType==6) {
				DongtaiInterface.getDefault_2().BrandEarilerDongtai(dongtaiFroObjectId, dongtai.indexId, 5);
			}
		} else {
			DongtaiInterface.getDefault_2().GetEarlierDongtai(getActivity(),
					dongtai.indexId, 5);
		}

	}

	@Override
	public void refreshNewestDongtai() {
		// Called by the list when it refreshes. It requests the newest feed whatever
		// dongtaiFroObjectId holds, and the handler applies that result only when listType is 0.
		DongtaiInterface.getDefault_2().GetNewestDongtai(getActivity(), 0, 5,
				false);
	}
}
