/*
 * Shows one kind of event list, picked by the EventType given to the constructor, and keeps it
 * filled from the server through EventBus. onViewCreated registers on the bus, sets the list's
 * display type, starts the loading indicator and sends a first-page query built from a QueryKind
 * code plus a tag string. Replies come back as QueryResult events; only those whose tag matches
 * this fragment are sorted and handed to the list. The query object and tag are stored fields that
 * load-more and ResultInfo events reuse, so onViewCreated must run before either of them.
 */
package cm.cheer.hula.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends Fragment implements EventList.OnLoadMoreEventListener{
    /**
     * Each constant maps to one QueryKind code and one tag string in onViewCreated, and to one
     * sort order in the QueryResult handler.
     */
    public enum EventType{EVENT_RECENT, EVENT_INVITE, EVENT_FAVORITE, EVENT_MINE,
        EVENT_BEFORE, EVENT_NEAR, EVENT_HOT};
    private EventType fragmentType = EventType.EVENT_RECENT;
    /**
     * Built once in onViewCreated; later requests change only PageIndex, so QueryKind, FromId and
     * PageSize carry over to every page.
     */
    private JSONObject queryJson = null;
    /**
     * Sent with each query and compared with QueryResult.identify so this fragment takes only its
     * own replies.
     */
    private String queryType = null;
    public EventFragment(EventType type){
        this.fragmentType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        EventList listView = (EventList)getView().findViewById(R.id.eventList);
        listView.setLoadMoreListener(this);
        // Only the near, hot and invite types set a list type; the other four leave the list's
        // default.
        if(fragmentType == EventType.EVENT_NEAR)
            listView.setListType(EventList.EventListType.EVENT_LIST_NEAR);
        else if(fragmentType == EventType.EVENT_HOT)
            listView.setListType(EventList.EventListType.EVENT_LIST_HOT);
        else if(fragmentType == EventType.EVENT_INVITE)
            listView.setListType(EventList.EventListType.EVENT_LIST_INVITE);

        LoadingView loadingView = (LoadingView)getView().findViewById(R.id.loadingView);
        loadingView.startLoading();

        //get event list
        queryJson = new JSONObject();
        try {
            if(fragmentType == EventType.EVENT_RECENT){
                queryJson.put("QueryKind", "1");
                queryType = "recent";
            }
            else if(fragmentType == EventType.EVENT_INVITE){
                queryJson.put("QueryKind", "2");
                queryType = "invite";
            }else if(fragmentType == EventType.EVENT_FAVORITE){
                queryJson.put("QueryKind", "3");
                queryType = "favorite";
            }else if(fragmentType == EventType.EVENT_MINE){
                queryJson.put("QueryKind", "4");
                queryType = "mine";
            }else if(fragmentType == EventType.EVENT_BEFORE){
                queryJson.put("QueryKind", "5");
                queryType = "before";
            }else if(fragmentType == EventType.EVENT_NEAR){
                queryJson.put("QueryKind", "6");
                queryType = "near";
            }else if(fragmentType == EventType.EVENT_HOT){
                // The hot list uses QueryKind "0", not the next number after "6".
                queryJson.put("QueryKind", "0");
                queryType = "hot";
            }
            // FromId is added only when a player is logged in; otherwise the query goes out
            // without it.
            if(PlayerInterface.getDefault_2().loginPlayer != null)
                queryJson.put("FromId", PlayerInterface.getDefault_2().loginPlayer.playerId);
            queryJson.put("PageIndex", 1);
            queryJson.put("PageSize", EventInterface.eventPageCount);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the query is still sent with
            // whatever keys were already put.
            e.printStackTrace();
        }

        // The reply arrives later on the main thread through onEventMainThread(QueryResult).
        EventInterface.getDefault_2().QueryEvent(queryJson, queryType);

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(QueryResult result){
        // Every EventFragment on the bus receives every QueryResult, so the identify tag must
        // match this fragment's type; for example, a "hot" reply is ignored by the recent list.
        if(result.mainType.equals("queryEvent") &&
                ((fragmentType == EventType.EVENT_RECENT && result.identify.equals("recent")) ||
                (fragmentType == EventType.EVENT_INVITE && result.identify.equals("invite")) ||
                (fragmentType == EventType.EVENT_FAVORITE && result.identify.equals("favorite")) ||
                (fragmentType == EventType.EVENT_MINE && result.identify.equals("mine")) ||
                (fragmentType == EventType.EVENT_BEFORE && result.identify.equals("before")) ||
                (fragmentType == EventType.EVENT_NEAR && result.identify.equals("near")) ||
                (fragmentType == EventType.EVENT_HOT && result.identify.equals("hot")))) {
            // The list from the result is sorted in place, and the sort covers only the events in
            // this one reply.
            ArrayList<EventInfo> eventAry = (ArrayList<EventInfo>)result.resultAry;
            //sort according to the list type
            if(fragmentType == EventType.EVENT_NEAR)
                Collections.sort(eventAry, new SortByDistance());
            else if(fragmentType == EventType.EVENT_HOT)
                Collections.sort(eventAry, new SortByCount());
            else if(fragmentType == EventType.EVENT_INVITE)
                Collections.sort(eventAry, new SortByInviteTime());
            else if(fragmentType == EventType.EVENT_BEFORE)
                Collections.sort(eventAry, new SortByStartTimeDescend());
            else
                Collections.sort(eventAry, new SortByStartTime());

            LoadingView loadingView = (LoadingView)getView().findViewById(R.id.loadingView);
            LogUtils.i("执行到停止");
            loadingView.stopLoading();

            EventList listView = (EventList)getView().findViewById(R.id.eventList);
            listView.refreshWithMoreEvents(eventAry);
        }
    }

    public void onEventMainThread(ResultInfo result){
        // Any of these four actions re-queries from page 1 with the stored query.
        if(result.action.equals("ApplyToEvent") || result.action.equals("AddEvent")
                || result.action.equals("UpdateEvent") || result.action.equals("DeleteEvent")){
            try {
                queryJson.put("PageIndex", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventInterface.getDefault_2().QueryEvent(queryJson, queryType);

            EventList listView = (EventList)getView().findViewById(R.id.eventList);
            // The list's page state is restored together with the page-1 re-query.
            listView.restorePageIndex();
        }
    }

    @Override
    public void loadMoreEvents(int pgIndex){
        try {
            queryJson.put("PageIndex", pgIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventInterface.getDefault_2().QueryEvent(queryJson, queryType);
    }

    private class SortByDistance implements Comparator<EventInfo> {
        public int compare(EventInfo old, EventInfo newone) {
            // Nearest first: distances 3 and 10 give -7, so the event at 3 sorts ahead.
            return old.distance - newone.distance;
        }
    }

    private class SortByCount implements Comparator<EventInfo> {
        public int compare(EventInfo old, EventInfo newone) {
            // Most accepted first: counts 5 (old) and 12 (newone) give 7, so the one with 12 sorts
            // ahead.
            return newone.acceptCount - old.acceptCount;
        }
    }

    private class SortByInviteTime implements Comparator<EventInfo>{
        @Override
        public int compare(EventInfo old, EventInfo newone) {
            // Earliest invite time first.
            return old.inviteTime.compareTo(newone.inviteTime);
        }
    }

    private class SortByStartTimeDescend implements Comparator<EventInfo>{
        @Override
        public int compare(EventInfo old, EventInfo newone) {
            // Reversed operands put the latest start time first, used for the past-events list.
            return newone.startTime.compareTo(old.startTime);
        }
    }

    private class SortByStartTime implements Comparator<EventInfo>{
        @Override
        public int compare(EventInfo old, EventInfo newone) {
            // Earliest start time first; this is the order for recent, favorite and mine.
            return old.startTime.compareTo(newone.startTime);
        }
    }
}
