/*
 * Shows a team's role labels in a two-section list, system labels first and custom labels second,
 * and lets the user add a custom label. onCreate takes the team handed over through IntentData and
 * splits its roles by isSystem into the two lists that both section adapters read. The
 * isAddingRole flag is the shared state: the header's add button sets it and refreshes, which
 * lengthens the custom section by an editor row; pressing Enter there passes the name to
 * TeamInterface's AddTeamRole, appends the role to the team and the custom list, and clears the
 * flag.
 */
package cm.cheer.hula.team;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.server.RoleInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class RoleListActivity extends BaseActivity {
	private ArrayList<RoleInfo> sysRoleAry = new ArrayList<RoleInfo>();
	private ArrayList<RoleInfo> customRoleAry = new ArrayList<RoleInfo>();
	private TeamInfo editTeam = null;
	private boolean isAddingRole = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The team is read from the shared IntentData holder, which is then cleared right away so
		// the holder is empty for the next handoff.
		editTeam = (TeamInfo)IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();

		// Without a team no adapter is set, so the screen shows an empty list.
		if(editTeam != null)
		{
			// Each role lands in exactly one of the two lists, keeping its order from
			// editTeam.roleAry.
			for(Iterator<RoleInfo> it = editTeam.roleAry.iterator(); it.hasNext();)
			{
				RoleInfo role = it.next();
				if(role.isSystem)
					sysRoleAry.add(role);
				else
					customRoleAry.add(role);
			}
			
			setTitle("角色标签");

			HeaderAdapter headAdapter = new HeaderAdapter(this, 0);
			ListView listView = (ListView)findViewById(R.id.listView);	
			SectionListAdapter adapter = new SectionListAdapter(this, headAdapter);
			// The section titles double as keys: HeaderAdapter and RoleAdapter compare against
			// these exact strings, so changing one here without the others breaks the add button
			// and the row lookup.
			adapter.addSection("系统标签", new RoleAdapter("系统标签"));
			adapter.addSection("自定义标签", new RoleAdapter("自定义标签"));
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public View getContentView()
	{		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_role_list, getContentContainer(), false);
	}
	
	private class HeaderAdapter extends ArrayAdapter<String>
	{
	    public HeaderAdapter(Context context, int resource)
		{
	        super(context, resource);
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
		{
	    	String headStr = getItem(position);
			if(convertView == null)
			{
	    		convertView = RoleListActivity.this.getLayoutInflater().inflate(R.layout.list_header_twotxt, parent, false);
			}

		    TextView textView = (TextView)convertView.findViewById(R.id.headTxtView);
	    	textView.setText(headStr);
		   	Button addBtn = (Button)convertView.findViewById(R.id.addBtn);
	    	// Only the custom section's header shows the add button; header views are recycled, so
	    	// the else branch must hide it again.
	    	if(headStr.equals("自定义标签"))
	    	{
	    		addBtn.setText("添加");
	    		addBtn.setVisibility(View.VISIBLE);
	    		addBtn.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				// Shows an extra editor row at the end of the custom section
	    		    	isAddingRole = true;
	    				ListView listView = (ListView)findViewById(R.id.listView);
	    		    	SectionListAdapter adapter = (SectionListAdapter)listView.getAdapter();
	    		    	adapter.notifyDataSetChanged();
	    			}
	    		});
	    	}
	    	else
	    		addBtn.setVisibility(View.GONE);
	    	return convertView;
	    }
	}
	
	/**
	 * One instance per section; sectionTitle decides which role list it reads and whether the
	 * extra editor row applies.
	 */
	private class RoleAdapter extends SectionAdapter
	{
		private String sectionTitle = null;

		public RoleAdapter(String title)
		{
			this.sectionTitle = title;
		}
		
		@Override
		public int getCount()
		{
			int count = 0;
			if(sectionTitle.equals("系统标签"))
				count = sysRoleAry.size();
			else
			{
				count = customRoleAry.size();
				// Example: with 3 custom roles while adding, the section has 4 rows, positions 0
				// to 2 are roles and position 3 is the editor.
				count += isAddingRole ? 1:0;
			}
	    		
	    	return count;
	    }
		
	    @Override
		public int getViewTypeCount()
		{
			// The custom section needs a second view type so a recycled editor layout is never
			// handed to a text row, or the reverse.
			return sectionTitle.equals("自定义标签") ? 2:1;
		}
	    
	    @Override
	    public int getItemViewType(int position)
		{
	        // Type 1 marks the editor row, which is always the position just past the last custom
	        // role.
	        return sectionTitle.equals("自定义标签")&&(position == customRoleAry.size()) ? 1:0;
	    }

	    @SuppressLint("SimpleDateFormat") @Override
		public View getView(int position, View view, ViewGroup parent)
		{		
			if(view == null)
			{
				if(sectionTitle.equals("自定义标签")&&(position == customRoleAry.size()))
					view = RoleListActivity.this.getLayoutInflater().inflate(R.layout.list_item_edittext, parent, false);
				else
		    		view = RoleListActivity.this.getLayoutInflater().inflate(R.layout.list_item_text, parent, false);
			}
			
			if(sectionTitle.equals("自定义标签")&&(position == customRoleAry.size()))
			{
				TextView textView = (TextView)view.findViewById(R.id.item_text);
				textView.setVisibility(View.GONE);
				EditText editor = (EditText)view.findViewById(R.id.item_editor);
				editor.requestFocus();
				editor.setOnEditorActionListener(new EditText.OnEditorActionListener()	{
			   		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			   			boolean isProcess = false;
			   			// Only an Enter key event counts; for other actions, or a null event,
			   			// false is returned and the default action handling goes on.
			   			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			   			{
			   				// The flag check means one add-button press adds at most one role.
			   				if (isAddingRole) {
			   					RoleInfo role = new RoleInfo();
			   					role.roleName = v.getText().toString();
			   					TeamInterface.getDefault_2().AddTeamRole(editTeam.teamId, role.roleName);
			   					editTeam.roleAry.add(role);
			   					customRoleAry.add(role);
			   					// The flag is cleared before the refresh so the custom section
			   					// shrinks back and the new role shows in the editor's place.
			   					isAddingRole = false;
			   					ListView listView = (ListView)findViewById(R.id.listView);
						    	SectionListAdapter adapter = (SectionListAdapter)listView.getAdapter();
						    	adapter.notifyDataSetChanged();
						    	HulaUtil.hideKeyboard(RoleListActivity.this);
						    	isProcess = true;
			   				}
			       	 	}
			   			return isProcess;
					}
				});
			}
			else
			{
		   		RoleInfo role = null;
		   		// Plain rows take their role from the section's own list by position.
		   		if(sectionTitle.equals("系统标签"))
		   			role = sysRoleAry.get(position);
		   		else if(position < customRoleAry.size())
		   			role = customRoleAry.get(position);
		   		
				TextView textView = (TextView)view.findViewById(R.id.itemTextView);
				textView.setText(role.roleName);
			}
			
			return view;
		}
	}
}
