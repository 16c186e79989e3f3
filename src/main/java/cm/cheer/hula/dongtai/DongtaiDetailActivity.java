/*
 * Shows one post with its forwards, comments and likes, loaded by the id in the launching intent.
 * onCreate registers on EventBus and asks DongtaiInterface for the post. The post arrives in
 * onEventMainThread(DongtaiInfo), which fills the top list and builds the tabs; fragmentAtTabIndex
 * creates each tab's fragment lazily. Until then detailDongtai is null, and the title menu and the
 * bottom buttons' actions wait for it. Likes and comments are applied to detailDongtai's lists at
 * once and sent to the server, and ResultInfo events later reconcile the forward and like lists;
 * each change re-labels the tabs through updateTabTexts.
 */
package cm.cheer.hula.dongtai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.DetailScrollView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.common.ReplyEditText;
import cm.cheer.hula.common.ShareView;
import cm.cheer.hula.common.TabView;
import cm.cheer.hula.common.TitleView;
import cm.cheer.hula.player.PlayerFragment;
import cm.cheer.hula.server.ActInterface;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.DongtaiInterface;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ReplyInfo;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;
import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the title bar, tab, click, detail-scroll and comment-reply listener for its own views,
 * so every callback below reads and updates the one shared detailDongtai.
 */
public class DongtaiDetailActivity extends FragmentActivity implements  TitleView.TitleButtonListener,TabView.TabPressedListener,View.OnClickListener ,DetailScrollView.ScrollListener ,DetailCommentFragment.OnReplyPlayerListener {

	/**
	 * The loaded post, null until the first matching DongtaiInfo event; the handlers below edit
	 * its forward, comment and like lists in place.
	 */
	private DongtaiInfo detailDongtai = null;
	/**
	 * Tab fragments, each created once on first request in fragmentAtTabIndex and reused
	 * afterwards; they stay null until then, so refresh calls check them first.
	 */
	private PlayerFragment forwardFragment = null;
	private DetailCommentFragment commentFragment = null;
	private PlayerFragment zanFragment = null;
	
	/**
	 * Receives the text typed in a ReplyEditText and turns it into a comment on the shown post;
	 * replyPlayer is null for a plain comment and is set when answering another comment's author.
	 */
	private class ReplyListener implements ReplyEditText.ReplyEditListener
	{
		private PlayerInfo replyPlayer = null;
		public ReplyListener(PlayerInfo reply)
		{
			replyPlayer = reply;
		}
		@Override
		public void onSendClick(String content) {
			// The comment is built locally with the login player and the current time so it can be
			// listed before the server answers.
			DongtaiInfo comment = new DongtaiInfo();
			comment.parentId = detailDongtai.dongTaiId;
			comment.content = new DongtaiContent();
			comment.player = PlayerInterface.getDefault_2().loginPlayer;
			comment.submitTime = new Date(System.currentTimeMillis());
			((DongtaiContent)comment.content).textContent = content;
			
			// Answering a player attaches one ReplyInfo naming that player; a plain comment
			// carries no reply list.
			if(replyPlayer!=null)
			{
				ReplyInfo replyInfo = new ReplyInfo();
				replyInfo.objectId = replyPlayer.playerId;
				replyInfo.objectName = replyPlayer.propName();
				replyInfo.objectType = 0;
				replyInfo.replyType = 1;
				replyInfo.postId = comment.dongTaiId;
				((DongtaiContent)comment.content).replyAry = new ArrayList<ReplyInfo>();
				((DongtaiContent)comment.content).replyAry.add(replyInfo);
			}
			
			// The comment is appended and shown first and only then posted, so the list and the
			// tab count update without waiting for the server.
			if(detailDongtai.commentAry==null)
				detailDongtai.commentAry = new ArrayList<DongtaiInfo>();
			detailDongtai.commentAry.add(comment);
			if(commentFragment!=null)
				commentFragment.refreshWithComments(detailDongtai.commentAry);
			DongtaiInterface.getDefault_2().PostDongtai(comment, false);
			updateTabTexts();
		}
	}
	
