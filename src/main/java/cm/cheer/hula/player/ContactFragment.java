/*
 * Reads the phone's contacts and shows which of them match players on the server. onViewCreated
 * registers with EventBus, starts the loading view and begins an asynchronous query of phone rows.
 * onQueryComplete keeps one row per contact and hands the list to queryPhonebookFriends, which
 * sends all numbers in one query tagged "phonebook". The tagged reply fills the player list and
 * stops the loading view. Tapping add on a player needs a logged-in user and opens
 * SendRequestActivity.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.cheer.hula.R;
import cm.cheer.hula.common.HulaUtil;
import cm.cheer.hula.common.IntentData;
import cm.cheer.hula.common.LoadingView;
import cm.cheer.hula.server.PlayerInfo;
import cm.cheer.hula.server.PlayerInterface;
import cm.cheer.hula.server.QueryResult;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 通讯录Fragment的实现，用来展示通讯录信息，以及选择添加对应的玩家
public class ContactFragment extends Fragment implements PlayerListView.PLayerListActionListener {
	// 从通讯录中获取的好友
	private List<ContactBean> phonebookList = null;
	// 显示通讯录中好友的list对象
	private PlayerListView listView = null;
	// Loading界面
	private LoadingView loadingView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 从指定的XML中加载对应的界面，用来检索通讯录好友
        View view = inflater.inflate(R.layout.fragment_contact_player, container, false);
        return view;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// Registration here is paired with unregister in onDestroy, so onEventMainThread receives
    	// query results while the fragment exists.
    	EventBus.getDefault().register(this);
    	
    	// 初始化Loading界面
    	loadingView = (LoadingView)view.findViewById(R.id.loadingView);
    	loadingView.startLoading();
    	
    	// 初始化展示通讯录好友信息的list
        listView = (PlayerListView)view.findViewById(R.id.contactListView);
        // The list reports add taps back through playerActionSelect.
        listView.listListener = this;
        
        // 读取手机中获取的通讯录信息
        readPhonebook();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
    // 读取手机通讯录中信息
    private void readPhonebook() {    
    	// 获取手机联系人
    	Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; 
    	
        // This column order fixes the cursor indices read in onQueryComplete: 1 name, 2 number, 3
        // sort key, 4 contact id, 5 photo id, 6 lookup key.
        String[] PHONES_PROJECTION = new String[] {  
                    Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,  
                    Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,Phone.PHOTO_ID,Phone.LOOKUP_KEY   
                    };  

        PhonebookAsyncQueryHandler asyncQuery = new PhonebookAsyncQueryHandler(  
        		getActivity().getContentResolver());  

        // Token and cookie are unused; rows come back ordered by sort key in the device locale,
        // and that order carries into phonebookList.
        asyncQuery.startQuery(0, null, URI, PHONES_PROJECTION, null, null,  
                "sort_key COLLATE LOCALIZED asc");  
    }
    
    // 利用Android的query handler模式，异步获取通讯录中的数据信息
    @SuppressLint("HandlerLeak")
	private class PhonebookAsyncQueryHandler extends AsyncQueryHandler {

        public PhonebookAsyncQueryHandler(ContentResolver cr) {  
            super(cr);  
        }

        @SuppressLint("UseSparseArrays")
		@Override  
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // For a null or empty cursor no server query is sent, and the loading view is
            // stopped.
            if (cursor != null && cursor.getCount() > 0) {
            	// 用来记录已经过滤的联系人ID
            	Map<Integer, ContactBean> contactIdMap = new HashMap<Integer, ContactBean>(); 
            	// 保存最终通讯录检索的结果
            	phonebookList = new ArrayList<ContactBean>();  
                cursor.moveToFirst();  
                
                for (int i = 0; i < cursor.getCount(); i++) {  
                    cursor.moveToPosition(i);  
                    String name = cursor.getString(1);  
                    String number = cursor.getString(2);  
                    String sortKey = cursor.getString(3);  
                    int contactId = cursor.getInt(4);  
                    Long photoId =  cursor.getLong(5);           
                    String lookUpKey = cursor.getString(6);            
                    
                    // A contact with several numbers yields several rows with the same contact id,
                    // and only the first row seen is kept. Example: rows (7, a) and (7, b) keep
                    // only number a.
                    if (!contactIdMap.containsKey(contactId)) {
                    	// 记录联系人有效信息
                    	ContactBean contact = new ContactBean();
                    	
                    	contact.displayName = name;
                    	contact.phoneNum = number;
                    	contact.sortKey = sortKey;
                    	contact.photoId = photoId;
                    	contact.lookUpKey = lookUpKey;
                    	
                    	phonebookList.add(contact);
                    	    		
                    	// 增加联系人信息的记录
                    	contactIdMap.put(contactId, contact);
                    }
                }  
                
                // 发送对应的电话号码，同步对应号码在Hula服务器上对应的好友信息
                queryPhonebookFriends();                         
            } else {
            	loadingView.stopLoading();
            }  
            // The cursor is closed after the base handler runs, whether or not rows were read.
            super.onQueryComplete(token, cookie, cursor);  
            if (cursor != null) {
            	cursor.close();
            }
        }  
    } 
    
    // 拼接通讯录中号码，用来同步获取Hula的好友信息
    private void queryPhonebookFriends() {
    	// It is called only after at least one row was stored, so get(0) has an entry. The first
    	// number is taken as it is, and later null or empty numbers are skipped. Example: numbers
    	// "a", "" and "b" give "a,b".
    	if (phonebookList != null) {
    		// 遍历phoneList，拼接所有的号码
    		ContactBean firstContact = phonebookList.get(0);
    		String numbStr = firstContact.phoneNum;
    		for (int index = 1; index < phonebookList.size(); index++) {
    			ContactBean thisContact = phonebookList.get(index);
    			
    			if ((thisContact.phoneNum != null) && (thisContact.phoneNum.length() > 0)) {
    				numbStr = numbStr + "," + thisContact.phoneNum;
    			}
    		}
    		
    		// The whole comma-separated string goes under the AddressBook key, and the "phonebook"
    		// tag comes back as identify so this fragment can pick out its own reply.
    		JSONObject queryJson = new JSONObject();
    		try {
				queryJson.put("AddressBook", numbStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		// 添加参数信息，用来区分哪个界面的查询
    		PlayerInterface.getDefault_2().QueryPlayerList(queryJson, "phonebook");
    	}
    }
    
    // 从服务器返回的通讯录好友信息
    public void onEventMainThread(QueryResult qResult) {
    	// Both checks are needed because queryPlayer replies for other screens can arrive on the
    	// same bus; only the one tagged phonebook is shown here.
    	if (qResult.mainType.equals("queryPlayer")
    			&& qResult.identify.equals("phonebook")) {
    		// Loading界面结束
    		loadingView.stopLoading();
    		
    		ArrayList<PlayerInfo> playerList = (ArrayList<PlayerInfo>)qResult.resultAry;
    		// 填充数据信息
    		listView.addPlayers(null, playerList);
    		// 更新界面
    		listView.reloadList();
    	}  	
    }
	
	@Override
	public void playerActionSelect(PlayerInfo player, PlayerListView.ListActionType actionType) {
    	// Any action needs a logged-in player; otherwise the login dialog is shown and nothing
    	// else happens.
    	if (PlayerInterface.getDefault_2().loginPlayer == null) {
    		// 弹出对话框提示用户需要登录才可以进行加好友的操作
    		HulaUtil.showLoginDialog(ContactFragment.this.getActivity());
    		
    		return;
    	}
    	
    	// 加好友的处理
    	if (actionType == PlayerListView.ListActionType.ACTION_ADD) {
        	// 跳转到发送对应的邀请界面
    		IntentData.getDefault().dataObject = player;
    		// The chosen player was placed in the shared IntentData slot just before, as the
    		// hand-off to SendRequestActivity.
    		startActivity(new Intent(getActivity(), SendRequestActivity.class));
    	}
	}
}
