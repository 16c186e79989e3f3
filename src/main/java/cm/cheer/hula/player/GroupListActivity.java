/*
 * Shows the current player's friend groups in a list, with one extra final row for creating a new
 * group. onCreate attaches an empty adapter and a click handler, shows the loading state and asks
 * FriendInterface for the groups. The reply arrives through onEventMainThread(QueryResult), which
 * stores the groups in friendGroupAry and refills the adapter with each group's name plus the
 * create row. Tapping a group hands that GroupInfo over through the shared IntentData holder and
 * opens the player list in group mode, while tapping the last row opens NewGroupActivity. A
 * ResultInfo for a group update, delete or add repeats the fetch, so the list refreshes itself.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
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
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.FriendInterface;
import cm.cheer.hula.server.GroupInfo;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;

public class GroupListActivity extends BaseActivity {
	
	/**
	 * Groups from the latest GetFriendGroup reply, in the same order as the adapter rows; null
	 * until the first reply has been handled.
	 */
	private ArrayList<GroupInfo> friendGroupAry = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("玩伴分组");   
		
		ListView listView = (ListView)findViewById(R.id.listView);
		// The adapter starts with no rows; it is filled only when the group query answers.
		GroupAdapter groupAdapter = new GroupAdapter(this,0);
		listView.setAdapter(groupAdapter);
		
		GroupItemClick groupItemClick = new GroupItemClick();
		listView.setOnItemClickListener(groupItemClick);
		
		this.startLoading();
		
		FriendInterface.getDefault_2().GetFriendGroup();		
	}
	
    public View getContentView(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(R.layout.activity_group_list, this.getContentContainer(),false);
        return view;	
    }
    
    private class GroupAdapter extends ArrayAdapter<String>
    {
		public GroupAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public View getView(int position, View convertView,  ViewGroup parent){
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_text,  parent,false);
			}
			
			TextView titleView = (TextView)convertView.findViewById(R.id.itemTextView);
			titleView.setText(this.getItem(position));
			
			ImageView moreArrow = (ImageView)convertView.findViewById(R.id.moreArrow);			
			moreArrow.setVisibility(View.VISIBLE);
			
			return convertView;
		}    	
    }
    
    private class GroupItemClick implements AdapterView.OnItemClickListener
    {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
            // The row whose index equals the group count is the appended create row, e.g. with 3
            // groups rows 0 to 2 open a group and row 3 creates one.
            if (position == GroupListActivity.this.friendGroupAry.size()) {
            	//创建新的分组
            	Intent intent = new Intent(GroupListActivity.this, NewGroupActivity.class);
        		GroupListActivity.this.startActivity(intent);
            }
            else {
				// The selected group is left in the shared holder for the opened player list to
				// read.
				IntentData.getDefault().dataObject = GroupListActivity.this.friendGroupAry.get(position);
				
				Intent intent = new Intent(GroupListActivity.this, PlayerListActivity.class);
				intent.putExtra("type", PlayerListActivity.Player_List_Group);
				GroupListActivity.this.startActivity(intent);
            }
		}
    	
    }
	
    public void onEventMainThread(QueryResult result)
    {
        // Replies to other query types are ignored here.
        if (result.mainType.equals("GetFriendGroup")){
			this.stopLoading();

    		this.friendGroupAry = (ArrayList<GroupInfo>)result.resultAry;        	
			ListView listView = (ListView)findViewById(R.id.listView);
	
			GroupAdapter groupAdapter = (GroupAdapter)listView.getAdapter();
			groupAdapter.clear();

			for (GroupInfo info : friendGroupAry){
				groupAdapter.add(info.name);
			}
			
			// Added after all groups so its index equals friendGroupAry.size(), which the click
			// handler relies on to tell it apart.
			groupAdapter.add("创建新的分组");

			listView.setAdapter(groupAdapter);

			return;
        }
    }

    public void onEventMainThread(ResultInfo result)
    {
        // Any of these three actions refetches the groups, and the reply is handled by the
        // QueryResult overload above.
        if (result.action.equals("UpdateFriendGroup") || result.action.equals("DeleteFriendGroup") || result.action.equals("AddFriendGroup")){
        	//重新刷新分组
        	FriendInterface.getDefault_2().GetFriendGroup();
        }
    }
}
