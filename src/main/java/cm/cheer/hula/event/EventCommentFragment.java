/*
 * Shows an event's comments in an AutoListView, ten at a time, and lets the user ask or reply.
 * Requests go out through EventInterface, and the answers come back as EventBus events on the main
 * thread. A comment list fills the adapter, and an AddComment result for this event clears it and
 * reloads from the first page. The fragment registers before its first request so that request's
 * answer is not missed. Each row shows a comment with its replies, and tapping a reply author's
 * name opens that player's profile.
 */
package cm.cheer.hula.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.ReplyEditText;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.CommentInfo;
import cm.cheer.hula.server.EventInfo;
import cm.cheer.hula.server.EventInterface;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.ResultInfo;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The full comment (咨询) list of an event, a page at a time, with asking and replying through
 * EventInterface (EventCommentList / AddComment).
 */
public class EventCommentFragment extends Fragment implements AutoListView.OnLoadListener {
	/**
	 * Used both as the request size and as the list's setPageSize, so the list and the requests
	 * agree on what a full page is.
	 */
	private static final int commentPageSize = 10;

	private EventInfo detailEvent = null;
	private AutoListView commentListView = null;
	private CommentAdapter commentAdapter = null;
	// EventCommentList posts a bare list with no event id, so a list is taken only while a request
	// of this fragment is pending.
	private boolean isLoading = false;

	public EventCommentFragment(EventInfo event) {
		detailEvent = event;
	}

	public ListView getListView() {
		return commentListView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_comment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);

		commentListView = (AutoListView) view.findViewById(R.id.evtCommentList);
		commentAdapter = new CommentAdapter(getActivity(), 0);
		commentListView.setAdapter(commentAdapter);
		// Only appending is used. The list restarts only through the AddComment reply handled
		// below.
		commentListView.disablePullDownRefresh();
		commentListView.setPageSize(commentPageSize);
		commentListView.setOnLoadListener(this);

