/*
 * A form for adding or editing one work entry of the logged-in player: company name, position,
 * start and end dates, and privacy. onCreate takes a WorkInfo from IntentData if one is present
 * and fills in the fields. Both date rows share a YearItemClick, which opens a year-month-day
 * picker whose callback stores the chosen date in startDate or endDate and updates the row's
 * label. rightAction copies the editor text and those two fields into the entry, then calls
 * PlayerInterface to add or update it.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.WorkInfo;
import com.bigkoo.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑工作
 */

public class WorkActivity extends BaseActivity {

	private WorkInfo modifyWork = null;
	/**
	 * These are the only source of the saved dates; the date labels are for display only.
	 */
	private Date startDate = null;
	private Date endDate = null;
	
	
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null value here means a new entry is created on save.
		modifyWork = (WorkInfo)IntentData.getDefault().dataObject;
		IntentData.getDefault().clear();
		
		setTitle("工作");
		setTitleRightButton(null,"保存");
		
		EditText nameEditor = (EditText)findViewById(R.id.nameEditor);
		TextView startYear = (TextView)findViewById(R.id.yearStart);
		TextView endYear = (TextView)findViewById(R.id.yearEnd);
		EditText departEditor = (EditText)findViewById(R.id.positionEditor);
		
		
		YearItemClick itemClick = new YearItemClick();
		LinearLayout startItem = (LinearLayout)findViewById(R.id.startItemView);
		startItem.setOnClickListener(itemClick);
		LinearLayout endItem = (LinearLayout)findViewById(R.id.endItemView);
		endItem.setOnClickListener(itemClick);
		
		
		RightView rightView = (RightView)findViewById(R.id.rightView);
		
		if(modifyWork!=null){
			startDate = modifyWork.startDate;
			endDate = modifyWork.endDate;
			
			// Dates are shown with the "yyyy-MM-dd" pattern, both here and in the picker callback.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			
			nameEditor.setText(modifyWork.companyName);
			// A missing date leaves that label at its layout default.
			if(startDate!=null)
				startYear.setText(formatter.format(modifyWork.startDate));
			if(endDate!=null)
				endYear.setText(formatter.format(modifyWork.endDate));
			departEditor.setText(modifyWork.postion);
			rightView.setOpenValue(modifyWork.openType);
		}
		else
			rightView.setOpenValue("Open");
	}

	public View getContentView() {
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_work,getContentContainer(), false);
	}

	public void rightAction() {
		
		PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
		
		EditText nameEditor = (EditText)findViewById(R.id.nameEditor);
		EditText positionEditor = (EditText)findViewById(R.id.positionEditor);
		RightView rightView = (RightView)findViewById(R.id.rightView);
		
		// An edited entry is changed in place; a new entry is also inserted at index 0 of the
		// player's workList so it appears first.
		WorkInfo work = modifyWork;
		if(work==null){
			work = new WorkInfo();
		}
			
		work.companyName = nameEditor.getText().toString();
		work.postion = positionEditor.getText().toString();
		work.startDate = startDate;
		work.endDate = endDate;
		work.openType = rightView.getOpenValue();
		
		if(modifyWork!=null){
			PlayerInterface.getDefault_2().PlayerUpdateWork(work);
		}
		else{
			PlayerInterface.getDefault_2().PlayerAddWork(work);
			
			player.workList.add(0,work);
		}
		
		this.setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * One instance serves both date rows, and the clicked view's id tells them apart.
	 */
	private class YearItemClick implements View.OnClickListener{

		public void onClick(final View v) {

			// A new popup is created for each click and starts at the date already held for that
			// row.
			TimePopupWindow pWheelTime = new TimePopupWindow(WorkActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
			if(v.getId() == R.id.startItemView){
				pWheelTime.setTime(startDate);
			}
			else{
				pWheelTime.setTime(endDate);
			}
			
        	pWheelTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				
        		@SuppressLint("SimpleDateFormat")
				public void onTimeSelect(Date date) {
                    
                	TextView startView = (TextView)findViewById(R.id.yearStart);
                	TextView endView = (TextView)findViewById(R.id.yearEnd);
                	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
                	
                	// The clicked view v is captured as final, so the callback can tell which row
                	// opened the picker.
                	if(v.getId() == R.id.startItemView){
                		startDate = date;
                		startView.setText(formatter.format(date));
                	}
                	else{
                		endDate = date;
                		endView.setText(formatter.format(date));
                	}
                }
            });
        	
        	// The popup is anchored to the activity's root view at the bottom of the screen.
        	pWheelTime.showAtLocation(
					WorkActivity.this.findViewById(android.R.id.content).getRootView(),Gravity.BOTTOM, 0, 0);
        	
		}
	}
}