	/**
	 * Runs the title menu item chosen in rightAction by matching on the item label, so the labels
	 * here and in rightAction must stay identical.
	 */
	private class ActionItemClick implements ActionSheet.ActionSheetClickListener
	{
		private DongtaiInfo actionDongtai = null;
		public ActionItemClick(DongtaiInfo action)
		{
			actionDongtai = action;
		}
		@Override
		public void onItemClick(String itemStr) {
			// Delete asks for confirmation first; on confirm the post is deleted and the screen
			// closes, and the null cancel listener leaves cancelling to the dialog.
			if(itemStr.equals("删除"))
			{
				String title = "删除动态";
				String content = "确定删除选中的动态吗？";
				HulaUtil.showDialog(DongtaiDetailActivity.this, 
						            title, 
						            content, 
						            "确定", 
						            "取消", 
						            new View.OnClickListener()
				                    {
										@Override
										public void onClick(View v) {
											DongtaiInterface.getDefault_2().DeleteDongtai(actionDongtai);
											finish();
										}
				                    }, 
				                    null);
			}
			else if(itemStr.equals("举报"))
			{
				// Report opens a single-column picker of reasons; itemAry is final so the listener
				// can map the first selected index to its reason, e.g. index 1 sends the second
				// entry.
				OptionsPopupWindow optionsPopup = new OptionsPopupWindow(DongtaiDetailActivity.this);
				final ArrayList<String> itemAry = new ArrayList<String>();
				itemAry.add("被骚扰了");
				itemAry.add("垃圾内容");
				itemAry.add("侵权内容");
				itemAry.add("裸露或色情内容");
				itemAry.add("暴力或危害行为");
				itemAry.add("仇恨言论");
				itemAry.add("我朋友的账户可能被黑或被破坏了");
				optionsPopup.setPicker(itemAry);
				optionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener()
				{
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						CustomInterface.getDefault_2().Report(actionDongtai, itemAry.get(options1));
					}
				});
				// The popup is anchored at the bottom edge of the window's root view.
				optionsPopup.showAtLocation(findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
			}
			else if(itemStr.equals("编辑"))
			{
				
			}
			else if(itemStr.equals("分享"))
			{
				// Share and favourite act on the shown post; actionDongtai is the same object,
				// since rightAction passes detailDongtai.
				ShareView.share(DongtaiDetailActivity.this, detailDongtai);
			}
			else if(itemStr.equals("收藏"))
			{
				ActInterface.getDefault_2().AddFavObject(actionDongtai);
			}
			else if(itemStr.equals("取消收藏"))
			{
				ActInterface.getDefault_2().DeleteFavObject(actionDongtai);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HulaUtil.CheckFinishActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		// Registered before the request below, because the loaded post arrives as an EventBus
		// event; onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_dongtai_detail);

		TitleView titleView = (TitleView)findViewById(R.id.titleView);
		titleView.titleListener = this;
		titleView.changeTitle("动态详情");
		titleView.changeRightButton(getResources().getDrawable(R.drawable.title_more), "更多");
		
		DetailScrollView detailScrollView = (DetailScrollView)findViewById(R.id.detailScrollView);
		detailScrollView.setDetailDongtai(true);
		detailScrollView.scrollListener = this;
		
		DongtaiListView topView = (DongtaiListView)findViewById(R.id.topView);
		topView.setListType(3);
		
		// The tab listener and container are set now, but tab items are only added once the post
		// arrives, since their labels and count depend on it.
		TabView tabViewLayout = (TabView)findViewById(R.id.tabContentView);
		tabViewLayout.setTabPressedListener(this);
		tabViewLayout.setContainerActivity(this);
		
		LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
		loadingView.startLoading();
		
		LinearLayout forwardBtn = (LinearLayout)findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(this);
		LinearLayout commentBtn = (LinearLayout)findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
		LinearLayout zanBtn = (LinearLayout)findViewById(R.id.zanBtn);
		zanBtn.setOnClickListener(this);
		
		// Asks for the post whose id the launching intent carries; the answer comes back through
		// onEventMainThread(DongtaiInfo).
		DongtaiInterface.getDefault_2().DetailDongtai(getIntent().getStringExtra("id"));
		// When the intent carries an ntfid, that notification is deleted.
		if(getIntent().getStringExtra("ntfid")!=null)
			NotifyInterface.getDefault_2().DeleteNotify(getIntent().getStringExtra("ntfid"));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Rebuilds the tab labels from the current list sizes in the same order onEventMainThread
	 * uses, e.g. an open post with 2 forwards, no comment list and 5 likes gives 转发 2, 评论 0, 赞 5;
	 * a non-open post has no forward label. Needs detailDongtai set.
	 */
	private void updateTabTexts()
	{
		ArrayList<String> tabTextAry = new ArrayList<String>();
		if(detailDongtai.openType.equals("Open"))
		{
			tabTextAry.add("转发 "+(detailDongtai.forwardAry==null?"0":detailDongtai.forwardAry.size()));
		}
		tabTextAry.add("评论 "+(detailDongtai.commentAry==null?"0":detailDongtai.commentAry.size()));
		tabTextAry.add("赞 "+(detailDongtai.zanAry==null?"0":detailDongtai.zanAry.size()));
		final TabView tabViewLayout = (TabView)findViewById(R.id.tabContentView);
		tabViewLayout.updateTabItems(tabTextAry.toArray(new String[tabTextAry.size()]));
	}
	
	/**
	 * Handles a loaded post; any DongtaiInfo event reaches this method, so it filters by id first.
	 */
	public void onEventMainThread(DongtaiInfo dongtai)
	{
		// With nothing loaded yet, a null, empty or all-zero id is taken as a deleted post: a
		// toast says so and the screen closes.
		if(detailDongtai==null&&(dongtai.dongTaiId==null||dongtai.dongTaiId.length()==0||dongtai.dongTaiId.equals("00000000-0000-0000-0000-000000000000")))
		{
			Toast.makeText(DongtaiDetailActivity.this, "动态已被删除", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		else if(dongtai.dongTaiId!=null&&dongtai.dongTaiId.length()>0&&!dongtai.dongTaiId.equals(getIntent().getStringExtra("id")))
			return;
		
		detailDongtai = dongtai;
		
		LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
		loadingView.stopLoading();
		
		DongtaiListView topView = (DongtaiListView)findViewById(R.id.topView);
		ArrayList<DongtaiInfo> top = new ArrayList<DongtaiInfo>();
		top.add(detailDongtai);	
		topView.refreshWithDongtais(top);
		
		ArrayList<String> tabTextAry = new ArrayList<String>();
		// A non-open post loses the forward button and the forward tab, so the tab indexes shift
		// down by one.
		if(!detailDongtai.openType.equals("Open"))
		{
			LinearLayout forwardLayout = (LinearLayout)findViewById(R.id.forwardBtn);
			forwardLayout.setVisibility(View.GONE);
		}
		else
			tabTextAry.add("转发 "+(detailDongtai.forwardAry==null?"0":detailDongtai.forwardAry.size()));
		tabTextAry.add("评论 "+(detailDongtai.commentAry==null?"0":detailDongtai.commentAry.size()));
		tabTextAry.add("赞 "+(detailDongtai.zanAry==null?"0":detailDongtai.zanAry.size()));
		final TabView tabViewLayout = (TabView)findViewById(R.id.tabContentView);
		tabViewLayout.addTabItems(tabTextAry.toArray(new String[tabTextAry.size()]));
		// Both branches select the comment tab: index 1 when a forward tab precedes it, index 0
		// otherwise.
		if(detailDongtai.openType.equals("Open"))
			tabViewLayout.selectTabIndex(1);
		else
			tabViewLayout.selectTabIndex(0);
		
		// Shows the filled like icon when the login player is already among the likers.
		if(detailDongtai.zanAry!=null&&PlayerInterface.getDefault_2().loginPlayer!=null)
		{
			for(PlayerInfo player : detailDongtai.zanAry)
			{
				if(player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId))
				{
					TextView zanText = (TextView)findViewById(R.id.zanTextView);
					zanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.post_zaned), null, null, null);
					break;
				}
			}
		}
	}
	
