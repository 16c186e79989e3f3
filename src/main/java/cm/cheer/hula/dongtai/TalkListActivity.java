/*
 * Lists the talks (topics) returned for a "key" extra and opens a talk's detail screen when its
 * row is tapped. onCreate sends the list request, and the reply comes back as a QueryResult event
 * handled on the main thread. The handler parses the JSON into talkList and attaches a fresh
 * adapter that reads that list directly.
 */
package cm.cheer.hula.dongtai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.TalkInfo;
import cm.cheer.hula.server.TalkInterface;
import cm.cheer.hula.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TalkListActivity extends BaseActivity {
	private ListView listView;
	private String key;

	public ArrayList<TalkInfo> talkList = new ArrayList<TalkInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("话题列表");
		key = getIntent().getStringExtra("key");
		// The rows are built only when the matching QueryResult event arrives, not here.
		TalkInterface.getDefault_2().TalkList(key);
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_talk_list, this.getContentContainer(), false);
	}

	/**
	 * Handles only results with mainType "TalkList". Each JSON entry is parsed into a TalkInfo,
	 * and an entry that fails to parse is skipped while the rest are kept. New entries are
	 * appended to talkList, so a second reply adds rows after the existing ones.
	 */
	public void onEventMainThread(QueryResult result) {
		if ("TalkList".equals(result.mainType)) {
			LogUtils.i("我拿到数据了");
			JSONArray talk = (JSONArray) result.resultAry;
			for (int i = 0; i < talk.length(); i++) {
				try {
					TalkInfo talkInfo = new TalkInfo(talk.getJSONObject(i));
					talkList.add(talkInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtils.i("talkList:   " + talkList.toString());
			listView = (ListView) findViewById(R.id.talklist_listview);
			TalkListAdapter adapter = new TalkListAdapter();
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Reads talkList from the enclosing activity by index.
	 */
	public class TalkListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return talkList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, so its tag is null and the first branch
			// below runs each time.
			final TalkInfo item = talkList.get(position);

			View view = View.inflate(TalkListActivity.this.getApplicationContext(),
					R.layout.list_item_more_player, null);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.default_head).bitmapConfig(Bitmap.Config.RGB_565).build();
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				RoundImageView head = (RoundImageView) view.findViewById(R.id.search_player_head);
				TextView text1 = (TextView) view.findViewById(R.id.search_play_text1);
				TextView text2 = (TextView) view.findViewById(R.id.search_play_text2);

				// The logo is only loaded for a non-empty path; otherwise the row keeps whatever
				// the layout shows.
				if (item.LogoInfo.logPic.picPath != null && item.LogoInfo.logPic.picPath.length() > 0) {
					ImageLoader.getInstance().displayImage(item.LogoInfo.logPic.picPath, head, options);
				}
				text1.setText(item.Name);
				text2.setText(item.Des);
				// A Flag of 1 puts the "hot" icon to the right of the name. setBounds is needed
				// because setCompoundDrawables draws using the drawable's own bounds.
				if (1 == item.Flag) {
					Drawable hot = getResources().getDrawable(R.drawable.hot);
					hot.setBounds(0, 0, hot.getMinimumWidth(), hot.getMinimumHeight());
					text1.setCompoundDrawables(null, null, hot, null);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), TalkDetailActivity.class);
						// Only the id is passed, so TalkDetailActivity builds its stub from the
						// "id" extra and fetches the full talk itself.
						intent.putExtra("id", item.talkId);
						startActivity(intent);

					}
				});

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			return view;
		}

	}

	public class ViewHolder {
	}

}
