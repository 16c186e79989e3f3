/*
 * Creates a friend group, renames one, or adds members to one, depending on whether a GroupInfo
 * came through IntentData and on the "add" extra. onCreate fills in the name and preselects the
 * group's current friends in SelectPlayerView. rightAction, the done button, writes the name
 * (unless members are being added) and the selected friends into the group, then calls
 * FriendInterface to add or update it.
 */
package cm.cheer.hula.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.GroupInfo;

public class NewGroupActivity extends BaseActivity {
	
	private GroupInfo		modifyGroup = null;
	/**
	 * Read from the intent only when a group is being edited; when true it hides the name row and
	 * skips both the name check and the rename.
	 */
	private boolean			isAddMember = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (IntentData.getDefault().dataObject instanceof GroupInfo) {
			modifyGroup = (GroupInfo)IntentData.getDefault().dataObject;
		}
		// Cleared right after reading, so the next screen does not pick up the same group.
		IntentData.getDefault().clear();
		
		setTitle("添加分组");
		setTitleRightButton(null, "完成");
		
		if(modifyGroup != null) {
			isAddMember = getIntent().getBooleanExtra("add", false);
			
			LinearLayout nameItemView = (LinearLayout)findViewById(R.id.nameItemView);
			if(isAddMember) {
				nameItemView.setVisibility(View.GONE);
			} else if(modifyGroup != null) {
				EditText		nameEditor = (EditText)findViewById(R.id.nameEditor);
				nameEditor.setText(modifyGroup.name);
			}
			
			if(modifyGroup != null) {
				SelectPlayerView		listView = (SelectPlayerView)findViewById(R.id.selectView);
				// Existing members start selected, so saving keeps each one unless it is
				// deselected.
				listView.addPreSelectPlayers(modifyGroup.friendAry);
			}
		}
	}
	
	@Override
	public View getContentView() {
		LayoutInflater mInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.activity_new_group, getContentContainer(), false);

		return contentView;
	}

	@Override
	public void rightAction() {
		EditText		nameEditor = (EditText)findViewById(R.id.nameEditor);
		// An empty name is accepted only in add-member mode, where the name is left unchanged.
		if(nameEditor.getText().length() == 0 && !isAddMember) {
			Toast.makeText(this, "请输入分组名称", Toast.LENGTH_SHORT).show();
		} else {
			SelectPlayerView		listView = (SelectPlayerView)findViewById(R.id.selectView);
			GroupInfo				groupInfo = modifyGroup != null ? modifyGroup : new GroupInfo();
			if(!isAddMember) {
				groupInfo.name = nameEditor.getText().toString();	
			}
			// The selection replaces the whole member list rather than being added to it.
			groupInfo.friendAry = listView.getSelectPlayers();
			if(modifyGroup != null) {
				FriendInterface.getDefault_2().UpdateFriendGroup(groupInfo);
			} else {
				FriendInterface.getDefault_2().AddFriendGroup(groupInfo);
			}
			finish();
		}
	}
}
