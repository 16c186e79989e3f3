/*
 * Turns one SearchListInfo into a flat ListView of grouped rows. The constructor flattens each
 * result group into a header row, its items and a footer row. getItemViewType maps each row's
 * objKind string to one of five layouts. getView inflates or reuses a holder for that layout,
 * binds names and attributes with the search key highlighted by Blue, loads images through
 * ImageLoader and attaches click listeners. Footer rows open the full list screen for their kind,
 * and item rows open a detail screen with the item's objId as the "id" extra.
 */
package cm.cheer.hula.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.brand.BrandDetailActivity;
import cm.cheer.hula.brand.BrandListActivity;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.dongtai.TalkListActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.event.TabEventActivity;
import cm.cheer.hula.house.HouseDetailActivity;
import cm.cheer.hula.house.TabHouseActivity;
import cm.cheer.hula.player.FindPlayerActivity;
import cm.cheer.hula.player.PlayerDetailActivity;
import cm.cheer.hula.server.DiscoverItemInfo;
import cm.cheer.hula.server.SearchListInfo;
import cm.cheer.hula.team.TabTeamActivity;
import cm.cheer.hula.team.TeamDetailActivity;
import cm.cheer.hula.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	DisplayImageOptions options;
	/**
	 * Result passed to the constructor; only initList reads it.
	 */
	SearchListInfo seachInfo = null;
	/**
	 * Flattened rows in display order; a ListView position indexes this list directly.
	 */
	ArrayList<DiscoverItemInfo> searchlist = new ArrayList<DiscoverItemInfo>();
	/**
	 * Words to highlight, matched case-sensitively by String.indexOf in Blue.
	 */
	String key;

	public SearchAdapter(Context context,String key,SearchListInfo searchList) {
		mContext = context;
		
		seachInfo = searchList;
		this.key=key;
		// The rows are built once here and nothing refills them, so SearchActivity creates a new
		// adapter for each result.
		initList();
	}

	/**
	 * For each group it adds a marker row built from "head"+objkind, then every item of the group,
	 * then a "foot"+objkind marker. Example: a Topic group with 2 items and an Evt group with 1
	 * give [headTopic, Topic, Topic, footTopic, headEvt, Evt, footEvt], so getCount returns 7. A
	 * second call would append another copy.
	 */
	public void initList() {
		for (int i = 0; i < seachInfo.PageModelItems.size(); i++) {
			searchlist.add(new DiscoverItemInfo("head"+seachInfo.PageModelItems.get(i).objkind));
			LogUtils.i("将    "+"head"+seachInfo.PageModelItems.get(i).objkind+"添加到searchlist");
			for (int j = 0; j < seachInfo.PageModelItems.get(i).ObjItemInfo.size(); j++) {
				// Each item takes its kind from its group, overwriting the objKind it arrived
				// with. getItemViewType and the click listeners branch on this value.
				seachInfo.PageModelItems.get(i).ObjItemInfo.get(j).objKind=seachInfo.PageModelItems.get(i).objkind;
				searchlist.add(seachInfo.PageModelItems.get(i).ObjItemInfo.get(j));//body
				LogUtils.i("将    "+seachInfo.PageModelItems.get(i).ObjItemInfo.get(j).objKind+"添加到searchlist");
			}
			searchlist.add(new DiscoverItemInfo("foot"+seachInfo.PageModelItems.get(i).objkind));
			LogUtils.i("将    "+"foot"+seachInfo.PageModelItems.get(i).objkind+"添加到searchlist");
		}
	}

	@Override
	public int getCount() {
		LogUtils.i("getCount"+searchlist.size());
		return searchlist.size();
	}

	// 判断
		final int TYPE_HEAD = 0;
		final int TYPE_MORE = 1;
		final int TYPE_PLAYER = 2;
		final int TYPE_TALK = 3;
		final int TYPE_EVENT = 4;

		/**
		 * Exact kinds are tested before the head/foot prefixes. Lg, Ply, Site and Team share the
		 * player layout, and any unrecognised kind also falls back to TYPE_PLAYER. Example:
		 * "footEvt" matches none of the exact kinds but starts with "foot", giving TYPE_MORE.
		 */
		@Override
		public int getItemViewType(int position) {
			String type=searchlist.get(position).objKind;
			if ("Lg".equals(type)) {
				return TYPE_PLAYER;
			} else if ("Ply".equals(type)) {
				return TYPE_PLAYER;
			} else if ("Site".equals(type)) {
				return TYPE_PLAYER;
			} else if ("Team".equals(type)) {
				return TYPE_PLAYER;
			} else if ("Topic".equals(type)) {
				return TYPE_TALK;
			} else if ("Evt".equals(type)) {
				return TYPE_EVENT;
			} else if(type.startsWith("head")){
				return TYPE_HEAD;
			}else if(type.startsWith("foot")){
				return TYPE_MORE;
			}else {
				return TYPE_PLAYER;

			}
		}

		/**
		 * Must equal the number of TYPE_ constants, which must stay within 0..4, because ListView
		 * keeps one recycle pool per type index.
		 */
		@Override
		public int getViewTypeCount() {
			return 5;
		}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row position doubles as its id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Context used to inflate rows and start activities; SearchActivity passes itself.
	 */
	private Context mContext;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder_head holder_head = null;
		ViewHolder_more holder_more = null;
		ViewHolder_play holder_play = null;
		ViewHolder_talk holder_talk = null;
		ViewHolder_event hold_event = null;

		final DiscoverItemInfo item = searchlist.get(position);
		LogUtils.i("listview的第"+position+"条item类型"+item.objKind);
		int type = getItemViewType(position);
		LogUtils.i("listview的第"+position+"条item"+"type"+type);
		// The three option sets differ only in the placeholder shown for an empty image URI:
		// default_head for player-style rows, cover_activity for events and cover_team for topics.
		// All three are rebuilt on every call.
		DisplayImageOptions options_star = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.default_head)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayImageOptions options_event = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.cover_activity)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayImageOptions options_talk = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.cover_team)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 初始化convertView和holder·
		if (convertView == null) {
			switch (type) {
			case TYPE_HEAD: {
				holder_head = new ViewHolder_head();
				convertView = View.inflate(mContext, R.layout.list_item_more_head, null);
				LogUtils.i("item.objKind=    "+item.objKind);
				convertView.setTag(holder_head);
			}
				break;
			case TYPE_MORE: {
				LogUtils.i("listview的第"+position+"AAAA"+"条item类型"+item.objKind);
				holder_more = new ViewHolder_more();
			convertView = View.inflate(mContext, R.layout.list_item_more_more, null);
				convertView.setTag(holder_more);
			}
				break;
			case TYPE_PLAYER: {
				holder_play = new ViewHolder_play();
				convertView = View.inflate(mContext, R.layout.list_item_more_player, null);
				convertView.setTag(holder_play);
			}
				break;
			case TYPE_TALK: {
				holder_talk = new ViewHolder_talk();
				convertView = View.inflate(mContext, R.layout.list_item_more_talk, null);
				convertView.setTag(holder_talk);
			}
				break;
			case TYPE_EVENT: {
				hold_event = new ViewHolder_event();
				convertView = View.inflate(mContext,
						R.layout.list_item_more_event, null);
				convertView.setTag(hold_event);
			}
				break;

			default:
				break;
			}
		}

		// 将view和holder 联系起来
		else {
			switch (type) {

			case TYPE_HEAD: {
				holder_head = (ViewHolder_head) convertView.getTag();
			}
				break;
			case TYPE_MORE: {
				holder_more = (ViewHolder_more) convertView.getTag();
			}
				break;
			case TYPE_PLAYER: {
				holder_play = (ViewHolder_play) convertView.getTag();
			}
				break;
			case TYPE_TALK: {
				holder_talk = (ViewHolder_talk) convertView.getTag();
			}
				break;
			case TYPE_EVENT: {
				hold_event = (ViewHolder_event) convertView.getTag();
			}
				break;

			default:
				break;
			}
		}

		// 加载上数据
		switch (type) {

		case TYPE_HEAD: {
			// Holder fields are looked up again with findViewById on every bind rather than cached
			// when the row is inflated.
			holder_head.head_textTextView = (TextView) convertView.findViewById(R.id.more_head);
			
			// The header text is chosen by the group kind; a kind not listed here sets no text.
			if("headTopic".equals(item.objKind)){
			holder_head.head_textTextView.setText("话题");
			}else if("headEvt".equals(item.objKind)){
				holder_head.head_textTextView.setText("活动");
			}else if("headLg".equals(item.objKind)){
				holder_head.head_textTextView.setText("品牌");	
			}else if("headSite".equals(item.objKind)){	
				holder_head.head_textTextView.setText("场馆");
			}else if("headPly".equals(item.objKind)){
				holder_head.head_textTextView.setText("玩伴");
			}else if("headTeam".equals(item.objKind)){
				holder_head.head_textTextView.setText("战队");
			}
			
			// Header rows are made non-clickable and get no click listener.
			convertView.setClickable(false);
		}
			break;
		case TYPE_MORE: {
			// A footer click opens the list screen for the group's kind; an unmatched kind does
			// nothing.
			convertView.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					
				LogUtils.i(item.objKind);
				if("footLg".equals(item.objKind)){
					mContext.startActivity(new Intent(mContext,BrandListActivity.class));
				}else if("footSite".equals(item.objKind)){
					mContext.startActivity(new Intent(mContext,TabHouseActivity.class));
				}else if("footPly".equals(item.objKind)){
					mContext.startActivity(new Intent(mContext,FindPlayerActivity.class));
				}else if("footTeam".equals(item.objKind)){
					mContext.startActivity(new Intent(mContext,TabTeamActivity.class));
				}else if("footTopic".equals(item.objKind)){
				mContext.startActivity(new Intent(mContext,TalkListActivity.class));
				}else if("footEvt".equals(item.objKind)){
			mContext.startActivity(new Intent(mContext,TabEventActivity.class));
				}
				}
			});
		}
			break;
		case TYPE_PLAYER: {
			holder_play.play_text1 = (TextView) convertView
					.findViewById(R.id.search_play_text1);
			holder_play.play_text2 = (TextView) convertView
					.findViewById(R.id.search_play_text2);
			holder_play.play_head = (ImageView) convertView
					.findViewById(R.id.search_player_head);
			holder_play.play_v = (ImageView) convertView
					.findViewById(R.id.search_player_v);
		
			
			
			// Player-style rows take their image from logoInfo.logPic, while topic and event rows
			// use picInfo.
			ImageLoader.getInstance().displayImage(
					item.logoInfo.logPic.picPath,
					holder_play.play_head, options_star);

			Blue(item.objName, key,
					holder_play.play_text1);
			Blue(item.attr1, key,
					holder_play.play_text2);

			// Cleared first because a recycled row may still show the badge of a previous item. A
			// badge is set only when flag is 1 and the kind is one of the four listed.
			holder_play.play_v.setImageDrawable(null);
			if (1 == item.flag) {
				if ("Lg".equals(item.objKind)) {
					holder_play.play_v.setImageResource(R.drawable.v_brand);
				} else if ("Site".equals(item.objKind)) {
					holder_play.play_v.setImageResource(R.drawable.v_house);
				} else if ("Team".equals(item.objKind)) {
					holder_play.play_v.setImageResource(R.drawable.v_team);
				} else if ("Ply".equals(item.objKind)) {
					holder_play.play_v.setImageResource(R.drawable.v_star);
				}
			}
		}
			
			// Still part of the TYPE_PLAYER case. For a kind outside Lg, Site, Team and Ply, no
			// Intent is made and the click does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
				
					if ("Lg".equals(item.objKind)) {
						 intent = new Intent(mContext,BrandDetailActivity.class);
					} else if ("Site".equals(item.objKind)) {
						 intent = new Intent(mContext,HouseDetailActivity.class);
					} else if ("Team".equals(item.objKind)) {
						 intent = new Intent(mContext,TeamDetailActivity.class);
					} else if ("Ply".equals(item.objKind)) {
						 intent = new Intent(mContext,PlayerDetailActivity.class);
					}
					if (intent == null) return;
					// The item's objId goes under the "id" extra, the same key the topic and event
					// rows use.
					intent.putExtra("id", item.objId);
					mContext.startActivity(intent);
				}
			});
			
			break;
		case TYPE_TALK: {
			holder_talk.talk_head = (ImageView) convertView
					.findViewById(R.id.search_talk_head);
			holder_talk.talk_text1 = (TextView) convertView
					.findViewById(R.id.search_talk_text1);
			holder_talk.talk_text2 = (TextView) convertView
					.findViewById(R.id.search_talk_text2);

			ImageLoader.getInstance().displayImage(
					item.picInfo.picPath, holder_talk.talk_head,
					options_talk);
			
			Blue(item.objName, key,
					holder_talk.talk_text1);
			Blue(item.attr1, key,
					holder_talk.talk_text2);

			// Topic rows always open TalkDetailActivity with the item's objId.
			convertView.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TalkDetailActivity.class);
					intent.putExtra("id", item.objId);
					mContext.startActivity(intent);
				}
			});
		}
			break;
		case TYPE_EVENT: {
			hold_event.event_head = (ImageView) convertView
					.findViewById(R.id.search_event_head);
			hold_event.event_text1 = (TextView) convertView
					.findViewById(R.id.search_event_text1);
			hold_event.event_text2 = (TextView) convertView
					.findViewById(R.id.search_event_text2);
			
			ImageLoader.getInstance().displayImage(
					item.picInfo.picPath, hold_event.event_head,
					options_event);
			Blue(item.objName, key,
					hold_event.event_text1);
			Blue(item.attr1, key,
					hold_event.event_text2);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DetailEventActivity.class);
					intent.putExtra("id", item.objId);
					mContext.startActivity(intent);
					
				}
			});
		}
			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Sets text on textView with the first occurrence of key coloured blue, matched
	 * case-sensitively by indexOf. Example: text "Hula club" with key "club" gives index 5 and a
	 * span from 5 to 9. When key is not found, the plain text is set; when key is empty, textView
	 * is left untouched.
	 */
	public void Blue(String text,String key,TextView textView){
		if(!"".equals(key)){
		SpannableString msp = new SpannableString(text);
		int a = text.indexOf(key);
		if (a >= 0) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
			// edge of the span.
			msp.setSpan(
					new ForegroundColorSpan(Color.BLUE),a,key.length()+a,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(msp);
		}
	}

}
