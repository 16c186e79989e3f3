/*
 * Loads one team member's role values and lets the user edit the member's last and first name and
 * each role's content, then saves them. onCreate takes the team and member from the shared
 * IntentData holder and requests the member's role list. The QueryResult handler copies the
 * member's values onto the team's own RoleInfo objects and builds the list. Text watchers write
 * edits into the name fields and straight into those RoleInfo objects. Saving runs as a chain: a
 * name update, if any, goes first; its result triggers the role save, and the role-save result
 * closes the screen.
 */
package cm.cheer.hula.team;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.RoleInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemberEditActivity extends BaseActivity {
	private TeamInfo detailTeam=null;			//成员所在的团队
	private PlayerInfo editMember=null;			//编辑的成员
	
	/**
	 * Start as the member's current names and follow the header editors as the user types;
	 * rightAction compares them with editMember to decide whether a member update is needed before
	 * the roles are saved.
	 */
	private String editLastName=null;			//编辑姓名
	private String editFirstName=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		detailTeam=(TeamInfo)IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();
		
		if (detailTeam!=null){
			editMember=(PlayerInfo)IntentData.getDefault().getExtraData();
			editLastName=editMember.lastName;
			editFirstName=editMember.firstName;
			
			this.setTitle("成员资料");
			
			this.setTitleRightButton(null,"保存");
			
			startLoading();
			TeamInterface.getDefault_2().MemberRoleList(detailTeam.teamId, editMember.teamMemberId);
		}
	}
	@Override
	public View getContentView() {
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_member_edit, getContentContainer(),false); 
	}
	public void onEventMainThread(QueryResult result){
		// The identify check drops role-list results that belong to any other member.
		if (result.mainType.equals("MemberRoleList") && result.identify.equals(editMember.teamMemberId)){
			stopLoading();
			
			@SuppressWarnings("unchecked")
			ArrayList<RoleInfo> memberRoleAry=(ArrayList<RoleInfo>)result.resultAry;
			// Every team role is reset to "" before matching, so a role the member has no value
			// for shows blank. For example, with team roles A and B and member values only for B =
			// "x", A ends as "" and B as "x".
			for (RoleInfo role : detailTeam.roleAry){
				role.content="";
				for (RoleInfo memberRole : memberRoleAry){
					if (role.roleId.equals(memberRole.roleId)) {
						role.content=memberRole.content;
						break;
					}
				}
			}
			ListView listView=(ListView)this.findViewById(R.id.listView);
			MemberEditAdapter adapter=new MemberEditAdapter();
			listView.setAdapter(adapter);
		}
	}
	/**
	 * The name update runs first; only its result starts the role save, so both requests never run
	 * at the same time.
	 */
	public void onEventMainThread(ResultInfo result) {
		if (result.action.equals("UpdateTeamMember")){
			TeamInterface.getDefault_2().MemberSaveRoles(detailTeam.roleAry, editMember.teamMemberId,detailTeam.teamId);
		}
		else if (result.action.equals("MemberSaveRoles")){
			hideWaiting();
			this.finish();	
		}
	}
	@Override
	public void rightAction(){
		showWaiting();
		// If neither name changed, only the roles are sent. Otherwise the names are written into
		// editMember and the role save waits for the UpdateTeamMember result.
		if (editMember.lastName.equals(editLastName) && editMember.firstName.equals(editFirstName)) 
			TeamInterface.getDefault_2().MemberSaveRoles(detailTeam.roleAry, editMember.teamMemberId,detailTeam.teamId);
		else {
			editMember.lastName=editLastName;
			editMember.firstName=editFirstName;
			TeamInterface.getDefault_2().UpdateTeamMember(editMember, detailTeam.teamId);	
		}
	}
	private class MemberEditAdapter extends BaseAdapter{
		public MemberEditAdapter(){
		}
		@Override
		public int getCount() {
			// One extra row for the header, which holds the head image and the name editors:
			// position 0 is the header and position n shows roleAry[n-1].
			return (detailTeam.roleAry.size()+1);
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
		public int getViewTypeCount(){
			return 2;
		}
		@Override
		public int getItemViewType(int position){
			// The header gets type 1 and role rows type 0, so a recycled view is only handed back
			// for a row with the same layout.
			return ((position==0)?1:0);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				if (position==0){
					convertView=getLayoutInflater().inflate(R.layout.list_item_img_twoedit, parent, false);
				}
				else {
					convertView=getLayoutInflater().inflate(R.layout.list_item_member_editor, parent, false);	
				}
			}	
			if (position==0){
				RoundImageView headView=(RoundImageView)convertView.findViewById(R.id.headView);
				DisplayImageOptions options=new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)		
					.build();
				if(editMember.headUrl != null && editMember.headUrl.length()>0){
					ImageLoader.getInstance().displayImage(editMember.headUrl,headView,options);
				}
				EditText lastEditor=(EditText)convertView.findViewById(R.id.lastNameEditor);
				lastEditor.setText(editLastName);
				// The tag marks a watcher that is already attached, so a reused header view never
				// gets a second watcher; the one watcher updates editLastName.
				if (lastEditor.getTag()==null){
					TextWatcher lastWatcher=new TextWatcher(){
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							editLastName=s.toString();
						}
					};
					lastEditor.addTextChangedListener(lastWatcher);
					lastEditor.setTag(lastWatcher);
				}
				
				EditText firstEditor=(EditText)convertView.findViewById(R.id.firstNameEditor);
				firstEditor.setText(editFirstName);
				if (firstEditor.getTag()==null){
					TextWatcher firstWatcher=new TextWatcher(){
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							editFirstName=s.toString();
						}
					};
					firstEditor.addTextChangedListener(firstWatcher);
					firstEditor.setTag(firstWatcher);
				}
			}
			else {
				// Declared final so that this row's watcher captures the role it was bound to.
				final RoleInfo role=detailTeam.roleAry.get(position-1);
				TextView label=(TextView)convertView.findViewById(R.id.labelView);
				label.setText(role.roleName);
				
				EditText roleEditor=(EditText)convertView.findViewById(R.id.roleContent);
				//a recycled editor still carries the watcher of the role it showed before
				TextWatcher oldWatcher=(TextWatcher)roleEditor.getTag();
				// The old watcher is removed before setText; otherwise setText would copy this
				// role's content into the role the view showed before.
				if (oldWatcher!=null) roleEditor.removeTextChangedListener(oldWatcher);
				roleEditor.setText(role.content);
				TextWatcher watcher=new TextWatcher(){
					@Override
					public void onTextChanged(
							CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(
							CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						role.content=s.toString();
					}
				};
				// The new watcher is attached after setText, so filling the editor does not write
				// back into role.content; the tag keeps it for removal on the next reuse.
				roleEditor.addTextChangedListener(watcher);
				roleEditor.setTag(watcher);
			}
			return convertView;
		}	
	}
}
