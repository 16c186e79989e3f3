/*
 * Shows search results. onCreate sends either a "more" request or a keyword search through
 * CustomInterface. The result arrives later as a SearchListInfo event, which onEventMainThread
 * turns into a fresh SearchAdapter on the list. The search bar's editor action sends new searches
 * the same way and updates key, which the adapter uses to highlight matches. EventBus registration
 * lasts from the end of onCreate until onDestroy.
 */
package cm.cheer.hula.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.cheer.hula.R;
import cm.cheer.hula.common.SearchBarView;
import cm.cheer.hula.server.CustomInterface;
import cm.cheer.hula.server.SearchListInfo;
import cm.cheer.hula.utils.LogUtils;
import de.greenrobot.event.EventBus;

public class SearchActivity extends Activity {

	private ListView listView;
	private SearchBarView searchbar;
    private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// The extra "more" selects LgMore(). Any other value, including null when the extra is
		// absent, is passed to SearchMore as the query.
		key=getIntent().getStringExtra("key");
		if("more".equals(key)){
		LogUtils.i("走了more");
		CustomInterface.getDefault_2().LgMore();
		}else{
		LogUtils.i("走了搜索");
		CustomInterface.getDefault_2().SearchMore(key);
		}
		listView = (ListView) findViewById(R.id.search_listview);
		searchbar = (SearchBarView) findViewById(R.id.search_search);
         initSearch();
		
		 // Registered only after listView is assigned, because onEventMainThread dereferences it.
		 EventBus.getDefault().register(this);
	}
	private void initSearch() {
		EditText edt = (EditText)searchbar.findViewById(R.id.search_editor);
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
			    //隐藏软键盘
			    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
			    if(imm.isActive()){
			        imm.hideSoftInputFromWindow(v.getApplicationWindowToken() ,0);   
			    }
				// The editor action hides the keyboard first, then reads the query. An empty query
				// only shows a toast, and the action is consumed either way.
				String keyWords =edt.getText().toString();
				
				
				if (keyWords.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				} else {
				CustomInterface.getDefault_2().SearchMore(keyWords);	
				
					// Stored so that the adapter built from the next result event highlights these
					// words rather than the earlier query.
					key=keyWords;	
				}
				return true;
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(SearchListInfo searchList){
		listView.setAdapter(new SearchAdapter(SearchActivity.this,key, searchList));
	}

}