		Button askBtn = (Button) view.findViewById(R.id.evtAskBtn);
		askBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditor("咨询：", null);
			}
		});

		// The first page passes 0 as its anchor. Later pages pass the last comment's indexId from
		// onLoad.
		isLoading = true;
		EventInterface.getDefault_2().EventCommentList(detailEvent.eventId, commentPageSize, 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A page of comments. Lists of other types, and comments of another object, are skipped.
	 */
	public void onEventMainThread(ArrayList<CommentInfo> result) {
		// A list that arrives while no request of this fragment is pending is dropped.
		if (!isLoading) {
			return;
		}
		// One foreign item rejects the whole list. isLoading stays set, so the next matching list
		// is still taken. A comment with an empty houseId is accepted.
		for (Object item : result) {
			if (!(item instanceof CommentInfo)) {
				return;
			}
			CommentInfo comment = (CommentInfo) item;
			if (comment.houseId.length() > 0 && !comment.houseId.equals(detailEvent.eventId)) {
				return;
			}
		}
		// Cleared before adding, so onLoad can ask for the next page once this one is shown.
		isLoading = false;
		commentAdapter.addAll(result);
		commentAdapter.notifyDataSetChanged();
		// The list gets the real page size. For example, 4 received against a page size of 10
		// tells it the end was reached.
		commentListView.setResultSize(result.size());
		commentListView.onLoadComplete();

		TextView countView = (TextView) getView().findViewById(R.id.evtCommentCount);
		// Counts only what is loaded. Pages of 10, 10 and 4 show 活动咨询（24条）, whatever the server
		// holds.
		countView.setText("活动咨询（" + commentAdapter.getCount() + "条）");
	}

	/**
	 * A comment or reply added to this event reloads the list from the start.
	 */
	public void onEventMainThread(ResultInfo result) {
		// The event id is read from result.content, so replies to other events' comments are
		// ignored here.
		if ("AddComment".equals(result.action) && detailEvent.eventId.equals(result.content)) {
			// Clearing first lets the reload start again at anchor 0 instead of appending
			// duplicates after the old rows.
			commentAdapter.clear();
			isLoading = true;
			EventInterface.getDefault_2().EventCommentList(detailEvent.eventId, commentPageSize, 0);
		}
	}

	@Override
	public void onLoad() {
		// The next page is anchored on the last loaded comment's indexId.
		if (commentAdapter.getCount() != 0 && !isLoading) {
			// The guard above skips an empty list, because there is no anchor, and skips while a
			// request is pending, so one page is never asked for twice.
			CommentInfo lastComment = commentAdapter.getItem(commentAdapter.getCount() - 1);
			isLoading = true;
			EventInterface.getDefault_2().EventCommentList(detailEvent.eventId, commentPageSize, lastComment.indexId);
		}
	}

	/**
	 * Opens the editor for a new comment (parentId null) or a reply to a comment.
	 */
	private void showEditor(String hint, final String parentId) {
		// Without a logged-in player, the login dialog opens and no editor is shown.
		if (PlayerInterface.getDefault_2().loginPlayer == null) {
			HulaUtil.showLoginDialog(getActivity());
			return;
		}
		ReplyEditText replyEditor = new ReplyEditText(getActivity());
		replyEditor.setHint(hint);
		replyEditor.showEditor();
		replyEditor.setListener(new ReplyEditText.ReplyEditListener() {
			@Override
			public void onSendClick(String content) {
				// Nothing is added locally. The AddComment ResultInfo for this event reloads the
				// list, which then shows the new comment.
				EventInterface.getDefault_2().AddComment(detailEvent.eventId, content, 5,
						false, false, parentId, null);
			}
		});
	}

	/**
	 * Only playerId is filled in. The detail screen picks the player up from the shared IntentData
	 * slot.
	 */
	private void openPlayer(String playerId) {
		PlayerInfo player = new PlayerInfo();
		player.playerId = playerId;
		IntentData.getDefault().dataObject = player;
		startActivity(new Intent(getActivity(), PlayerDetailActivity.class));
	}

	/**
	 * Draws the reply author's name bold; tapping it opens that player's profile.
	 */
	private ClickableSpan nameClick(final CommentInfo reply) {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPlayer(reply.userId);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setTypeface(Typeface.DEFAULT_BOLD);
				ds.setColor(getResources().getColor(R.color.normal_text));
			}
		};
	}

	private class CommentAdapter extends ArrayAdapter<CommentInfo> {
		/**
		 * Falls back to the default head while loading, on failure and for an empty URL.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public CommentAdapter(Context context, int resource) {
			// getView inflates list_item_event_comment itself.
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout, so every field below is set again on each
			// bind.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_event_comment, parent, false);
			}
			final CommentInfo comment = getItem(position);

			RoundImageView headView = (RoundImageView) convertView.findViewById(R.id.evtCommentHead);
			ImageLoader.getInstance().displayImage(comment.userHead, headView, options);
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The head of an anonymous comment ignores taps.
					if (!comment.isAnonymous) {
						openPlayer(comment.userId);
					}
				}
			});

			TextView nameView = (TextView) convertView.findViewById(R.id.evtCommentName);
			nameView.setText(comment.userName);

			TextView timeView = (TextView) convertView.findViewById(R.id.evtCommentTime);
			// A null time clears the text, so a recycled row does not show an old time.
			timeView.setText(comment.commentTime != null ? HulaUtil.timeDistance(comment.commentTime) : null);

			TextView textView = (TextView) convertView.findViewById(R.id.evtCommentText);
			textView.setText(comment.content);

			ImageButton replyBtn = (ImageButton) convertView.findViewById(R.id.evtReplyBtn);
			replyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing the commentId as the parent makes the sent text a reply to this
					// comment rather than a new question.
					showEditor("回复" + comment.userName + "：", comment.commentId);
				}
			});

			// Rebuilt on every bind so replies never pile up on a recycled row.
			LinearLayout replyContainer = (LinearLayout) convertView.findViewById(R.id.evtReplyContainer);
			replyContainer.removeAllViews();
			// The container is hidden when there are no replies, so a recycled row loses stale
			// replies too.
			replyContainer.setVisibility(comment.subAry.size() > 0 ? View.VISIBLE : View.GONE);
			for (CommentInfo reply : comment.subAry) {
				View replyView = getActivity().getLayoutInflater().inflate(R.layout.reply_comment, replyContainer, false);
				TextView replyTimeView = (TextView) replyView.findViewById(R.id.timeView);
				// Each reply view is freshly inflated, so a missing time just leaves the field
				// empty.
				if (reply.commentTime != null) {
					replyTimeView.setText(HulaUtil.timeDistance(reply.commentTime));
				}
				TextView replyTextView = (TextView) replyView.findViewById(R.id.replyView);
				String nameStr = reply.userName + "：";
				SpannableStringBuilder style = new SpannableStringBuilder(nameStr + reply.content);
				// The span covers only the name and its colon. For "A：hi", that is characters 0 to
				// 2.
				style.setSpan(nameClick(reply), 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				replyTextView.setText(style);
				// Without LinkMovementMethod, the TextView would not pass taps to the
				// ClickableSpan.
				replyTextView.setMovementMethod(LinkMovementMethod.getInstance());
				replyContainer.addView(replyView);
			}
			return convertView;
		}
	}
}
