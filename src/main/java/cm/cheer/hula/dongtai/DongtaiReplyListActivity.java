/*
 * Shows a list of reply notifications about the user's dongtai, passed in through IntentData, and
 * then asks NotifyInterface to delete dongtai notifications below the first item's id. Each row
 * shows the replier's avatar and name, what they did, how long ago, and either a picture or the
 * text of the dongtai replied to. Tapping the avatar opens that player's detail screen through
 * IntentData, and tapping a row opens DongtaiDetailActivity with the parent dongtai's id as an
 * intent extra.
 */
package cm.cheer.hula.dongtai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.NotifyInfo;
import cm.cheer.hula.server.NotifyInterface;
import cm.cheer.hula.server.PlayerInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DongtaiReplyListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen is already closed by CheckFinishActivity, and its IntentData is gone.
		if (isFinishing())
			return;
		setTitle("动态回复");

		@SuppressWarnings("unchecked")
		ArrayList<NotifyInfo> replyAry = (ArrayList<NotifyInfo>) IntentData
				.getDefault().dataObject;
		// Cleared right after reading, so this list stays out of the shared slot for the next
		// screen that uses IntentData.
		IntentData.getDefault().clear();

		ListView listView = (ListView) findViewById(R.id.listView);
		// Resource id 0 is passed because getView inflates list_item_reply itself and never asks
		// the adapter for its default layout.
		ReplyListAdapter adapter = new ReplyListAdapter(this, 0);
		adapter.addAll(replyAry);
		listView.setAdapter(adapter);

		ReplyItemClick itemClick = new ReplyItemClick();
		listView.setOnItemClickListener(itemClick);

		// 删除已经读取的通知内容
		NotifyInfo ntf = replyAry.get(0);
		// The first reply's ntfId is the threshold passed to DeleteAllNotifyBelowId, together with
		// the dongtai notification type.
		int maxId = ntf.ntfId;
		NotifyInterface.getDefault_2().DeleteAllNotifyBelowId(
				NotifyInfo.ntfDongtai, maxId);
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_dongtai_reply_list,
				getContentContainer(), false);
	}

	private class ReplyListAdapter extends ArrayAdapter<NotifyInfo> {
		public ReplyListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so each branch below sets both the visibility and the content of
			// the views it shows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_reply, parent, false);
			}

			final NotifyInfo ntf = getItem(position);

			// 头像
			RoundImageView headView = (RoundImageView) convertView
					.findViewById(R.id.headView);
			if (ntf.userHeadUrl != null && ntf.userHeadUrl.length() > 0) {
				// Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel
				// instead of the four of ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(
						ntf.userHeadUrl, headView,
						options);
			} else {
				headView.setImageResource(R.drawable.default_head);
			}
			// The listener captures this row's ntf, and a reused row gets a new listener pointing
			// at its current item.
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayerInfo player = new PlayerInfo();
					player.playerId = ntf.playerId;
					// The player is passed through the shared IntentData slot with only playerId
					// filled in.
					IntentData.getDefault().dataObject = player;
					DongtaiReplyListActivity.this.startActivity(new Intent(
							DongtaiReplyListActivity.this,
							PlayerDetailActivity.class));
				}
			});

			// 用户Name
			TextView nameView = (TextView) convertView
					.findViewById(R.id.nameView);
			nameView.setText(ntf.userName);

			// 回复内容
			ImageView statusView = (ImageView) convertView
					.findViewById(R.id.statusView);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.replyContentView);
			// Text content comes first. With no text, PlcallPost shows a fixed line, FavPost shows
			// the liked icon, and any other type shows the forward icon with empty text.
			if (ntf.contentText != null && ntf.contentText.length() > 0) {
				statusView.setVisibility(View.GONE);
				contentView.setText(ntf.contentText);
			} else if (ntf.contentType.equals("PlcallPost")) {
				statusView.setVisibility(View.GONE);
				contentView.setText("玩家向你发起场馆呼叫");
			} else {
				statusView.setVisibility(View.VISIBLE);
				if (ntf.contentType.equals("FavPost")) {
					statusView.setImageResource(R.drawable.post_zaned);
				} else {
					statusView.setImageResource(R.drawable.post_forward);
				}
				contentView.setText("");
			}

			// 时间信息
			TextView timeView = (TextView) convertView
					.findViewById(R.id.timeView);
			// The notification time is shown as a distance from now, as formatted by
			// HulaUtil.timeDistance.
			timeView.setText(HulaUtil.timeDistance(ntf.ntfTime));

			// 动态信息
			ImageView dongtaiPicView = (ImageView) convertView
					.findViewById(R.id.dongtaiPicView);
			TextView dongtaiTextView = (TextView) convertView.findViewById(R.id.dongtaiTextView);
			// A picture of the parent dongtai takes the place of its text, so only one of the two
			// views is visible.
			if (ntf.parentPicUrl != null && ntf.parentPicUrl.length() > 0) {
				dongtaiPicView.setVisibility(View.VISIBLE);
				dongtaiTextView.setVisibility(View.GONE);
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				ImageLoader.getInstance().displayImage(
						ntf.parentPicUrl, dongtaiPicView,
						options);
			}else {
				dongtaiPicView.setVisibility(View.GONE);
				dongtaiTextView.setVisibility(View.VISIBLE);
				dongtaiTextView.setText(ntf.parentText);
			}
			
			

			return convertView;
		}
	}

	private class ReplyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView listView = (ListView) findViewById(R.id.listView);
			ReplyListAdapter adapter = (ReplyListAdapter) listView.getAdapter();
			// The item is read back from the list's adapter using the clicked position.
			NotifyInfo ntf = adapter.getItem(position);
			Intent intent = new Intent(DongtaiReplyListActivity.this,
					DongtaiDetailActivity.class);
			// Only parentId is passed, under the extra key "id".
			intent.putExtra("id", ntf.parentId);
			startActivity(intent);
		}
	}

}