	/**
	 * Reconciles server results for this post; only DeleteFavorite, AddFavorite and PostDongtai
	 * results whose parentId is the shown post are handled, and the login player is read directly,
	 * so a player must be logged in.
	 */
	public void onEventMainThread(ResultInfo result)
	{
		if((result.action.equals("DeleteFavorite")||result.action.equals("AddFavorite")||result.action.equals("PostDongtai"))&&result.parentId!=null&&detailDongtai!=null&&result.parentId.equals(detailDongtai.dongTaiId))
		{
			// A fresh copy of the login player's display fields, used when the player has to be
			// added to a list.
			PlayerInfo playerInfo = new PlayerInfo();
			playerInfo.headUrl = PlayerInterface.getDefault_2().loginPlayer.headUrl;
			playerInfo.playerId = PlayerInterface.getDefault_2().loginPlayer.playerId;
			playerInfo.actionTime = new Date(System.currentTimeMillis());
			playerInfo.nickName = PlayerInterface.getDefault_2().loginPlayer.nickName;
			playerInfo.firstName = PlayerInterface.getDefault_2().loginPlayer.firstName;
			playerInfo.lastName = PlayerInterface.getDefault_2().loginPlayer.lastName;
			
			// A PostDongtai result adds the login player to the forward list once; an existing
			// entry with the same player id leaves the list unchanged.
			if(result.action.equals("PostDongtai"))
			{
				boolean exist = false;
				if(detailDongtai.forwardAry!=null)
				{
					for(PlayerInfo player : detailDongtai.forwardAry)
					{
						if(player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId))
						{
							exist = true;
							break;
						}
					}
				}
				if(!exist)
				{
					if(detailDongtai.forwardAry==null)
						detailDongtai.forwardAry = new ArrayList<PlayerInfo>();
					detailDongtai.forwardAry.add(playerInfo);
					if(forwardFragment!=null)
						forwardFragment.forceRefreshWithPlayers(detailDongtai.forwardAry);
					updateTabTexts();
				}
			}
			else
			{
				// Searches the like list for the login player by player id.
				PlayerInfo match = null;
				if(detailDongtai.zanAry!=null)
				{
					for(PlayerInfo player : detailDongtai.zanAry)
					{
						if(player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId))
						{
							match = player;
							break;
						}
					}
				}
				// A delete result removes the player's like if it is still present. An add result
				// ensures an entry and stores result.uid as its favId, which the like button later
				// passes to DeleteFavorite; since onClick adds the entry first, normally only
				// favId is set here.
				if(result.action.equals("DeleteFavorite")&&match!=null)
				{
					detailDongtai.zanAry.remove(match);
				}
				else if(result.action.equals("AddFavorite"))
				{
					if(match==null)
					{
						match = playerInfo;
						if(detailDongtai.zanAry==null)
							detailDongtai.zanAry = new ArrayList<PlayerInfo>();
						detailDongtai.zanAry.add(match);
					}
					match.favId = result.uid;
				}
			}
		}
	}
	
	/**
	 * Maps tab indexes to lazily created fragments: for an open post 0 is forwards, 1 comments and
	 * 2 likes; otherwise 0 is comments and 1 likes. Any other index falls through to likes. Needs
	 * detailDongtai loaded.
	 */
	@Override
	public Fragment fragmentAtTabIndex(int tabIndex){
		Fragment tabFragment = null;
		boolean isOpen = detailDongtai.openType.equals("Open");
		if(isOpen&&tabIndex==0)
		{
			if(forwardFragment==null)
				forwardFragment = new PlayerFragment(detailDongtai.forwardAry);
			tabFragment = (Fragment)forwardFragment;
		}
		else if((isOpen&&tabIndex==1)||(!isOpen&&tabIndex==0))
		{
			if(commentFragment==null)
			{
				commentFragment = new DetailCommentFragment(detailDongtai.commentAry);
				// The activity receives replyComment calls from the comment list.
				commentFragment.setReplyListener(this);
			}
			tabFragment = (Fragment)commentFragment;
		}
		else
		{
			if(zanFragment==null)
				zanFragment = new PlayerFragment(detailDongtai.zanAry);
			tabFragment = (Fragment)zanFragment;
		}
		return tabFragment;
	}

	@Override
	public void leftAction() {
		finish();
	}

	/**
	 * Builds the title menu from the post and the login player; e.g. the author of an open
	 * ordinary post with no likes, comments or forwards sees 收藏, 编辑, 分享, 删除, while another
	 * logged-in player sees 收藏, 分享, 举报. Does nothing before the post loads.
	 */
	@Override
	public void rightAction() {
		if(detailDongtai!=null)
		{
			ActionSheet actionMenu = new ActionSheet(this);
			ArrayList<String> itemAry = new ArrayList<String>();
			PlayerInfo loginPlayer = PlayerInterface.getDefault_2().loginPlayer;
			// Posts of type PlcallPost or PlycallPost get no favourite, edit or share items.
			if(!(detailDongtai.type.equals("PlcallPost")||detailDongtai.type.equals("PlycallPost")))
			{
				if(loginPlayer!=null)
					itemAry.add("收藏");
				// Edit is offered only to the author, and only while the post has no likes,
				// comments or forwards.
				if(loginPlayer!=null&&loginPlayer.playerId.equals(detailDongtai.player.playerId)&&
						                (detailDongtai.zanAry==null||detailDongtai.zanAry.size()==0)&&
						                (detailDongtai.commentAry==null||detailDongtai.commentAry.size()==0)&&
						                (detailDongtai.forwardAry==null||detailDongtai.forwardAry.size()==0))
					itemAry.add("编辑");
				if(detailDongtai.openType.equals("Open"))
					itemAry.add("分享");
			}
			// Report is offered for other players' posts and delete only for the author's own.
			if(loginPlayer!=null&&!loginPlayer.playerId.equals(detailDongtai.player.playerId))
				itemAry.add("举报");
			if(loginPlayer!=null&&loginPlayer.playerId.equals(detailDongtai.player.playerId))
				itemAry.add("删除");
			actionMenu.addItems(itemAry.toArray(new String[itemAry.size()]));
			ActionItemClick actionClick = new ActionItemClick(detailDongtai);
			actionMenu.setItemClickListener(actionClick);
			actionMenu.showMenu();
		}
	}

	@Override
	public void extraAction() {
		
	}

	@Override
	public void titleAction() {
		
	}

	@Override
	public void onClick(View v) {
		// Every bottom button needs a logged-in player; otherwise only the login dialog is shown.
		// The buttons do nothing until the post has loaded.
		if(PlayerInterface.getDefault_2().loginPlayer==null)
			HulaUtil.showLoginDialog(this);
		else if(detailDongtai!=null)
		{
			if(v.getId()==R.id.forwardBtn)
			{
				// Forwarding opens the compose screen and hands it the post through the shared
				// IntentData holder rather than through intent extras.
				Intent intent = new Intent(this, NewDongtaiActivity.class);
				intent.putExtra("type", NewDongtaiActivity.DONGTAI_FORWARD);
				IntentData.getDefault().dataObject = detailDongtai;
				startActivity(intent);
			}
			else if(v.getId()==R.id.commentBtn)
			{
				// A plain comment: a ReplyListener with no player, so no reply target is attached.
				ReplyEditText editReply = new ReplyEditText(this);
				editReply.setHint("评论");
				editReply.showEditor();
				ReplyEditText.ReplyEditListener replyListener = new ReplyListener(null);
				editReply.setListener(replyListener);
			}
			else if(v.getId()==R.id.zanBtn)
			{
				// The like button toggles; it first looks for the login player among the likers by
				// player id.
				PlayerInfo findPlayer = null;
				if(detailDongtai.zanAry!=null&&detailDongtai.zanAry.size()>0)
				{
					for(PlayerInfo player : detailDongtai.zanAry)
					{
						if(player.playerId.equals(PlayerInterface.getDefault_2().loginPlayer.playerId))
						{
							findPlayer = player;
							break;
						}
					}
				}
				TextView zanText = (TextView)findViewById(R.id.zanTextView);
				// Unliking removes the entry at once and sends its favId. Liking adds a new entry
				// with no favId, which the AddFavorite result fills in later. Either way the icon
				// flips immediately.
				if(findPlayer!=null)
				{
					detailDongtai.zanAry.remove(findPlayer);
					DongtaiInterface.getDefault_2().DeleteFavorite(findPlayer.favId, detailDongtai.dongTaiId);
					zanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.post_zan), null, null, null);
				}
				else
				{
					if(detailDongtai.zanAry==null)
						detailDongtai.zanAry = new ArrayList<PlayerInfo>();
					PlayerInfo player = new PlayerInfo();
					player.playerId = PlayerInterface.getDefault_2().loginPlayer.playerId;
					player.headUrl = PlayerInterface.getDefault_2().loginPlayer.headUrl;
					player.actionTime = new Date(System.currentTimeMillis());
					player.nickName = PlayerInterface.getDefault_2().loginPlayer.nickName;
					player.firstName = PlayerInterface.getDefault_2().loginPlayer.firstName;
					player.lastName = PlayerInterface.getDefault_2().loginPlayer.lastName;
					detailDongtai.zanAry.add(player);
					DongtaiInterface.getDefault_2().AddFavorite(player.playerId, detailDongtai.dongTaiId);
					zanText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.post_zaned), null, null, null);
				}
				// The likes fragment, if already created, and the tab counts are refreshed with
				// the changed list.
				if(zanFragment!=null)
					zanFragment.forceRefreshWithPlayers(detailDongtai.zanAry);
				updateTabTexts();
			}
		}		
	}

	@Override
	public void onScrollChanged(DetailScrollView view, int x, int y) {
		
	}
	
	/**
	 * Returns the list of the tab fragment now shown, or null when the shown fragment is neither a
	 * player fragment nor a comment fragment.
	 */
	@Override
	public View getCurrentScrollView()
	{
		ListView mListView = null;
		TabView tabView = (TabView)findViewById(R.id.tabContentView);
		Fragment currentFragment = tabView.getCurrentDisplayFragment();
		if(currentFragment instanceof PlayerFragment)
		{
			PlayerFragment playerFragment = (PlayerFragment)currentFragment;
			mListView = playerFragment.getListView();
		}
		else if(currentFragment instanceof DetailCommentFragment)
		{
			DetailCommentFragment commentFragment = (DetailCommentFragment)currentFragment;
			mListView = commentFragment.getListView();
		}
		return mListView;
	}
	
	/**
	 * Measures every row of the single-post list with unconstrained specs and adds the heights,
	 * e.g. rows of 300 and 48 pixels give 348; getView is given no view to reuse, so each row view
	 * is requested anew.
	 */
	@Override
	public int getTopHeight()
	{
		DongtaiListView topView = (DongtaiListView)findViewById(R.id.topView);
		ListView mListView = topView.getListView();
		ListAdapter listAdapter  = mListView.getAdapter();

		// sum of the unconstrained heights of all rows in the top list
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) 
 		{
             View mView = listAdapter.getView(i, null, mListView);
             mView.measure(					 
             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
             
             totalHeight += mView.getMeasuredHeight(); 
         } 
		
        return totalHeight;
	}

	/**
	 * Called from the comment list to answer a comment's author. A logged-out user gets the login
	 * dialog; otherwise the editor opens with a 回复 name hint and a ReplyListener that attaches
	 * that player.
	 */
	@Override
	public void replyComment(DongtaiInfo comment) {
		if(PlayerInterface.getDefault_2().loginPlayer==null)
			HulaUtil.showLoginDialog(this);
		else
		{
			ReplyEditText editReply = new ReplyEditText(this);
			editReply.setHint("回复"+comment.player.propName()+"：");
			editReply.showEditor();
			ReplyEditText.ReplyEditListener replyListener = new ReplyListener(comment.player);
			editReply.setListener(replyListener);
		}
	}

}
