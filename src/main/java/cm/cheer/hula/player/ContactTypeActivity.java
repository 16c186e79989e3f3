/*
 * Shows the labels for one kind of contact detail and returns the tapped label to the caller. The
 * "title" extra both names the screen and picks the label set, which comes from string resources:
 * phone, email, website or instant messaging. A tap puts the row text in a "label" extra, sets
 * RESULT_OK and closes.
 */
package cm.cheer.hula.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.BaseActivity;
import cm.cheer.hula.R;

// 联系方式的具体类型的选择界面，如电话号码的联系方式分为手机、住宅、工作等
public class ContactTypeActivity extends BaseActivity {
	// 需要管理的类型
	private String typeTitle = null;
	
	/**
	 * The NewApi suppression covers the varargs ArrayAdapter.addAll, which needs API level 11.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取对应的联系方式类型
		typeTitle = getIntent().getStringExtra("title");
		// 设置名称
		setTitle(typeTitle);
		
		// 列表展示信息
		final ListView listView = (ListView)findViewById(R.id.typeListView);
		// 适配器对象
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_text, R.id.itemTextView);
		// 填充数据
		if (typeTitle.equals("电话")) {
			// The title is compared with fixed literal strings, so any other title leaves the
			// adapter empty and the screen shows no rows.
			adapter.addAll(new String[] {
					getResources().getString(R.string.ContactMobile),
		    		getResources().getString(R.string.MajorContact),
		    		getResources().getString(R.string.ContactHome),
		    		getResources().getString(R.string.ContactWork),
		    		getResources().getString(R.string.HomeFax),
		    		getResources().getString(R.string.WorkFax),
		    		getResources().getString(R.string.BookingNum),
		    		getResources().getString(R.string.OtherContact)
			});
		} else if (typeTitle.equals("电邮")) {
			adapter.addAll(new String[] {
					getResources().getString(R.string.MajorContact),
		    		getResources().getString(R.string.ContactWork),
		    		getResources().getString(R.string.ContactHome),
		    		getResources().getString(R.string.OtherContact)
			});
		} else if (typeTitle.equals("网站")) {
			adapter.addAll(new String[] {
					getResources().getString(R.string.MajorContact),
		    		getResources().getString(R.string.PersonalPage),
		    		getResources().getString(R.string.CompanyPage),
		    		getResources().getString(R.string.OtherContact)
			});
		} else if (typeTitle.equals("即时通讯工具")) {
			adapter.addAll(new String[] {
					getResources().getString(R.string.QQ),
	    		    getResources().getString(R.string.Weixin),
		    		getResources().getString(R.string.Skype),
		    		getResources().getString(R.string.MSN),
		    		getResources().getString(R.string.GoogleTalk),
		    		getResources().getString(R.string.Facebook),
		    		getResources().getString(R.string.AIM),
		    		getResources().getString(R.string.Link),
		    		getResources().getString(R.string.YahooTong),
		    		getResources().getString(R.string.Feixin),
		    		getResources().getString(R.string.Yixin),
		    		getResources().getString(R.string.Laiwang)
			});
		}
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
				// 显示被选中的项
				TextView itemTextView = (TextView)view.findViewById(R.id.itemTextView);
				
				// 直接设定返回数据并返回调用的界面
				Intent intent = new Intent();
				// The label is read from the tapped row's text view, so the caller gets the
				// displayed resource string, not an index.
				intent.putExtra("label", itemTextView.getText().toString());
				// The result is set only on a tap; leaving any other way sets none, which Android
				// reports to the caller as RESULT_CANCELED.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public View getContentView() {
		// The layout is inflated against getContentContainer without attaching it, and the view is
		// returned as the screen body.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_contact_type,getContentContainer(), false);
	}
}
