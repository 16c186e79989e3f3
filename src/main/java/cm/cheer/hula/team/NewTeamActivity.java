/*
 * Collects the input for a new team in a sectioned list: a name and logo row, avatars of the
 * chosen members, three privacy options, the main sport and a home venue, all written into one
 * TeamInfo. Picker screens started for a result leave their choice in the shared IntentData
 * holder; onActivityResult reads it, chosen by the marker extra, and refreshes the list. On "done"
 * the form is validated and the logged-in player is added. If a logo was picked it is uploaded
 * first, and the upload result sets teamLogo and calls addTeam. When a venue was chosen, the
 * AddTeam result supplies the new team id so the first venue can be registered as the home place
 * before the screen closes.
 */
package cm.cheer.hula.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RoundImageView;
import cm.cheer.hula.common.SectionAdapter;
import cm.cheer.hula.common.SectionListAdapter;
import cm.cheer.hula.house.HouseListActivity;
import cm.cheer.hula.house.SelectSportActivity;
import cm.cheer.hula.picturepicker.SelectPictureActivity;
import cm.cheer.hula.player.SelectPlayerActivity;
import cm.cheer.hula.server.BaseInterface;
import cm.cheer.hula.server.HouseInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;
import cm.cheer.hula.server.SportInfo;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewTeamActivity extends BaseActivity{
	/**
	 * Gathers every field of the form; adapters read it when they draw rows and watchers or
	 * pickers write into it.
	 */
	private TeamInfo newTeam=new TeamInfo();
	/**
	 * Clipped logo bytes from the picture picker. When set, the name row shows them as the logo
	 * and rightAction uploads them before the team is created.
	 */
	private byte[] selectLogoByte=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closed is the default, so the middle privacy row starts checked.
		newTeam.teamPravcy="Closed";
		
		this.setTitle("创建团队");
		
		this.setTitleRightButton(null,"完成");
		
		// Draws the section titles; each title string also decides whether its header shows an add
		// button.
		HeaderAdapter headAdapter=new HeaderAdapter(this,R.layout.list_header_twotxt);
		SectionListAdapter listAdapter=new SectionListAdapter(this,headAdapter);
		// Sections are shown in this order. The "name" key has no header drawn (see
		// hasSectionHead), so its text is never shown.
		listAdapter.addSection("name", new NewTeamAdapter("name"));
		listAdapter.addSection("添加成员", new NewTeamAdapter("添加成员"));
		listAdapter.addSection("对谁可见", new NewTeamAdapter("对谁可见"));
		listAdapter.addSection("主打项目", new NewTeamAdapter("主打项目"));
		listAdapter.addSection("主场设置", new NewTeamAdapter("主场设置"));
		
		ListView listView=(ListView)this.findViewById(R.id.listView);
		listView.setAdapter(listAdapter);	
	}
	@Override
	public View getContentView() {
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_new_team, getContentContainer(),false); 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code. RESULT_OK results are told apart by a marker extra and
		// expect data to be non-null; a result code of 1 is treated as a clipped logo read from
		// the clip_data extra.
		switch(resultCode){
		case RESULT_CANCELED:		
			break;
		case RESULT_OK:	
			if (data.hasExtra("sport")){
				SportInfo sport=(SportInfo)IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				
				newTeam.sportCode=sport.code;
				newTeam.sportName=sport.sportName;
				
				
				ListView listView=(ListView)this.findViewById(R.id.listView);
				SectionListAdapter adapter=(SectionListAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();	
			}
			else if (data.hasExtra("player")){
				@SuppressWarnings("unchecked")
				ArrayList<PlayerInfo> playerAry=(ArrayList<PlayerInfo>)IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				
				// Replaces the whole member list; the picker was given the current list through
				// IntentData in addAction.
				newTeam.memberAry=playerAry;
				
				ListView listView=(ListView)this.findViewById(R.id.listView);
				SectionListAdapter adapter=(SectionListAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();							
			}
			else if (data.hasExtra("house")){
				HouseInfo house=(HouseInfo)IntentData.getDefault().dataObject;
				IntentData.getDefault().clear();
				
				// Venues are appended, but only the first one is shown and sent as the home place.
				newTeam.placeAry.add(house);
				
				
				ListView listView=(ListView)this.findViewById(R.id.listView);
				SectionListAdapter adapter=(SectionListAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();	
			}
			break;
		case 1:
			if (data!=null){
				selectLogoByte=data.getByteArrayExtra("clip_data");
				ListView listView=(ListView)this.findViewById(R.id.listView);
				SectionListAdapter adapter=(SectionListAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();
			}	
			break;
		}
	}
	@Override
	public void rightAction(){
		// The team name, at least one member and the main sport are all required; the logo and
		// venue are optional.
		if (newTeam.teamName==null || newTeam.teamName.length()==0 || newTeam.memberAry==null || newTeam.memberAry.size()==0 ||
				newTeam.sportName==null || newTeam.sportName.length()==0)
			Toast.makeText(this, "团队名字、成员和主打项目不能为空", Toast.LENGTH_SHORT).show();
		else {
			// The creator is appended only at send time, so the member avatars never show them
			// while the form is being filled in.
			newTeam.memberAry.add(PlayerInterface.getDefault_2().loginPlayer);
			
			if (selectLogoByte!=null) {
				showWaiting();
				
				ArrayList<String> pathAry=new ArrayList<String>();
				// The logo bytes are written to a file and its path is uploaded under the identify
				// "teamlogo", which the QueryResult handler matches on.
				pathAry.add(HulaUtil.saveBytesToFile(selectLogoByte, "teamlogo.jpg"));
				BaseInterface.uploadFile(pathAry, PlayerInterface.getDefault_2().loginPlayer, "teamlogo",true);
			}
			else {
				addTeam();
			}
		}
	}
	/**
	 * Sends the team. With no venue, the screen closes at once without waiting for the AddTeam
	 * result.
	 */
	private void addTeam(){
		TeamInterface.getDefault_2().AddTeam(newTeam);
		// The home venue needs the new team's id, so the screen waits for the AddTeam result.
		if (newTeam.placeAry.size()>0)
			showWaiting();
		else
			this.finish();
	}
	public void onEventMainThread(ResultInfo result){
		// AddTeam results are ignored when no venue was chosen, since the screen has already
		// closed in that case.
		if (result.action.equals("AddTeam") && newTeam.placeAry.size()>0){
			hideWaiting();
			if (result.isSuccess){
				HouseInfo house=newTeam.placeAry.get(0);
				// result.uid is used as the new team's id; only the first venue is sent, flagged
				// as the home place.
				house.teamId=result.uid;
				house.isHomePlace=true;
				TeamInterface.getDefault_2().AddActivePlace(house);
				this.finish();
			}
			else {
				// rightAction adds the logged-in player before sending, so take it out again for the next try.
				newTeam.memberAry.remove(PlayerInterface.getDefault_2().loginPlayer);
				Toast.makeText(this, "创建团队失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void onEventMainThread(QueryResult result){
		// The first upload result's resultStr becomes teamLogo, and only then is the team created,
		// so the logo goes out with it.
		if (result.mainType.equals("uploadFile") && result.identify.equals("teamlogo")) {
			@SuppressWarnings("unchecked")
			ArrayList<ResultInfo> resultAry=(ArrayList<ResultInfo>)result.resultAry;
			
			ResultInfo imgResult=resultAry.get(0);
			newTeam.teamLogo=imgResult.resultStr;
			
			hideWaiting();
			
			addTeam();
		}
	}
	/**
	 * Each picker is started with request code 1. The member picker gets the current list through
	 * IntentData so it can start from the existing choice.
	 */
	private void addAction(String action){
		if (action.equals("添加成员")){
			IntentData.getDefault().dataObject=newTeam.memberAry;
			Intent intent=new Intent(this,SelectPlayerActivity.class);
			intent.putExtra("title", "创建团队");
			this.startActivityForResult(intent, 1);
		}
		else if (action.equals("主打项目")){
			Intent intent=new Intent(this,SelectSportActivity.class);
			intent.putExtra("selectSportMode", true);
			this.startActivityForResult(intent, 1);
		}
		else if (action.equals("主场设置")){
			Intent intent=new Intent(this,HouseListActivity.class);
			intent.putExtra("title", action);
			intent.putExtra("type", HouseListActivity.SELECT_HOUSE_LIST);
			this.startActivityForResult(intent, 1);
		}
	}
	private class HeaderAdapter extends ArrayAdapter<String>{
		public HeaderAdapter(Context context, int resource) {
			super(context, resource);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// Final so that the click listener below can capture which section this header belongs
			// to.
			final String headStr=this.getItem(position);
			
			if (convertView==null)
				convertView=getLayoutInflater().inflate(R.layout.list_header_twotxt, parent,false);
			
			TextView textView=(TextView)convertView.findViewById(R.id.headTxtView);
			textView.setText(headStr);
			
			Button addBtn=(Button)convertView.findViewById(R.id.addBtn);
			// Only these three sections get an add button; any other header hides it.
			if (headStr.equals("添加成员") || headStr.equals("主打项目") || headStr.equals("主场设置")) {
				addBtn.setText("添加");
				addBtn.setVisibility(View.VISIBLE);
				
				addBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						addAction(headStr);
					}
				});
			}
			else addBtn.setVisibility(View.GONE);
			return convertView;
		}	
	}
	private class NewTeamAdapter extends SectionAdapter{
		private String sectionTitle=null;
		
		public NewTeamAdapter(String title) {
			sectionTitle=title;
		}
		@Override
		public boolean hasSectionHead(){
			// Only the "name" section is drawn without a header.
			return !sectionTitle.equals("name");
		}
		@Override
		public int getCount() {
			// The privacy section has three option rows; every other section has a single row.
			return (sectionTitle.equals("对谁可见"))?3:1;
		}
		@Override
		public Object getItem(final int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so the watchers and
			// listeners attached below never pile up on a reused view.
			if (sectionTitle.equals("name"))
				convertView=getLayoutInflater().inflate(R.layout.list_item_new_team, parent,false);
			else if (sectionTitle.equals("添加成员"))
				convertView=getLayoutInflater().inflate(R.layout.list_item_hor_scrollview, parent,false);
			else if (sectionTitle.equals("对谁可见"))
				convertView=getLayoutInflater().inflate(R.layout.list_item_team_privacy, parent,false);
			else convertView=getLayoutInflater().inflate(R.layout.list_item_text, parent,false);
			
			if (sectionTitle.equals("name")){
				RoundImageView logoBtn=(RoundImageView)convertView.findViewById(R.id.selectLogo);
				if (selectLogoByte!=null){
					Bitmap image = BitmapFactory.decodeByteArray(selectLogoByte, 0, selectLogoByte.length);
					logoBtn.setImageBitmap(image);
				}
				logoBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The crop is square at half the screen width; a 1080-pixel-wide screen
						// asks for a 540×540 crop.
						int coverW=HulaUtil.getScreenWidth(NewTeamActivity.this);
						Intent intent=new Intent(NewTeamActivity.this,SelectPictureActivity.class);
						intent.putExtra("cutSize", new int[]{coverW/2,coverW/2});
						startActivityForResult(intent,1);
					}});
				
				EditText nameEditor=(EditText)convertView.findViewById(R.id.nameEditor);
				nameEditor.setText(newTeam.teamName);
				nameEditor.addTextChangedListener(new TextWatcher(){
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Typing writes the name straight into newTeam, which rightAction
						// validates.
						newTeam.teamName=s.toString();
					}
				});
			}
			else if (sectionTitle.equals("添加成员")){
				LinearLayout contentContainer=(LinearLayout)convertView.findViewById(R.id.memberContainer);
				contentContainer.removeAllViews();
				
				// Draws one 30dp avatar per member with a 10dp left gap. A member without a head
				// URL gets the default head image.
				if (newTeam.memberAry!=null && newTeam.memberAry.size()>0){
					DisplayImageOptions options=new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_head)
						.showImageOnFail(R.drawable.default_head)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
					
					for (PlayerInfo player : newTeam.memberAry){
						RoundImageView headView=new RoundImageView(NewTeamActivity.this);
						if(player.headUrl != null && player.headUrl.length()>0){
							ImageLoader.getInstance().displayImage(player.headUrl,headView,options);
						}
						else {
							headView.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
						}

						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(HulaUtil.dip2px(NewTeamActivity.this, 30),HulaUtil.dip2px(NewTeamActivity.this, 30));
						params.leftMargin=HulaUtil.dip2px(NewTeamActivity.this, 10);
						params.gravity=Gravity.CENTER_VERTICAL;
						contentContainer.addView(headView, params);
					}
				}
			}
			else if (sectionTitle.equals("对谁可见")){
				ImageView statusView=(ImageView)convertView.findViewById(R.id.status);
				// Every row first shows the unchecked box, and only the row matching teamPravcy is
				// switched to checked: row 0 is Open, row 1 Closed and row 2 Secret.
				statusView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_unselect));
				
				if (position==0 && newTeam.teamPravcy.equals("Open")  || 
					position==1 && newTeam.teamPravcy.equals("Closed") ||
					position==2 && newTeam.teamPravcy.equals("Secret"))
					statusView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_select));
					
				TextView firstText=(TextView)convertView.findViewById(R.id.firstTextView);
				TextView secondText=(TextView)convertView.findViewById(R.id.secondTextView);
				
				if (position==0){
					firstText.setText("公开");
					secondText.setText("任何人都能看到小组、成员和内容");
				}
				else if (position==1){
					firstText.setText("封闭");
					secondText.setText("小组和成员可见，内容对内可见");
				}
				else if (position==2){
					firstText.setText("秘密");
					secondText.setText("完全不可见");
				}
				
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Uses the same row-to-value mapping as above. The list is refreshed only
						// when the value actually changes, so the checkmark moves to the tapped
						// row.
						String pravcy="Open";
						if (position==1) pravcy="Closed";
						else if (position==2) pravcy="Secret";
						
						if (!pravcy.equals(newTeam.teamPravcy)){
							newTeam.teamPravcy=pravcy;
	
							ListView listView=(ListView)findViewById(R.id.listView);
							SectionListAdapter adapter=(SectionListAdapter)listView.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
			else {
				TextView textView=(TextView)convertView.findViewById(R.id.itemTextView);
				// The sport and venue rows show newTeam's current values; the venue row stays
				// empty until placeAry has at least one entry.
				if (sectionTitle.equals("主打项目")){
					textView.setText(newTeam.sportName);
				}
				else if (sectionTitle.equals("主场设置") && newTeam.placeAry.size()>0){
					textView.setText(newTeam.placeAry.get(0).houseName);
				}
			}
			return convertView;
		}
	}
}
