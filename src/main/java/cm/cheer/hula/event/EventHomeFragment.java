/*
 * Shows the home page of one event: its host, the avatars of joined members, the first three
 * inquiries with one reply each, and an HTML description. onViewCreated registers on EventBus,
 * asks EventInterface for the comment list, draws the members and binds the inquiry views. Later
 * bus events drive refreshes. ApplyToEvent leads to a member request, and the EventMember
 * QueryResult it brings rebuilds the member list and redraws the avatars. AddComment leads to a
 * new comment request, and an ArrayList<CommentInfo> event fills the inquiry rows. The handlers
 * use view fields set in onViewCreated, so a handler that runs before onViewCreated fails.
 */
package cm.cheer.hula.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.ReplyEditText;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.CommentInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.JoinMemberInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.team.TeamDetailActivity;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EventHomeFragment extends Fragment {
    /**
     * Passed in through the constructor; the EventMember handler replaces its JoinMembers and
     * joinCount.
     */
    private EventInfo detailEvent = null;
    /**
     * Root view kept so initMember can find its views again on later redraws.
     */
    public View view;
    /**
     * Replaced by each comment list event; rows are filled from its first three entries.
     */
    public ArrayList <CommentInfo> askList = new ArrayList <CommentInfo>();

    public EventHomeFragment(EventInfo event){
        this.detailEvent = event;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Unregistering happens only in onDestroy, so onViewCreated can run again while the
        // fragment is still registered; EventBus rejects a second register, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        this.view = view;

        // The same request is sent again after an AddComment result.
        EventInterface.getDefault_2().EventCommentList(detailEvent.eventId, 3, 0);

        // Needs this.view, which is set just above.
        initMember();

        ImageView masterhead = (ImageView) view.findViewById(R.id.event_master_head);
        TextView mastername = (TextView) view.findViewById(R.id.event_master_name);
        ImageLoader.getInstance().displayImage(detailEvent.ownerLogo, masterhead);
        masterhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ownerType picks the detail screen (0 player, 1 venue, 2 team, 3 topic), and the
                // owner id goes in the "id" extra.
                Intent intent = null;

                //个人
                if(detailEvent.ownerType == 0){
                    intent = new Intent(getActivity(), PlayerDetailActivity.class);
                }
                //场馆
                else if(detailEvent.ownerType == 1){
                    intent = new Intent(getActivity(), HouseDetailActivity.class);
                }
                //球队
                else if(detailEvent.ownerType == 2){
                    intent = new Intent(getActivity(), TeamDetailActivity.class);
                }
                //话题
                else if(detailEvent.ownerType == 3){
                    intent = new Intent(getActivity(), TalkDetailActivity.class);
                }

                intent.putExtra("id", detailEvent.ownerId);
                getActivity().startActivity(intent);
            }
        });


        mastername.setText("主办方："+detailEvent.ownerName);

        // These fields are filled only by the comment list handler below.
        ask_btn= (ImageView)view.findViewById(R.id.ask_btn);
        ask_number= (TextView)view.findViewById(R.id.ask_number);

        ask1= view.findViewById(R.id.ask1);
        ask2= view.findViewById(R.id.ask2);
        ask3= view.findViewById(R.id.ask3);

        ask1head = (ImageView)view.findViewById(R.id.event_askhead1);
        ask2head = (ImageView)view.findViewById(R.id.event_askhead2);
        ask3head = (ImageView)view.findViewById(R.id.event_askhead3);

        ask1text1 = (TextView)view.findViewById(R.id.event_ask1_text1);
        ask1text2 = (TextView)view.findViewById(R.id.event_ask1_text2);
        ask1text3 = (TextView)view.findViewById(R.id.event_ask1_text3);

        ask2text1 = (TextView)view.findViewById(R.id.event_ask2_text1);
        ask2text2 = (TextView)view.findViewById(R.id.event_ask2_text2);
        ask2text3 = (TextView)view.findViewById(R.id.event_ask2_text3);

        ask3text1 = (TextView)view.findViewById(R.id.event_ask3_text1);
        ask3text2 = (TextView)view.findViewById(R.id.event_ask3_text2);
        ask3text3 = (TextView)view.findViewById(R.id.event_ask3_text3);

        sub1 = view.findViewById(R.id.event_sub1);
        sub1_text1 = (TextView) view.findViewById(R.id.sub1_text1);
        sub1_text2 = (TextView) view.findViewById(R.id.sub1_text2);

        sub2 = view.findViewById(R.id.event_sub2);
        sub2_text1 = (TextView) view.findViewById(R.id.sub2_text1);
        sub2_text2 = (TextView) view.findViewById(R.id.sub2_text2);

        sub3 = view.findViewById(R.id.event_sub3);
        sub3_text1 = (TextView) view.findViewById(R.id.sub3_text1);
        sub3_text2 = (TextView) view.findViewById(R.id.sub3_text2);

        WebView desWebView = (WebView)view.findViewById(R.id.desWebView);
        // Shows htmldesc as HTML in UTF-8 rather than loading a page.
        desWebView.loadDataWithBaseURL("", detailEvent.htmldesc, "text/html", "UTF-8", "");
        desWebView.getSettings().setBuiltInZoomControls(true);
        desWebView.getSettings().setSupportZoom(true);//设置可以缩放
        desWebView.setSaveEnabled(true);

    }

    private ImageView ask_btn;
    private TextView ask_number;
    private View ask1;
    private ImageView ask1head;
    private TextView ask1text1;
    private TextView ask1text2;
    private TextView ask1text3;

    private View ask2;
    private ImageView ask2head;
    private TextView ask2text1;
    private TextView ask2text2;
    private TextView ask2text3;

    private View ask3;
    private ImageView ask3head;
    private TextView ask3text1;
    private TextView ask3text2;
    private TextView ask3text3;

    private View sub1;
    private TextView sub1_text1;
    private TextView sub1_text2;

    private View sub2;
    private TextView sub2_text1;
    private TextView sub2_text2;

    private View sub3;
    private TextView sub3_text1;
    private TextView sub3_text2;

    /**
     * Draws avatars into joinView within a width budget of the screen width minus 120dp, at 40dp
     * per avatar (30dp image plus 10dp margin). For example, a 360dp screen gives 240dp, and seven
     * members give five avatars (240 down to 40), a sixth slot with the "more" icon (40 down to
     * 0), and nothing for the seventh.
     */
    public void initMember(){
        LinearLayout zanContainerView = (LinearLayout) view.findViewById(R.id.joinView);
        TextView remindTextView = (TextView)view.findViewById(R.id.nojoinView);
        TextView numberView = (TextView) view.findViewById(R.id.numberView);
        // Round avatars with the default head shown while loading and on failure, cached in memory
        // and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .displayer(new RoundedBitmapDisplayer(180 * 2)).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // With no members nothing here runs, so the container and the "no one joined" text keep
        // their earlier state.
        if(detailEvent.JoinMembers.size() >= 1){
            zanContainerView.setVisibility(View.VISIBLE);
            // Cleared first so a redraw after EventMember does not stack on the old avatars.
            zanContainerView.removeAllViews();

            // Shows joinCount, not the list size; the EventMember handler keeps the two equal.
            numberView.setText(detailEvent.joinCount+"人已经报名");

            int zanTotalWidth = HulaUtil.getScreenWidth(getActivity()) - HulaUtil.dip2px(getActivity(), 120);
            for(final JoinMemberInfo member : detailEvent.JoinMembers){
                remindTextView.setVisibility(View.GONE);

                if(PlayerInterface.getDefault_2().loginPlayer != null)
                    PlayerInterface.getDefault_2().loginPlayer.playerId.equals(member.MemberID);

                if(zanTotalWidth >= HulaUtil.dip2px(getActivity(), 40)) {
                    zanTotalWidth -= HulaUtil.dip2px(getActivity(), 40);
                    ImageView imageView = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(HulaUtil.dip2px(getActivity(), 30), HulaUtil.dip2px(getActivity(), 30));
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = HulaUtil.dip2px(getActivity(), 10);
                    imageView.setLayoutParams(params);

                    //如果超过最大容量了，显示更多的图标
                    if(zanTotalWidth < HulaUtil.dip2px(getActivity(), 40)) {
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.more_zan));
                    }else {
                        //加载头像图片
                        if(member.Pic != null && member.Pic.length() > 0){
                            ImageLoader.getInstance().displayImage(member.Pic, imageView, options);
                        }
                        else{
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
                        }

                        //点击事件
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
                                intent.putExtra("id", member.MemberID);
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                    zanContainerView.addView(imageView);
                }

            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(QueryResult result){
        if("EventMember".equals(result.mainType)) {
            // The raw member array of EventInterface.EventMember redraws the joined members.
            JSONArray memberAry = (JSONArray) result.resultAry;
            ArrayList<JoinMemberInfo> members = new ArrayList<JoinMemberInfo>();
            for (int i = 0; i < memberAry.length(); i++) {
                try {
                    members.add(new JoinMemberInfo(memberAry.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            detailEvent.JoinMembers = members;
            // The count comes from the parsed entries, so skipped entries are left out of it.
            detailEvent.joinCount = members.size();
            initMember();
        }
    }

    public void onEventMainThread(ResultInfo result){
        if("ApplyToEvent".equals(result.action)) {
            // A successful apply changes the joined members, so they are fetched again.
            EventInterface.getDefault_2().EventMember(detailEvent.eventId);
        }

        if("AddComment".equals(result.action)){
            EventInterface.getDefault_2().EventCommentList(detailEvent.eventId, 3, 0);
        }

    }

    @SuppressLint("SimpleDateFormat")
    public void onEventMainThread(ArrayList <CommentInfo> result){
        // The ask button gets its listener only once a comment list arrives, so it does nothing
        // before then.
        ask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyEditText replyEditor = new ReplyEditText(getActivity());
                replyEditor.setHint("咨询：");
                replyEditor.showEditor();
                onReplyListener listener = new onReplyListener();
                replyEditor.setListener(listener);
            }
        });


        // Counts only the comments in this reply.
        ask_number.setText("活动咨询（"+result.size()+"条）");
        askList = result;

        // Rows 1 to 3 are shown as the list grows; rows past its size are not hidden and keep
        // their earlier content.
        if(askList.size() >=1){
            ask1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(askList.get(0).userHead, ask1head);
            ask1text1.setText(askList.get(0).userName);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = formatter.format(askList.get(0).commentTime);
            ask1text2.setText(dateStr);
            ask1text3.setText(askList.get(0).content);

            // Only the first reply under each inquiry is shown, and the reply row is hidden when
            // there is none.
            if(askList.get(0).subAry.size() >= 1){
                sub1.setVisibility(View.VISIBLE);
                sub1_text1.setText(askList.get(0).subAry.get(0).userName);
                sub1_text2.setText(askList.get(0).subAry.get(0).content);
            }else{
                sub1.setVisibility(View.GONE);
            }
        }
        if(askList.size() >=2){
            ask2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(askList.get(1).userHead, ask2head);
            ask2text1.setText(askList.get(1).userName);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = formatter.format(askList.get(1).commentTime);
            ask2text2.setText(dateStr);
            ask2text3.setText(askList.get(1).content);

           if(askList.get(1).subAry.size() >= 1){
               sub2.setVisibility(View.VISIBLE);
               sub2_text1.setText(askList.get(1).subAry.get(0).userName);
               sub2_text2.setText(askList.get(1).subAry.get(0).content);
            }else{
               sub2.setVisibility(View.GONE);
            }
        }
        if(askList.size() >=3){
            ask3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(askList.get(2).userHead, ask3head);
            ask3text1.setText(askList.get(2).userName);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = formatter.format(askList.get(2).commentTime);
            ask3text2.setText(dateStr);
            ask3text3.setText(askList.get(2).content);

           if(askList.get(2).subAry.size() >= 1){
                sub3.setVisibility(View.VISIBLE);
                sub3_text1.setText(askList.get(2).subAry.get(0).userName);
                sub3_text2.setText(askList.get(2).subAry.get(0).content);
            }else{
                sub3.setVisibility(View.GONE);
            }
        }


    }

    public ScrollView getViewContainer(){
        // Looks up the scroll view in the hosting activity, not in this fragment's view.
        return (ScrollView)getActivity().findViewById(R.id.scrollView);
    }

    /**
     * Sends the text typed in the ReplyEditText as a new comment on this event.
     */
    private class onReplyListener implements ReplyEditText.ReplyEditListener {
        public onReplyListener() {
        }

        @Override
        public void onSendClick(String content) {
            Toast.makeText(getActivity(),"咨询", Toast.LENGTH_SHORT).show();
            // The AddComment ResultInfo that follows sends a new comment request, which refreshes
            // the inquiry rows.
            EventInterface.getDefault_2().AddComment(detailEvent.eventId, content, 5,
                    false, false, null, null);
        }
    }
}
