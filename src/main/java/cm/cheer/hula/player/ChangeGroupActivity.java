/*
 * Lets the user change which friend groups one player belongs to. onCreate takes the player from
 * the shared IntentData slot, shows its head and name, and asks for the friend group list. The
 * first GetFriendGroup reply triggers a PlayerInGroupList request. That reply becomes both the
 * editable selection and a snapshot of the starting membership. Tapping a row toggles it in the
 * selection, and the right title button turns the difference between snapshot and selection into
 * delete and add calls before closing.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.GroupInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChangeGroupActivity extends BaseActivity {
	// 需要调整分组的好友
	private PlayerInfo modifyPlayer = null;
	// 所有的好友分组
	private ArrayList<GroupInfo> allFriendGroups = null;
	// 初始时所在的分组
	private ArrayList<GroupInfo> originalGroupAry = null;
	// 当前选中的分组
	private ArrayList<GroupInfo> selectGroupAry = new ArrayList<GroupInfo>();
	// 是否是第一次初始化界面
	private boolean isFirstInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("调整分组");
		setTitleRightButton(null, "完成");
		// 获取调整好友类型参数
		modifyPlayer = (PlayerInfo)IntentData.getDefault().dataObject;
		// The slot is cleared once read, so from here on the player is held only in modifyPlayer.
		IntentData.getDefault().clear();		
		
		// Without a player nothing is shown or requested, and the list never gets an adapter.
		if (modifyPlayer != null) {
			// 头像以及姓名是固定显示部分
			RoundImageView headView = (RoundImageView)findViewById(R.id.headView);
			if ((modifyPlayer.headUrl != null)
					&& (modifyPlayer.headUrl.length() > 0)) {
				// The default head shows while loading and on failure, the image is cached in
				// memory and on disk, and RGB_565 decodes at two bytes per pixel instead of four.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_head)
						.showImageOnFail(R.drawable.default_head)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();			
				ImageLoader.getInstance().displayImage(modifyPlayer.headUrl, headView, options);
			} else {
				headView.setImageResource(R.drawable.default_head);
			}
			
			TextView nameView = (TextView)findViewById(R.id.nameView);
			nameView.setText(modifyPlayer.propName());
			
			// list界面
			ListView listView = (ListView)findViewById(R.id.listView);
			// An empty sectioned adapter is set now; showListContent fills it once both group
			// queries have answered.
			SectionListAdapter listAdapter = new SectionListAdapter(this);
			listView.setAdapter(listAdapter);
			
			// The loading view stays up across both requests and is stopped only when the
			// membership reply arrives.
			startLoading();
			
			// 获取好友分组
			FriendInterface.getDefault_2().GetFriendGroup();
		}
	}

	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_change_group,getContentContainer(), false);
	}
	
	/**
	 * Drives the two-step load. The first GetFriendGroup reply clears isFirstInit and asks for the
	 * player's current groups. Any later reply, such as the refresh after a group is created, only
	 * redraws with the new groups and keeps the selection the user has already made.
	 */
	public void onEventMainThread(QueryResult qresult) {
		if (qresult.mainType.equals("GetFriendGroup")) {
			allFriendGroups = (ArrayList<GroupInfo>)qresult.resultAry;
			if (isFirstInit) {
				isFirstInit = false;
				// 获取对应好友当前分组
				FriendInterface.getDefault_2().PlayerInGroupList(modifyPlayer.playerId);
			} else {
				// 显示list界面
				this.showListContent();
			}
		} else if (qresult.mainType.equals("PlayerInGroupList")) {
			this.stopLoading();
			// ArrayList.clone is a shallow copy of the list, so later adds and removes on
			// selectGroupAry leave the starting membership in originalGroupAry intact, which
			// rightAction depends on.
			selectGroupAry = (ArrayList<GroupInfo>)qresult.resultAry;
			originalGroupAry = (ArrayList<GroupInfo>) selectGroupAry.clone();
			// 显示list界面
			this.showListContent();
		}
	}
	
	/**
	 * Creating a group refetches the group list, and the reply lands in the later-reply branch
	 * above, which keeps the current selection.
	 */
	public void onEventMainThread(ResultInfo resultInfo) {
		if (resultInfo.action.equals("AddFriendGroup")) {
			// 更新好友的分组
			FriendInterface.getDefault_2().GetFriendGroup();
		}
	}
	
	// 显示list对应的内容
	private void showListContent() {
		ListView listView = (ListView)findViewById(R.id.listView);
		SectionListAdapter listAdapter = (SectionListAdapter)listView.getAdapter();
		// Sections are rebuilt from scratch with fresh adapters on each call, so a reload after a
		// new group does not stack duplicate sections.
		listAdapter.removeAllSection();
		
		ChangeGroupAdapter groupAdapter = new ChangeGroupAdapter(allFriendGroups);
		listAdapter.addSection("分组", groupAdapter);		
		
		NewGroupAdapter newGroupAdapter = new NewGroupAdapter(new String[] {"创建新的分组"});
		listAdapter.addSection("没有合适的分组可以选择？", newGroupAdapter);
		
		listAdapter.notifyDataSetChanged();
		listView.setAdapter(listAdapter);
	}

	/**
	 * Each original group found in the selection is dropped from it, and each one not found gets
	 * DeletePlayerFromGroup; whatever stays in the selection is new and gets AddPlayerToGroup.
	 * Example: original {A, B}, selection {B, C} gives a delete for A, B matched and dropped, and
	 * an add for C. If membership never loaded, the screen closes with no calls.
	 */
	@Override
	public void rightAction() {
		// 完成分组的修改
		if (originalGroupAry == null) {
			finish();
			return;
		}
		for (GroupInfo orgGroup : originalGroupAry) {
			boolean isExist = false;
			for (GroupInfo selectGroup : selectGroupAry) {
				if (selectGroup.groupId.equals(orgGroup.groupId)) {
					// 从选择列表中删除已经存在的分组
					selectGroupAry.remove(selectGroup);
					isExist = true;
					break;
				}
			}
			// 分组已经不存在的情况，即删除对应分组
			if (!isExist) {
				FriendInterface.getDefault_2().DeletePlayerFromGroup(modifyPlayer.playerId, orgGroup.groupId);
			}
		}		
		
		// 新增剩余的分组
		for (GroupInfo group : selectGroupAry) {
			FriendInterface.getDefault_2().AddPlayerToGroup(this.modifyPlayer, group.groupId);
		}
		
		finish();
	}
	
	// 指定分组是否被选中
	private boolean groupIsSelected(GroupInfo group) {
		// Groups are matched by groupId, not object identity, because rows come from the
		// GetFriendGroup list while selections come from the PlayerInGroupList list or from taps.
		boolean isSelected = false;
		for (GroupInfo selectGroup : selectGroupAry) {
			if (selectGroup.groupId.equals(group.groupId)) {
				isSelected = true;
				break;
			}
		}
		
		return isSelected;
	}
	
	// 分组信息list
	private class ChangeGroupAdapter extends SectionAdapter {
		/**
		 * One row per entry of the group list passed in; each row's checkbox is read from
		 * selectGroupAry on every bind.
		 */
		private ArrayList<GroupInfo> allGroupAry = null;
		
		public ChangeGroupAdapter(ArrayList<GroupInfo> groupAry) {
			allGroupAry = groupAry;
		}
		
		@Override
		public boolean hasSectionHead() {
			return true;
		}  
		
		@Override
		public int getCount() {
			return allGroupAry.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_text, parent, false);
			}

			convertView.setBackgroundResource(R.drawable.list_selector);
			
			final GroupInfo group = allGroupAry.get(position);
			TextView textView = (TextView)convertView.findViewById(R.id.itemTextView);
			textView.setText(group.name);
			
			// The icon is recomputed on each bind, so notifyDataSetChanged after a tap is enough
			// to redraw the checkboxes.
			if (groupIsSelected(group)) {
				textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_select), null, null, null);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checkbox_unselect), null, null, null);
			}
			
			// A new listener is attached on every bind because convertView may be recycled from
			// another row and must point at this row's group.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A group found by groupId is unselected by removing it; otherwise it is
					// added.
					boolean isExist = false;
					for (GroupInfo selectGroup : selectGroupAry) {
						if (selectGroup.groupId.equals(group.groupId)) {
							// 从选择列表中删除已经存在的分组
							selectGroupAry.remove(selectGroup);
							isExist = true;
							break;
						}
					}
					
					if (!isExist) {
						selectGroupAry.add(group);
					}
					
					// 更新分组的选择信息
					ListView listView = (ListView)findViewById(R.id.listView);
					SectionListAdapter listAdapter = (SectionListAdapter)listView.getAdapter();
					listAdapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

	}
	
	// 创建新分组
	private class NewGroupAdapter extends SectionAdapter {
		private String[] itemStrAry = null;
		
		public NewGroupAdapter(String[] strAry) {
			itemStrAry = strAry;
		}
		
		@Override
		public boolean hasSectionHead() {
			return true;
		}

		@Override
		public int getCount() {
			return itemStrAry.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_text, parent, false);
			}

			convertView.setBackgroundResource(R.drawable.list_selector);
			
			TextView textView = (TextView)convertView.findViewById(R.id.itemTextView);			
			textView.setText(itemStrAry[position]);
			
			ImageView arrow = (ImageView)convertView.findViewById(R.id.moreArrow);
			arrow.setVisibility(View.VISIBLE);
			
			// Opens NewGroupActivity; when an AddFriendGroup result later arrives, the groups are
			// fetched again and the list is redrawn.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 启动创建新分组的界面
					startActivity(new Intent(ChangeGroupActivity.this, NewGroupActivity.class));
				}
			});
			
			return convertView;
		}

	}
}
