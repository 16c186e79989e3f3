/*
 * The fragment reacts to EventBus events. refreshMessages either shows the hint or sends
 * MyMessageList, and the message array posted on the bus then replaces the adapter's rows. A
 * delete sends DeleteMessage and waits for a ResultInfo with that action before it removes the
 * row. The strings "ntfUserLogin" and "ntfUserLogout" switch between the list and the hint.
 * Registration lasts from onViewCreated to onDestroyView, so events only reach the fragment while
 * its views exist.
 */
package cm.cheer.hula.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.MessageInfo;
import cm.cheer.hula.server.MessageInterface;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Chat tab of HomeActivity: the logged-in player's messages (MessageInterface). A tap marks a
 * message read and shows it; a long press offers 删除. Without a login only a hint is shown.
 */
public class ChatFragment extends Fragment {
	
	private ListView chatList = null;
	private TextView chatHint = null;
	/**
	 * Filled only by the message-array handler and shrunk by a successful delete; both item
	 * listeners read their message from it by position.
	 */
	private MessageListAdapter adapter = null;
	// The message whose DeleteMessage reply is awaited; the reply does not name it.
	private MessageInfo deletingMsg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Registered only after the lines below, which run in the same call, have set chatHint,
		// chatList and adapter; every handler uses them.
		EventBus.getDefault().register(this);
		
		chatHint = (TextView) view.findViewById(R.id.chatHint);
		chatList = (ListView) view.findViewById(R.id.chatList);
		adapter = new MessageListAdapter(getActivity());
		chatList.setAdapter(adapter);
		
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the list position is the adapter position.
				MessageInfo msg = adapter.getItem(position);
				
				// ReadMessage flips isRead at once, so the unread mark goes away without waiting
				// for the reply.
				MessageInterface.getDefault().ReadMessage(new MessageInfo[]{msg});
				adapter.notifyDataSetChanged();
				
				// The dialog prefers the content and falls back to the title, while the row shows
				// the title first. For example, title "hi" with empty content shows "hi" in both
				// places.
				String content = msg.jsonContent;
				if (content == null || content.length() == 0) {
					content = msg.title;
				}
				HulaUtil.showDialog(getActivity(), msg.playerName, content, "确定", null, null, null);
			}
		});
		
		chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Final so that the sheet's listener can use it; that listener runs after this
				// method has returned.
				final MessageInfo msg = adapter.getItem(position);
				
				ActionSheet actionSheet = new ActionSheet(getActivity());
				actionSheet.addItems("删除");
				actionSheet.setItemClickListener(new ActionSheet.ActionSheetClickListener() {
					@Override
					public void onItemClick(String itemStr) {
						if (itemStr.equals("删除")) {
							deletingMsg = msg;
							MessageInterface.getDefault().DeleteMessage(new MessageInfo[]{msg});
						}
					}
				});
				actionSheet.showMenu();
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});
		
		// Runs once both listeners are set; the list is also reloaded when the tab is shown and
		// when the login changes.
		refreshMessages();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	// HomeActivity shows and hides the tabs, so showing this tab again reloads the list.
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshMessages();
		}
	}
	
	private void refreshMessages() {
		// Without a logged-in player the old rows are cleared, so the previous user's messages are
		// not left behind, and no request is sent.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			adapter.clear();
			chatList.setVisibility(View.GONE);
			chatHint.setVisibility(View.VISIBLE);
		}
		else {
			chatList.setVisibility(View.VISIBLE);
			chatHint.setVisibility(View.GONE);
			MessageInterface.getDefault().MyMessageList();
		}
	}
	
	public void onEventMainThread(String event) {
		if (event.equals("ntfUserLogin") || event.equals("ntfUserLogout")) {
			refreshMessages();
		}
	}
	
	public void onEventMainThread(MessageInfo[] msgAry) {
		// A reply that arrives after logout is dropped.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			return;
		}
		
		// Each reply replaces the whole list rather than merging into it, so a repeated reply just
		// rebuilds the same rows.
		adapter.clear();
		// The array keeps null slots for entries that failed to parse.
		for (MessageInfo msg : msgAry) {
			if (msg != null) {
				adapter.add(msg);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void onEventMainThread(ResultInfo result) {
		// Results of other actions are ignored, and so is a DeleteMessage result when no delete
		// from this fragment is pending.
		if (result.action.equals("DeleteMessage") && deletingMsg != null) {
			if (result.isSuccess) {
				adapter.remove(deletingMsg);
				adapter.notifyDataSetChanged();
			}
			// Cleared on failure as well, so a later DeleteMessage result cannot remove this row.
			deletingMsg = null;
		}
	}
	
	private class MessageListAdapter extends ArrayAdapter<MessageInfo> {
		
		/**
		 * Every head shows default_head while loading, on error and for an empty URL. RGB_565 uses
		 * 2 bytes per pixel instead of the 4 of ARGB_8888 and has no transparency.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		public MessageListAdapter(Context context) {
			// Resource 0, because getView inflates list_item_chat itself and never uses
			// ArrayAdapter's default row.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, including in the
			// branches that only reset a view.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_chat, parent, false);
			}
			
			MessageInfo msg = getItem(position);
			
			RoundImageView headView = (RoundImageView) view.findViewById(R.id.chat_head);
			if (msg.playerHead != null && msg.playerHead.length() > 0) {
				ImageLoader.getInstance().displayImage(msg.playerHead, headView, options);
			}
			else {
				// Set explicitly so that a reused row does not keep the previous message's head
				// image.
				headView.setImageResource(R.drawable.default_head);
			}
			
			TextView nameView = (TextView) view.findViewById(R.id.chat_name);
			nameView.setText(msg.playerName);
			
			String text = msg.title;
			if (text == null || text.length() == 0) {
				text = msg.jsonContent;
			}
			TextView textView = (TextView) view.findViewById(R.id.chat_text);
			textView.setText(text);
			
			TextView timeView = (TextView) view.findViewById(R.id.chat_time);
			timeView.setText(HulaUtil.timeDistance(msg.msgTime));
			
			View unreadView = view.findViewById(R.id.chat_unread);
			// Both visibilities are set, because a reused row may still carry another message's
			// unread mark.
			unreadView.setVisibility(msg.isRead ? View.GONE : View.VISIBLE);
			
			return view;
		}
	}
}
