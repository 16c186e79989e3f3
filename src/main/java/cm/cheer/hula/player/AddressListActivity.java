/*
 * Lists the user's saved addresses, loaded asynchronously: onCreate requests them from
 * PlayerInterface, and the reply arrives in onEventMainThread(QueryResult), which refills the
 * adapter. Update and delete results arrive in onEventMainThread(ResultInfo) and start a fresh
 * load, so the adapter is only changed from a load reply. A tapped address is put in the shared
 * IntentData slot. In select mode it is then returned to the caller; otherwise the address editor
 * opens. A long press offers deletion.
 */
package cm.cheer.hula.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;
import cm.cheer.hula.common.ActionSheet;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.server.LocationInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import cm.cheer.hula.server.ResultInfo;

import java.util.ArrayList;

public class AddressListActivity extends BaseActivity {
	private boolean selectMode = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the "mode" extra set, a tap returns RESULT_OK and the caller reads the chosen
		// address from IntentData instead of opening the editor.
		selectMode = this.getIntent().getBooleanExtra("mode", false); 
		
		this.setTitle("常用地址");
		Drawable rightDrawable = this.getResources().getDrawable(R.drawable.title_new);
		this.setTitleRightButton(rightDrawable, "添加");
		
		ListView listView = (ListView)findViewById(R.id.listView);
		AddressArrayAdapter resultAdapter = new AddressArrayAdapter(this, 0);
		listView.setAdapter(resultAdapter);
		AddressItemClick itemClick = new AddressItemClick();
		listView.setOnItemClickListener(itemClick);
		AddressItemLongClick longClick = new AddressItemLongClick();
		listView.setOnItemLongClickListener(longClick);
		
		this.startLoading();
		PlayerInterface.getDefault_2().GetUsedAddress();
	}
	
	/**
	 * 添加子窗口
	 */
	@Override
	public View getContentView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.activity_address_list, getContentContainer(), false);
	}
	
	public void onEventMainThread(QueryResult result) {
		// Other query types are ignored. Both indicators are hidden here because the first load
		// and the reload after a delete both end in this reply.
		if (result.mainType.equals("GetUsedAddress")){
			this.hideWaiting();
			this.stopLoading();
			
			// The contents are replaced wholesale, so edited or deleted addresses appear as the
			// latest reply lists them.
			ArrayList<LocationInfo> ary = (ArrayList<LocationInfo>)result.resultAry;
			
			ListView listView = (ListView)findViewById(R.id.listView);
			AddressArrayAdapter resultAdapter = (AddressArrayAdapter)listView.getAdapter();
			resultAdapter.clear();
			resultAdapter.addAll(ary);
			resultAdapter.notifyDataSetChanged();
		}
	}
	
	public void onEventMainThread(ResultInfo result) {
		if (result.action.equals("PlayerUpdateLocation") || result.action.equals("DeleteUsedAddress")){
			// Nothing changes locally here; the list only changes once the new GetUsedAddress
			// reply arrives.
			PlayerInterface.getDefault_2().GetUsedAddress();
		}
	}
	  
	/**
	 * 右侧按钮
	 */
	@Override
	public void rightAction(){
		// Opens the editor without putting an address in IntentData.
		this.startActivity(new Intent(this, NewAddressActivity.class));
	}
	
	/**
	 * 地址Adapter
	 */
	private class AddressArrayAdapter extends ArrayAdapter<LocationInfo>{
		public AddressArrayAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent){
			if (view == null){
				view = getLayoutInflater().inflate(R.layout.list_item_up_down_text, parent, false);
			}
			
			LocationInfo address = (LocationInfo)getItem(position);
			
			TextView upView = (TextView)view.findViewById(R.id.upTextView);
	        upView.setText(address.province + address.city + address.address);
	    	
	        TextView downView = (TextView)view.findViewById(R.id.downTextView);
		    // Zip and user name are joined and trimmed, so an empty pair gives empty text and the
		    // line is hidden; zip "100000" with an empty name shows "100000".
		    downView.setText((address.zip + " " + address.userName).trim());
		    
		    if (downView.getText().length() == 0){
		    	downView.setVisibility(View.GONE);
		    }
		    else{
		    	// Set explicitly because a recycled row may have been hidden for an earlier item.
		    	downView.setVisibility(View.VISIBLE);
		    }
	        
			return view;
		}
	}

	private class AddressItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView)findViewById(R.id.listView);
			AddressArrayAdapter resultAdapter = (AddressArrayAdapter)listView.getAdapter();
			IntentData.getDefault().dataObject = resultAdapter.getItem(position);
			
			if (selectMode){
				AddressListActivity.this.setResult(RESULT_OK);
				AddressListActivity.this.finish();
			}
			else{
				startActivity(new Intent(AddressListActivity.this, NewAddressActivity.class));
			}
		}
   }
	
	private class AddressItemLongClick implements AdapterView.OnItemLongClickListener
	{
    	@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
    		ActionSheet actionSheet = new ActionSheet(AddressListActivity.this);
    		actionSheet.addItems("删除");
    		actionSheet.setItemClickListener(new ActionSheet.ActionSheetClickListener() {
				@Override
				public void onItemClick(String itemStr) {
					if (itemStr.equals("删除")){
						ListView listView = (ListView)findViewById(R.id.listView);
						AddressArrayAdapter resultAdapter = (AddressArrayAdapter)listView.getAdapter();
						LocationInfo location = resultAdapter.getItem(position);
						
						// The waiting indicator stays up until the reload's QueryResult hides it.
						showWaiting();
						PlayerInterface.getDefault_2().DeleteUsedAddress(location.addressId);
					}
				}
			});
    		actionSheet.showMenu();
			return true;
		}
	}
}
