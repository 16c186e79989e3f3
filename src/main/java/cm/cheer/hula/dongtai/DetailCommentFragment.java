/*
 * Lists the comments of a post and makes their parts tappable. Each row shows an avatar, a name
 * line, a time and the comment text. The name line names the commenter and, if the comment is a
 * reply, its target, with each name as a bold clickable span. Tapping the avatar or a name of a
 * PlayerInfo stores that player in IntentData.getDefault().dataObject and opens
 * PlayerDetailActivity. Tapping the row hands the comment to the OnReplyPlayerListener. The list
 * is loaded from the constructor's array in onViewCreated and can be swapped later through
 * refreshWithComments, which needs the view to exist.
 */
package cm.cheer.hula.dongtai;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.DongtaiContent;
import cm.cheer.hula.server.DongtaiInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.ReplyInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DetailCommentFragment extends Fragment
{
	 /**
	  * Receives the comment whose row was tapped; with no listener set, row taps do nothing.
	  */
	 public interface OnReplyPlayerListener
	 {
		 public void replyComment(DongtaiInfo comment);
	 }
	 
	private ArrayList<DongtaiInfo> commentAry = null;
	private OnReplyPlayerListener replyListener = null;
	
	public DetailCommentFragment(ArrayList<DongtaiInfo> commentArray)
	{
		this.commentAry = commentArray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_detail_comment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		ListView lstView = (ListView)view.findViewById(R.id.listView);
		
		// Resource 0 is never inflated because getView inflates its own row layout.
		CommentArrayAdapter adapter = new CommentArrayAdapter(this.getActivity(),0);
		adapter.addAll(this.commentAry);
		lstView.setAdapter(adapter);
		
		CommentItemClick clickListener = new CommentItemClick();
		lstView.setOnItemClickListener(clickListener);		
	}
	
	public ListView getListView()
	{
		// Fragment.getView() is null before onCreateView and after the view is destroyed, so
		// callers must stay inside that window.
		return (ListView)this.getView().findViewById(R.id.listView);
	}
	
	public void setReplyListener(OnReplyPlayerListener listener)
	{
		this.replyListener = listener;
	}
	
	/**
	 * Depends on the adapter set in onViewCreated; clear then addAll swaps the whole list rather
	 * than merging.
	 */
	public void refreshWithComments(ArrayList<DongtaiInfo> commentArray)
	{
		this.commentAry = commentArray;
		
		ListView lstView = (ListView)this.getView().findViewById(R.id.listView);
		CommentArrayAdapter adapter = (CommentArrayAdapter)lstView.getAdapter();
		adapter.clear();
		adapter.addAll(this.commentAry);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 文字点击事件 UI实现效果模板
	 */
	public ClickableSpan highlightStrClick(final Object object, final String highlightStr) 
	{
		// updateDrawState does not call super, so the default link colour and underline are not
		// applied and the span is only bold. Clicks act only when object is a PlayerInfo.
		return new ClickableSpan() 
		{
			@Override
			public void onClick(View widget) 
			{
				if(object instanceof PlayerInfo)
				{
					IntentData.getDefault().dataObject = object;
					DetailCommentFragment.this.getActivity().startActivity(new Intent(DetailCommentFragment.this.getActivity(),PlayerDetailActivity.class));
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) 
			{
				ds.setTypeface(Typeface.DEFAULT_BOLD);
			}
		};
	}

	private class CommentItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			if(DetailCommentFragment.this.replyListener != null)
			{
				ListView lstView = (ListView)DetailCommentFragment.this.getView().findViewById(R.id.listView);
				CommentArrayAdapter adapter = (CommentArrayAdapter)lstView.getAdapter();
				
				// Read from the adapter at click time, so it reflects the latest
				// refreshWithComments.
				DongtaiInfo dongtaiInfo = adapter.getItem(position);
				DetailCommentFragment.this.replyListener.replyComment(dongtaiInfo);
			}
		}
	}
	
	//for: listView.setAdapter(adapter)
	private class CommentArrayAdapter extends ArrayAdapter<DongtaiInfo>
	{
		public CommentArrayAdapter(Context context, int resource)
		{
			super(context, resource);
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the ListView offers one.
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_detail_comment,parent, false);
			}
			
			final DongtaiInfo comment = this.getItem(position);
			
			//最左边头像
			ImageView headImageView = (ImageView)convertView.findViewById(R.id.player_head);
			
			// A null or empty URL shows the default avatar directly instead of going through
			// ImageLoader.
			if(comment.player.headUrl != null && comment.player.headUrl.length() > 0)
			{
		    	DisplayImageOptions options = new DisplayImageOptions.Builder()  
		            .showImageOnLoading(R.drawable.default_head) // resource or drawable  
		            .showImageOnFail(R.drawable.default_head)  
		            .displayer(new RoundedBitmapDisplayer(360))
		            .cacheInMemory(true)  
		            .cacheOnDisk(true)  
		            .bitmapConfig(Bitmap.Config.RGB_565)  
		            .build();
		    	
		    	ImageLoader.getInstance().displayImage(comment.player.headUrl,headImageView,options);		    	
			}
			else
			{
				headImageView.setImageResource(R.drawable.default_head);
			}
			
			// Set again on every bind so a recycled row opens the player of its current comment,
			// captured in the final comment.
			headImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					IntentData.getDefault().dataObject = comment.player;
					DetailCommentFragment.this.getActivity().startActivity(new Intent(DetailCommentFragment.this.getActivity(),PlayerDetailActivity.class));
				}
			});
			
			DongtaiContent content = (DongtaiContent)comment.content;
			
			// 评论人及回复对象的名字
			TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			String nameLine = comment.player.propName();
			ArrayList<String> highlightAry = new ArrayList<String>();//存放高亮的名字
			highlightAry.add(comment.player.propName());//把第一个人add进去
			
			ArrayList<Object> hlObjectAry = new ArrayList<Object>();//存放高亮的object
			hlObjectAry.add(comment.player);
			
			// Only the first reply entry is shown. For commenter "Alice" replying to "Bob",
			// nameLine becomes "Alice回复Bob", with spans over [0,5) and [7,10).
			if(content.replyAry != null && content.replyAry.size() > 0)
			{
				ReplyInfo replyInfo = content.replyAry.get(0);
				
				nameLine += "回复" + replyInfo.objectName;
				highlightAry.add(replyInfo.objectName);
				
				// The reply target gets a PlayerInfo with only playerId filled, which is enough
				// for the span's instanceof check.
				PlayerInfo player = new PlayerInfo();
				player.playerId = replyInfo.objectId;
				hlObjectAry.add(player);
			}
			
			SpannableStringBuilder style = new SpannableStringBuilder(nameLine);
			style.clearSpans();
			for(int i = 0; i < highlightAry.size(); ++i)
			{
				String hightStr = highlightAry.get(i);
				if(hightStr != null)
				{
					// indexOf finds the first match, so if the reply name also occurs inside the
					// commenter's name, its span lands on that earlier text.
					int start = nameLine.indexOf(hightStr);
					style.setSpan(DetailCommentFragment.this.highlightStrClick(hlObjectAry.get(i),hightStr),start, hightStr.length() + start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{
					// A null name ends the loop, so any later names stay plain text.
					break;
				}
			}
			
			nameTextView.setText(style);
			// Without LinkMovementMethod the TextView would not pass touches to the
			// ClickableSpans.
			nameTextView.setMovementMethod(LinkMovementMethod.getInstance());
			
			//动态时间、内容
			TextView secondTextView = (TextView)convertView.findViewById(R.id.secondTextView);
			
			// A new formatter is built per row, giving e.g. "2015年03月07日 14:05".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			if(comment.submitTime != null)
			{
				secondTextView.setText(dateFormat.format(comment.submitTime));
				secondTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				// The time line is hidden when there is no submit time, so no empty line is left.
				secondTextView.setVisibility(View.GONE);
			}
			
			// 动态内容
			TextView contentView = (TextView)convertView.findViewById(R.id.contentView);
			contentView.setText(content.textContent);
			
			return convertView;
		}
	}
}
