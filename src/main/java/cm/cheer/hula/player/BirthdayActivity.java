/*
 * Edits the logged-in player's birth date and its visibility setting. A working copy, curBirthday,
 * starts from the player's birthInfo. Picking a date in the time popup replaces that copy with a
 * new BirthdayInfo and redraws the list, whose rows all read from it. Nothing is written back to
 * the player until the save button runs rightAction. That method copies the working value and the
 * RightView setting onto the player, calls PlayerUpdate, and closes at once with RESULT_OK.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.BirthdayInfo;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import com.bigkoo.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BirthdayActivity extends BaseActivity {
	/**
	 * Working copy shown by the adapter; the player's own record is replaced with it only on save.
	 */
	private BirthdayInfo curBirthday = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("出生日期");
		this.setTitleRightButton(null, "保存");
		
		//获取默认值
		PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
		curBirthday = player.birthInfo;
		
		ListView listView = (ListView)findViewById(R.id.listView);
		BirthdayAdapter listAdapter = new BirthdayAdapter(this, 0);
		
		listAdapter.add("出生日期");
		listAdapter.add("年龄");
		listAdapter.add("生肖");
		listAdapter.add("星座");
		listAdapter.add("生辰八字");
		
		listView.setAdapter(listAdapter);
		
		RightView rightView = (RightView)findViewById(R.id.rightView);
		// The stored "birthday" entry of the player's right map sets the RightView's starting
		// value.
		rightView.setOpenValue(player.rightMap.get("birthday"));
	}
	
	/**
	 * 添加子窗口
	 */
	@Override
	public View getContentView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_birthday, getContentContainer(), false);
	}
	
	/**
	 * 右侧按钮
	 */
	@SuppressLint("SimpleDateFormat") 
	@Override
	public void rightAction(){
		RightView rightView = (RightView)findViewById(R.id.rightView);
		
		PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
		player.birthInfo = curBirthday;
		player.rightMap.put("birthday", rightView.getOpenValue());
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, String> dataMap = new HashMap<String, String>();
		// A missing date is left out of the update map. A present one is sent as yyyy-MM-dd, so 7
		// March 1990 becomes "1990-03-07".
		if (curBirthday.birthday != null){
			dataMap.put("birthday", format.format(curBirthday.birthday));
		}
		
		// The screen closes right after this call, without waiting for any reply.
		PlayerInterface.getDefault_2().PlayerUpdate(rightView.getOpenValue(), dataMap);
		
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	/**
	 * 出生日期点击
	 */
	private class BirthItemClick implements View.OnClickListener {
	    public BirthItemClick() {

	    }

		@Override
		public void onClick(View view) {
			 TimePopupWindow timePicker = new TimePopupWindow(BirthdayActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
			 // The popup opens on the current working date.
			 timePicker.setTime(curBirthday.birthday);
			 timePicker.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				 @Override
				 public void onTimeSelect(Date date) {
					 // The working copy is replaced rather than edited, then every row is redrawn
					 // so age, zodiac sign and the other values follow the new date.
					 curBirthday = new BirthdayInfo(date);
				     //刷新界面
					 ListView listView = (ListView)findViewById(R.id.listView);
					 BirthdayAdapter listAdapter = (BirthdayAdapter)listView.getAdapter();
					 listAdapter.notifyDataSetChanged();
	             }
			  });
			  // Anchored to the window's root view with bottom gravity, so the picker appears at
			  // the bottom of the screen.
			  timePicker.showAtLocation(BirthdayActivity.this.findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 出生日期列表适配
	 */
	private class BirthdayAdapter extends ArrayAdapter<String>{
		public BirthdayAdapter(Context context, int resource) {
			super(context, resource);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			String itemStr = this.getItem(position);
			
			if (convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.list_item_twotext, parent, false);
			}
			
			TextView firstTextView = (TextView)convertView.findViewById(R.id.first_text);
			firstTextView.setText(itemStr);
			
			TextView secondTextView = (TextView)convertView.findViewById(R.id.second_text);
			
			ImageView arrowView = (ImageView)convertView.findViewById(R.id.more_action);
			arrowView.setVisibility(View.GONE);
            
			// Only the birth date row gets the selector background and the listener that opens the
			// picker; the other rows just display values. The date shows as "1990年03月07日", and
			// with no date nothing is set.
			if (itemStr.equals("出生日期")){
				convertView.setBackgroundResource(R.drawable.list_selector);
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				if (curBirthday.birthday != null){
					secondTextView.setText(format.format(curBirthday.birthday));
				}
				
				convertView.setOnClickListener(new BirthItemClick());
			}
			else if (itemStr.equals("年龄")){
				// An age of zero or below shows an empty value text.
				if (curBirthday.age > 0){
					secondTextView.setText(String.valueOf(curBirthday.age) + "岁");
				}
				else {
					secondTextView.setText("");
				}
			}
			else if (itemStr.equals("生肖")){
				secondTextView.setText(curBirthday.chinaAnimal);
			}
			else if (itemStr.equals("星座")){
				secondTextView.setText(curBirthday.constellation);
			}
			else if (itemStr.equals("生辰八字")){
				secondTextView.setText(curBirthday.chinaBirth);
			}
			
			return convertView;
		}
	}
}
