/*
 * Screen for picking one or more friends. It preloads players handed over through the shared
 * IntentData holder, and the right title button returns the selection through the same holder.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.PlayerInfo;

import java.util.ArrayList;

public class SelectPlayerActivity  extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setTitleLeftButton(null, "取消");
		setTitleRightButton(null, "完成");
		// The handed-over list is cleared after use so that a later screen does not read it again.
		// The disable extra, false by default, is given to the view before the players are added.
		if (IntentData.getDefault().dataObject != null) {
			SelectPlayerView selectView = (SelectPlayerView) findViewById(R.id.selectView);
			selectView.disablePreSelectAry(getIntent().getBooleanExtra("disable", false));
			selectView.addPreSelectPlayers((ArrayList<PlayerInfo>)IntentData.getDefault().dataObject);
			IntentData.getDefault().dataObject = null;
		}
	}
	
	@Override
	public View getContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_select_player, getContentContainer(), false);
	}
	
	@Override
	public void rightAction() {
		
		SelectPlayerView selectView = (SelectPlayerView) findViewById(R.id.selectView);
		ArrayList<PlayerInfo> selectAry =  selectView.getSelectPlayers();
		// A missing or empty selection keeps the screen open with a toast. Otherwise the list goes
		// into the holder, and the result intent only flags it with player set to true.
		if(selectAry == null || selectAry.size() == 0){
			Toast.makeText(this, "请至少选择一位玩家", Toast.LENGTH_SHORT).show();
		}else{
			IntentData.getDefault().dataObject = selectAry;
			Intent intent = new Intent();
			intent.putExtra("player", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
