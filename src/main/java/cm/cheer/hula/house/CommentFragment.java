/*
 * Shows a house's rating summary above a paged list of its comments, with stars, pictures, replies
 * and a reply box for each comment. Comment pages are requested from CommentInterfacce and arrive
 * later as QueryResult events on the main thread. The fragment is registered for these events from
 * onViewCreated until onDestroyView. Events are kept only if they are comment queries for this
 * house. The first page asks for five comments from index 0, and each onLoad asks for five more
 * after the last loaded comment's indexId. detailHouse, the running levelCount and commentAdapter
 * are shared by the header, the breakdown adapter and the comment rows.
 */
package cm.cheer.hula.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.AutoListView;
import cm.cheer.hula.common.FixedListView;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.ReplyEditText;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.photo.PicturePreviewActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.CommentInfo;
import cm.cheer.hula.server.CommentInterfacce;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PhotoInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import de.greenrobot.event.EventBus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentFragment extends Fragment implements View.OnClickListener, AutoListView.OnLoadListener {
	private HouseInfo detailHouse = null;
	private AutoListView commentListView = null;
	private CommentAdapter commentAdapter = null;
	/**
	 * Sum of detailHouse.levelAry, the total number of ratings; it is shown in the header and used
	 * as the progress-bar maximum in FixedAdapter.
	 */
	private int levelCount = 0;
	
	public CommentFragment(HouseInfo house) {
		detailHouse = house;
	}
	
	/**
	 * Only usable after the view exists, since getView() returns null before onCreateView.
	 */
	public ListView getListView(){
		return (ListView) getView().findViewById(R.id.commentList);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        
		LinearLayout levelContainer = (LinearLayout) getView().findViewById(R.id.levelContainer);
		levelContainer.removeAllViews();
		// The field outlives the view, so it is reset before summing; otherwise a recreated view
		// would add the counts twice.
		levelCount = 0;
		for (int i = 0; i < 5; i++) {
			ImageView star = new ImageView(getActivity());
			// Five stars, with the first score of them full; a score of 3 gives three full stars
			// and two empty ones.
			if (i < detailHouse.score) {
				star.setImageDrawable(getResources().getDrawable(R.drawable.star_full));
			}else {
				star.setImageDrawable(getResources().getDrawable(R.drawable.star_empty));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			params.gravity = Gravity.CENTER_VERTICAL;
			levelContainer.addView(star, params);
			
			// Reads levelAry[0..4], so the array needs at least five entries. For example,
			// {4,2,1,0,1} gives a levelCount of 8.
			levelCount += detailHouse.levelAry[i];
		}
		TextView textView = (TextView) getView().findViewById(R.id.textView);
		textView.setText(levelCount+"条评价");
		
		ImageButton button = (ImageButton) getView().findViewById(R.id.extend);
		button.setOnClickListener(this);
		
		FixedListView fixedListView = (FixedListView) getView().findViewById(R.id.levelOverView);
		FixedAdapter adapter = new FixedAdapter();
		fixedListView.setAdapter(adapter);
	
		commentListView = (AutoListView) getView().findViewById(R.id.commentList);
		commentAdapter = new CommentAdapter(getActivity(), 0);
		commentListView.setAdapter(commentAdapter);
		commentListView.disablePullDownRefresh();
		// Matches the count of 5 asked for by the initial request and by onLoad.
		commentListView.setPageSize(5);
		commentListView.setOnLoadListener(this);
		
		CommentInterfacce.getDefault_2().HouseCommentList(detailHouse.houseId, 5, 0);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
        EventBus.getDefault().unregister(this);
	}
	
	/**
	 * greenrobot EventBus delivers to this method on the main thread by its name, so adapter and
	 * list updates are allowed here.
	 */
	public void onEventMainThread(QueryResult result) {
		if (result.mainType.equals("queryComment")) {
			if (result.identify.equals(detailHouse.houseId)) {
				ArrayList<CommentInfo> ary = (ArrayList<CommentInfo>) result.resultAry;
				// Appends rather than replaces, so each page lands after the ones already loaded;
				// refetchComments clears first when a full reload is wanted.
				commentAdapter.addAll(ary);
				commentAdapter.notifyDataSetChanged();
				commentListView.setResultSize(ary.size());
				commentListView.onLoadComplete();
			}
		}
	}

	/**
	 * Reloads from index 0 with a count of 10, and adds one to the total for the comment just
	 * posted. Only the header text is updated here, not the breakdown rows.
	 */
	public void refetchComments() {
		commentAdapter.clear();
		
		CommentInterfacce.getDefault_2().HouseCommentList(detailHouse.houseId, 10, 0);
		
		levelCount++;
		TextView textView = (TextView) getView().findViewById(R.id.textView);
		textView.setText(levelCount+"条评价");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.extend) {
			ImageButton button = (ImageButton) v;
			FixedListView fixedListView = (FixedListView) getView().findViewById(R.id.levelOverView);
			View line = getView().findViewById(R.id.levelLine);
			LinearLayout levelContainer = (LinearLayout) getView().findViewById(R.id.levelContainer);
			TextView textView = (TextView) getView().findViewById(R.id.textView);
			// Toggles between two states. Collapsed shows the star row and a short count. Expanded
			// shows the breakdown list, its divider and a longer title that fills the remaining
			// width through weight 1 with a 10dp left margin.
			if (fixedListView.isShown()) {
				fixedListView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				button.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
				levelContainer.setVisibility(View.VISIBLE);
				textView.setText(levelCount+"条评价");
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}else {
				fixedListView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				button.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
				levelContainer.setVisibility(View.GONE);
				textView.setText("总体评价（已有"+levelCount+"条评价）");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				params.leftMargin = HulaUtil.dip2px(getActivity(), 10);
				textView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Builds a bold, normal_text-coloured span that opens PlayerDetailActivity for the comment's
	 * author. The author's id and nickname are passed through IntentData. The span reacts to
	 * clicks only on a TextView whose movement method is LinkMovementMethod.
	 */
	public ClickableSpan highlightStrClick(final CommentInfo comment, String highlightStr){
        ClickableSpan clickSpanner = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
    			PlayerInfo player = new PlayerInfo();
    			player.playerId = comment.userId;
    			player.nickName = comment.userName;
    			IntentData.getDefault().dataObject = player;
    			startActivity(new Intent(getActivity(), PlayerDetailActivity.class));            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(getResources().getColor(R.color.normal_text));
            }
        };
        return clickSpanner;
    }
	
	
	/**
	 * One row per levelAry entry, with a fixed label for positions 0 to 4. A recycled row at any
	 * later position keeps the label it had before.
	 */
	private class FixedAdapter extends BaseAdapter {
		public int getCount() {
			return detailHouse.levelAry.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_level, parent, false);
			}
			
			TextView nameView = (TextView) convertView.findViewById(R.id.levelName);
			TextView countView = (TextView) convertView.findViewById(R.id.levelCount);
			countView.setText(detailHouse.levelAry[position]+"");
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.levelProgress);
			// With a total of 8 and an entry of 4, the bar is half full. When the total is 0 the
			// layout's own maximum is kept.
			if (levelCount>0) {
				progressBar.setMax(levelCount);
			}
			if (position==0) {
				nameView.setText("很满意");
			}else if (position==1) {
				nameView.setText("满意");
			}else if (position==2) {
				nameView.setText("一般");
			}else if (position==3) {
				nameView.setText("很一般");
			}else if (position==4) {
				nameView.setText("不满意");
			}
			
			progressBar.setProgress(detailHouse.levelAry[position]);
			return convertView;
		}
	}
	
	/**
	 * getView is fully overridden and never calls super, so the resource id 0 passed to the base
	 * class is not used for inflation.
	 */
	private class CommentAdapter extends ArrayAdapter<CommentInfo> {
		public CommentAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every part below sets or resets its own visibility and content
			// on each bind.
			if (convertView==null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_comment, parent, false);
			}
			
			final CommentInfo comment = getItem(position);
			
			RoundImageView headView = (RoundImageView) convertView.findViewById(R.id.headView);
			if (comment.userHead!=null && comment.userHead.length()>0) {
				// RGB_565 uses two bytes per pixel instead of four, and the avatar is cached in
				// memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(comment.userHead, headView, options);
			}else {
				headView.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
			}
			
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anonymous comments do not open a profile. Unlike the reply span, only the id
					// is passed here.
					if (!comment.isAnonymous) {
						PlayerInfo player = new PlayerInfo();
						player.playerId = comment.userId;
						IntentData.getDefault().dataObject = player;
						startActivity(new Intent(getActivity(), PlayerDetailActivity.class));
					}
				}
			});
			ImageButton replyBtn = (ImageButton) convertView.findViewById(R.id.commentBtn);
			replyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new editor is made on each tap, and its listener captures this row's
					// comment as the one being replied to.
					ReplyEditText replyEditor = new ReplyEditText(getContext());
					replyEditor.setHint("评论");
					replyEditor.showEditor();
					
					ReplyCommentListener listener = new ReplyCommentListener(comment);
					replyEditor.setListener(listener);
				}
			});
			
			TextView nameView = (TextView) convertView.findViewById(R.id.nameTextView);
			nameView.setText(comment.userName);
			TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			if (comment.commentTime!=null) {
				timeView.setText(HulaUtil.timeDistance(comment.commentTime)+" · 呼拉圈");
			}else {
				timeView.setText("");
			}
			
			LinearLayout levelContainer = (LinearLayout) convertView.findViewById(R.id.levelContainer);
			levelContainer.removeAllViews();
			for (int i = 0; i < 5; i++) {
				ImageView star = new ImageView(getActivity());
				if (i < comment.level) {
					star.setImageDrawable(getResources().getDrawable(R.drawable.star_full));
				}else {
					star.setImageDrawable(getResources().getDrawable(R.drawable.star_empty));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				params.gravity = Gravity.CENTER_VERTICAL;
				levelContainer.addView(star, params);
			}
			
			RelativeLayout picContainer = (RelativeLayout) convertView.findViewById(R.id.pictureContainer);
			if (comment.pictureAry==null || comment.pictureAry.size()==0) {
				picContainer.setVisibility(View.GONE);
			}else {
				picContainer.setVisibility(View.VISIBLE);
				
				final ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.pic_pager);
				
				PictureClickListener picClick = new PictureClickListener(comment, viewPager);
				final ImageButton prePicBtn = (ImageButton) convertView.findViewById(R.id.prePicBtn);
				// The pager starts on the first picture, so there is no previous arrow. The next
				// arrow shows only when there are two or more pictures.
				prePicBtn.setVisibility(View.GONE);
				prePicBtn.setOnClickListener(picClick);
				final ImageButton nextPicBtn = (ImageButton) convertView.findViewById(R.id.nextPicBtn);
				nextPicBtn.setOnClickListener(picClick);
				nextPicBtn.setVisibility(View.GONE);

				final ArrayList<View> pageViews = new ArrayList<View>();
				pageViews.clear();
				ArrayList<PhotoInfo> picAry = comment.pictureAry;
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_pic)
						.showImageOnFail(R.drawable.default_pic)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				for (int index=0; index<picAry.size(); index++) {
					final PhotoInfo photo = picAry.get(index);
					
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(photo.picUrl, imageView, options);
					
					pageViews.add(imageView);
				}
				if (pageViews.size()>1) {
					nextPicBtn.setVisibility(View.VISIBLE);
				}
				// The arrows' labels show and hide with them.
				final TextView prePicLabel = (TextView) convertView.findViewById(R.id.prePicLabel);
				final TextView nextPicLabel = (TextView) convertView.findViewById(R.id.nextPicLabel);
				prePicLabel.setVisibility(prePicBtn.getVisibility());
				nextPicLabel.setVisibility(nextPicBtn.getVisibility());
				// A new adapter is set on each bind, over ImageViews built just above. Each page
				// object is the view itself, which is why isViewFromObject compares identity.
				viewPager.setAdapter(new PagerAdapter() {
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
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The whole picture list and the tapped position travel to
								// PicturePreviewActivity, the list through IntentData and the
								// position as the "index" extra.
								Activity activity = (Activity) getContext();
								Intent intent = new Intent(activity, PicturePreviewActivity.class);
								IntentData.getDefault().dataObject = comment.pictureAry;
								intent.putExtra("index", position);
								activity.startActivity(intent);
							}
						});
						((ViewPager) container).addView(view);
						return view;  
					}
					
					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0 == arg1;
					}
				});
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// On the first page only the next arrow is shown, and on the last page
						// only the previous one. Any page between them shows both, and the labels
						// are then copied from the arrows.
						if (position==0) {
							prePicBtn.setVisibility(View.GONE);
							nextPicBtn.setVisibility(View.VISIBLE);
						}else if (position==pageViews.size()-1) {
							nextPicBtn.setVisibility(View.GONE);
							prePicBtn.setVisibility(View.VISIBLE);
						}else {
							prePicBtn.setVisibility(View.VISIBLE);
							nextPicBtn.setVisibility(View.VISIBLE);
						}
						prePicLabel.setVisibility(prePicBtn.getVisibility());
						nextPicLabel.setVisibility(nextPicBtn.getVisibility());
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
			}
			
			TextView contentView = (TextView) convertView.findViewById(R.id.commentText);
			if (comment.content==null || comment.content.length()==0) {
				contentView.setVisibility(View.GONE);
			}else {
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(comment.content);
			}
			
			LinearLayout extendItem = (LinearLayout) convertView.findViewById(R.id.extendComment);
			// Hidden first, because a recycled row may have shown a reply toggle for another
			// comment.
			extendItem.setVisibility(View.GONE);
			if (comment.subAry!=null && comment.subAry.size()>0) {
				extendItem.setVisibility(View.VISIBLE);
				TextView statusView = (TextView) convertView.findViewById(R.id.statusView);
				if (comment.isExtend) {
					statusView.setText("收起跟帖");
					statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
				}else {
					statusView.setText("跟帖"+comment.subAry.size()+"则");
					statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
				}
				extendItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The expanded flag lives on the CommentInfo rather than on the row, so it
						// survives recycling. Redrawing the list rebuilds the replies.
						comment.isExtend = !comment.isExtend;
						commentAdapter.notifyDataSetChanged();
					}
				});
			}
			
			LinearLayout replyContainer = (LinearLayout) convertView.findViewById(R.id.replyContainer);
			// Cleared each bind so that reply views from a recycled row's previous comment are not
			// left behind.
			replyContainer.removeAllViews();
			replyContainer.setVisibility(View.GONE);
			if (comment.isExtend) {
				replyContainer.setVisibility(View.VISIBLE);
				for (CommentInfo reply : comment.subAry) {
					View replyView = getActivity().getLayoutInflater().inflate(R.layout.reply_comment, parent, false);
					TextView replyTimeView = (TextView) replyView.findViewById(R.id.timeView);
					if (reply.commentTime!=null) {
						replyTimeView.setText(HulaUtil.timeDistance(reply.commentTime));
					}
					TextView replyContentView = (TextView) replyView.findViewById(R.id.replyView);
					String replyStr = reply.userName+"："+reply.content;
					String highlightStr = reply.userName+"：";
					
					SpannableStringBuilder commentStyle = new SpannableStringBuilder(replyStr);
					commentStyle.clearSpans();
					// The clickable part covers the name plus the full-width colon. For the name
					// "Ann" that is the characters 0 to 4, and the reply text after it stays
					// plain.
					commentStyle.setSpan(highlightStrClick(reply, highlightStr), 0, highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					replyContentView.setText(commentStyle);
					replyContentView.setMovementMethod(LinkMovementMethod.getInstance());
					replyContainer.addView(replyView);
				}
			}
			
			
			return convertView;
		}
	}
	
	@Override
	public void onLoad() {
		// Without any loaded comment there is no indexId to continue from, so no request is made.
		if (commentAdapter.getCount()!=0) {
			CommentInfo lastComment = (CommentInfo) commentAdapter.getItem(commentAdapter.getCount()-1);
			CommentInterfacce.getDefault_2().HouseCommentList(detailHouse.houseId, 5, lastComment.indexId);
		}
		
	}
	
	private class PictureClickListener implements View.OnClickListener {
		private ViewPager viewPager = null;
		public PictureClickListener(CommentInfo comment, ViewPager pager) {
			viewPager = pager;
		}
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.prePicBtn) {
				// Steps the pager one page back or forward with animation; the arrows are hidden
				// at the ends, so neither one is offered past the first or last page.
				viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
			}else if (v.getId()==R.id.nextPicBtn) {
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
			}
		}
	}
	
	private class ReplyCommentListener implements ReplyEditText.ReplyEditListener {
		private CommentInfo replyComment = null;
		public ReplyCommentListener(CommentInfo comment) {
			replyComment = comment;
		}
		@Override
		public void onSendClick(String text) {
			// Sends the typed text for this house with the captured comment's commentId; the other
			// arguments are fixed values.
			CommentInterfacce.getDefault_2().AddComment(detailHouse.houseId, text, 5, false, false, replyComment.commentId, null);
		}
	}
}
