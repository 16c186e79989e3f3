/*
 * Shows a list of sub-categories picked by the "type" extra (0 sporting achievements, 1 school
 * levels, 2 contact kinds) and opens the matching editor for the tapped row. Team data passed
 * through the shared IntentData slot is taken and cleared on creation, then put back into the slot
 * just before a team editor starts. Every editor is started with request code 1. When one reports
 * RESULT_OK, this screen passes RESULT_OK on and closes, so the caller sees a single completed
 * add.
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
import cm.cheer.hula.server.TeamInfo;

public class AddMenuActivity extends BaseActivity {
	private int addType = 0;
	private TeamInfo editTeam = null;     //编辑的团队数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// IntentData holds one shared object, so it is read and cleared at once to keep the team
		// from reaching an unrelated screen.
		editTeam = (TeamInfo)IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();
		
		// A team edit that arrives without team data stops here, before the list gets an adapter
		// or click listener.
		if (editTeam == null && this.getIntent().getBooleanExtra("team", false)){
			return;
		}
		
		addType = this.getIntent().getIntExtra("type", 0);
		
		ListView listView = (ListView)findViewById(R.id.menuList);
		MenuAdapter listAdapter = new MenuAdapter(this, R.layout.list_item_text);
		// A type other than 0, 1 or 2 leaves the list empty and the title unset.
		if (addType == 0){
			this.setTitle("运动成就");
			listAdapter.add("最好成绩");
			listAdapter.add("赛事奖项");
			listAdapter.add("榜单排名");
		}
		else if (addType == 1){
			this.setTitle("学校类型");
			listAdapter.add("大学（学院、高职、高专）");
			listAdapter.add("高中（中专、职高、技校）");
			listAdapter.add("初中");
			listAdapter.add("小学");
		}
		else if (addType == 2){
			this.setTitle("联系方式");
			listAdapter.add("电话");
			listAdapter.add("电邮");
			listAdapter.add("网站");
			listAdapter.add("即时通讯工具");
		}
		listView.setAdapter(listAdapter);
		
		ListItemClick itemClick = new ListItemClick();
		listView.setOnItemClickListener(itemClick);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 保存完成的回调
				this.setResult(RESULT_OK);
				this.finish();
				break;
			}
		}
	}
	
	/**
	 * 添加子窗口
	 */
	@Override
	public View getContentView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_add_menu, getContentContainer(), false);
	}
	
	private class ListItemClick implements AdapterView.OnItemClickListener
	{
		@Override     
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
		{
			if (addType == 0){
				Intent intent = new Intent(AddMenuActivity.this, TwoEditorActivity.class);
				// Editor types count from 1, so the row position is shifted: tapping "赛事奖项" at
				// position 1 opens type 2.
				intent.putExtra("type", position + 1);
				intent.putExtra("team", AddMenuActivity.this.getIntent().getBooleanExtra("team", false));
				if (AddMenuActivity.this.getIntent().getBooleanExtra("team", false)){
					// The slot was cleared in onCreate, so the team has to be put back for the
					// editor to receive it.
					IntentData.getDefault().dataObject = editTeam;
				}
		        AddMenuActivity.this.startActivityForResult(intent, 1);
			}
			else if (addType == 1){
				Intent intent = new Intent(AddMenuActivity.this, SchoolActivity.class);
				TextView itemTextView = (TextView)view.findViewById(R.id.itemTextView);
				// Maps the tapped row's label to a level code. Because matching is by text, the
				// labels here must equal those added in onCreate.
				if (itemTextView.getText().toString().equals("大学（学院、高职、高专）")){
					intent.putExtra("level", "College");
				}
				else if (itemTextView.getText().toString().equals("高中（中专、职高、技校）")){
					intent.putExtra("level", "High");
				}
				else if (itemTextView.getText().toString().equals("初中")){
					intent.putExtra("level", "Junior");
				}
				else if (itemTextView.getText().toString().equals("小学")){
					intent.putExtra("level", "Primary");
				}
				AddMenuActivity.this.startActivityForResult(intent, 1);
			}
			else if (addType == 2){
				Intent intent = new Intent(AddMenuActivity.this, NewContactActivity.class);
				TextView itemTextView = (TextView)view.findViewById(R.id.itemTextView);
				intent.putExtra("title", itemTextView.getText().toString());
				intent.putExtra("team", AddMenuActivity.this.getIntent().getBooleanExtra("team", false));
				if (AddMenuActivity.this.getIntent().getBooleanExtra("team", false)){
					IntentData.getDefault().dataObject = editTeam;
				}
		        AddMenuActivity.this.startActivityForResult(intent, 1);
			}
		}
	}
	
	/**
	 * 菜单Adapter
	 */
	private class MenuAdapter extends ArrayAdapter<String>{
		public MenuAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if (convertView == null){
				// Rows are recycled, so text and arrow are set on every call to keep a reused row
				// in step with its item.
				convertView = getLayoutInflater().inflate(R.layout.list_item_text, parent, false);
			}
			
			TextView itemTextView = (TextView)convertView.findViewById(R.id.itemTextView);
			itemTextView.setText(this.getItem(position));
			
            ImageView arrowView = (ImageView)convertView.findViewById(R.id.moreArrow);      
            arrowView.setVisibility(View.VISIBLE);
            
			return convertView;
		}
	}
}
