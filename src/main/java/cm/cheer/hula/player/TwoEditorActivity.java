/*
 * A two-field form for the logged-in player's height and weight, or for an achievement entry
 * (match result, award or ranking) that belongs to the player or to a team. onCreate picks a mode
 * for inputType from the intent's "type" extra. If an achievement was passed in through
 * IntentData, its type overrides that extra. The mode sets the title, labels, hints, prefilled
 * text and privacy value. rightAction validates the fields, writes them into the local model
 * objects, calls the player or team server interface and returns RESULT_OK right away.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.RightView;
import cm.cheer.hula.server.PlayArchievement;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.TeamInfo;
import cm.cheer.hula.server.TeamInterface;

import java.util.HashMap;
import java.util.Map;

public class TwoEditorActivity extends BaseActivity {

	/**
	 * The mode values are 0 for height/weight, 1 for best result, 2 for awards and 3 for rankings.
	 * Both onCreate and rightAction branch on this value.
	 */
	private int inputType = 0;
	/**
	 * Read from the "team" extra, it decides whether rightAction saves through TeamInterface or
	 * PlayerInterface.
	 */
	private boolean isForTeam = false;
	private PlayArchievement modifyArchievement = null;
	/**
	 * Set only when a TeamInfo was passed in; it supplies teamId and receives new achievements in
	 * archieveAry.
	 */
	private TeamInfo editTeam = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(IntentData.getDefault().dataObject instanceof PlayArchievement){
			modifyArchievement = (PlayArchievement)IntentData.getDefault().dataObject;
		}
		else if(IntentData.getDefault().dataObject instanceof TeamInfo){
			editTeam = (TeamInfo)IntentData.getDefault().dataObject;
		}
		
		IntentData.getDefault().clear();
		
		inputType = getIntent().getIntExtra("type", 0);
		isForTeam = getIntent().getBooleanExtra("team", false);
		
		if(modifyArchievement!=null){
			// "Score" maps to 2, "Rank" maps to 3, and any other type maps to 1, so an existing
			// achievement always decides the mode.
			if(modifyArchievement.type.equals("Score")){
				inputType = 2;
			}
			else if(modifyArchievement.type.equals("Rank")){
				inputType = 3;
			}
			else{
				inputType = 1;
			}
		}
		
		PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
		
		String firstContent = "";
		String secondContent = "";
		// Only mode 0 sets this key ("height"), so in the other modes the rightMap lookup below
		// uses "".
		String field = "";
		String firsthint = null;
		String secondhint = null;
		
		TextView firstTextView = (TextView)findViewById(R.id.firstTextView);
		TextView secondTextView = (TextView)findViewById(R.id.secondTextView);
		
		if(inputType == 0){
			setTitle("身高体重");
			// The current values are shown through Double.toString; for example, 175 is shown as
			// "175.0".
			firstContent = Double.toString(player.height);
			secondContent = Double.toString(player.weight);
			field = "height";
		}
		else if(inputType == 1){
			setTitle("最好成绩");
			firstTextView.setText("运动项目");
			secondTextView.setText("最好成绩");
			firsthint = "请输入参加的比赛项目";
			secondhint = "请输入比赛成绩";
		}
		else if(inputType == 2){
			setTitle("赛事奖项");
			firstTextView.setText("赛事名称");
			secondTextView.setText("奖项");
			firsthint = "请输入参加的赛事名称";
			secondhint = "请输入获得的奖项";
		}
		else if(inputType == 3){
			setTitle("榜单排名");
			firstTextView.setText("榜单名称");
			secondTextView.setText("排名");
			firsthint = "请输入榜单名称";
			secondhint = "请输入在榜单中的排名";
		}
		
		setTitleRightButton(null,"保存");
		
		// The first editor shows name, or scoreInfo if name is empty. The second shows rank, where
		// the second field is saved.
		if(modifyArchievement!=null){
			firstContent = modifyArchievement.name;
			if(firstContent==null || firstContent.length()==0){
				firstContent = modifyArchievement.scoreInfo;
			}
			secondContent = modifyArchievement.rank;
		}
		
		EditText heightEditor = (EditText)findViewById(R.id.firstEditor);
		heightEditor.setText(firstContent);
		if(firsthint!=null){
			heightEditor.setHint(firsthint);
		}
		
		EditText weightEditor = (EditText)findViewById(R.id.secondEditor);
		weightEditor.setText(secondContent);
		if(secondhint!=null){
			weightEditor.setHint(secondhint);
		}
		
		if(inputType == 0){
			heightEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
			weightEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// Moves the cursor to the end of the prefilled text.
		heightEditor.setSelection(heightEditor.getText().length());
		weightEditor.setSelection(weightEditor.getText().length());
		
		RightView rightView = (RightView)findViewById(R.id.rightView);
		
		// Privacy is chosen in this order: the achievement's own openType, then the player's saved
		// value for field, then "Open".
		if(modifyArchievement!=null){
			rightView.setOpenValue(modifyArchievement.openType);
		}
		else if(player!=null && player.rightMap.containsKey(field)){
			rightView.setOpenValue(player.rightMap.get(field));
		}
		else
			rightView.setOpenValue("Open");
	}

	public View getContentView() {
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_two_editor,getContentContainer(), false);
	}

	public void rightAction() {
		RightView rightView = (RightView)findViewById(R.id.rightView);
		PlayerInfo player = PlayerInterface.getDefault_2().loginPlayer;
		
		EditText heightEditor = (EditText)findViewById(R.id.firstEditor);
		EditText weightEditor = (EditText)findViewById(R.id.secondEditor);
		
		Map<String,String> dataMap = new HashMap<String,String>();
		
		if(inputType == 0){
			if(heightEditor.getText().toString().length()==0 || weightEditor.getText().toString().length()==0){
				Toast.makeText(this, "请填写完整的信息内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// A single privacy value is stored under both keys locally and is also passed to
			// PlayerUpdate.
			player.rightMap.put("weight", rightView.getOpenValue());
			player.rightMap.put("height", rightView.getOpenValue());
			
			// Text that does not parse as a number makes Double.valueOf throw
			// NumberFormatException here.
			player.height = Double.valueOf(heightEditor.getText().toString());
			
			dataMap.put("height", heightEditor.getText().toString());
			dataMap.put("weight", weightEditor.getText().toString());
			
			player.weight = Double.valueOf(weightEditor.getText().toString());
			PlayerInterface.getDefault_2().PlayerUpdate(rightView.getOpenValue(), dataMap);
		}
		else{
			
			if(heightEditor.getText().toString().length()==0 && weightEditor.getText().toString().length()==0){
				Toast.makeText(this, "请填写完整的信息内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			// When editing, the object that was passed in is modified in place, so lists that
			// already hold it see the change without re-adding it.
			PlayArchievement archievement = modifyArchievement;
			
			if(archievement==null){
				archievement = new PlayArchievement();
			}
			
			// Mode 1 stores the first field in name with type "Match". Modes 2 and 3 store it in
			// scoreInfo with type "Score" or "Rank". The second field always goes to rank.
			if(inputType == 1){
				archievement.name = heightEditor.getText().toString();
				archievement.type = "Match";
			}
			else{
				archievement.scoreInfo = heightEditor.getText().toString();
				
				if(inputType == 2)
					archievement.type = "Score";
				else
					archievement.type = "Rank";
			}
			archievement.rank = weightEditor.getText().toString();
			
			archievement.openType = rightView.getOpenValue();
			
			// An edit goes to UpdateTeamArchieve. A new team entry gets editTeam's teamId and is
			// appended to archieveAry, while a new player entry is inserted at index 0 of
			// archievementList.
			if(isForTeam){
				if(modifyArchievement!=null){
					TeamInterface.getDefault_2().UpdateTeamArchieve(modifyArchievement);
				}
				else{
					archievement.teamId = editTeam.teamId;
					TeamInterface.getDefault_2().AddTeamArchieve(archievement);
					editTeam.archieveAry.add(archievement);
				}
			}
			else{
				if(modifyArchievement!=null){
					PlayerInterface.getDefault_2().PlayerUpdateArchievement(archievement);
				}
				else{
					PlayerInterface.getDefault_2().PlayerAddArchievement(archievement);
					player.archievementList.add(0,archievement);
				}
			}
		}
		
		// The result is set without waiting for the server call to finish.
		this.setResult(RESULT_OK);
		finish();
	}
	
}
