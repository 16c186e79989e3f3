/*
 * Single-choice list view. It inflates a list with three labelled options, shows a check mark
 * beside the option whose code equals openValue, and sets openValue when an option is tapped. The
 * codes are "Open", "Ply" and "Owner". The label-to-code mapping is written twice, in getView and
 * in the click listener, so both must agree.
 */
package cm.cheer.hula.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.cheer.hula.R;

public class RightView extends LinearLayout {

	/**
	 * Defaults to "Open", so the first option is marked until another value is set or tapped.
	 */
	private String openValue = "Open";
	
	public RightView(Context context) {
		super(context);
		initUI(context);
	}
	public RightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}
	
	//将xml内容装载进这个view中
	private void initUI(Context context) {
		LayoutInflater.from(context).inflate(R.layout.right_view, this);
		
		ListView listView = (ListView)findViewById(R.id.rightList);
		// Resource id 0 is passed because getView inflates its own row layout rather than using
		// ArrayAdapter's default view.
		RightAdapter adapter = new RightAdapter(context, 0);
		adapter.add("完全公开");
		adapter.add("玩伴");
		adapter.add("仅限自己");
		listView.setAdapter(adapter);
		
		ListItemClick click = new ListItemClick();
		listView.setOnItemClickListener(click);
	}
	
	public void setOpenValue(String value) {
		// Null or empty input falls back to "Open". Any other string is stored as is, and an
		// unmatched code marks no row.
		if (value == null || value.length() == 0)
			value = "Open";
		openValue = value;
	}
	public String getOpenValue() {
		return openValue;
	}
	
	private class RightAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;
		public RightAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String itemStr = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_imgtxt, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.lt_text);
			textView.setText(itemStr);
			RoundImageView imageView = (RoundImageView)convertView.findViewById(R.id.lt_img);
			// Recycled rows may still show a check mark from an earlier item, so the mark is
			// hidden first and shown again only for the matching option.
			imageView.setVisibility(View.GONE);
			ImageView selectView = (ImageView)convertView.findViewById(R.id.lt_select);
			selectView.setVisibility(View.GONE);
			
			if (itemStr.equals("完全公开")) {
				textView.setCompoundDrawablesWithIntrinsicBounds(RightView.this.getResources().getDrawable(R.drawable.right_all), null, null, null);
				if (openValue.equals("Open")) {
					selectView.setVisibility(View.VISIBLE);
				}
			} else if (itemStr.equals("玩伴")) {
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_friend, 0, 0, 0);
				if (openValue.equals("Ply")) {
					selectView.setVisibility(View.VISIBLE);
				}
			} else if (itemStr.equals("仅限自己")) {
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_self, 0, 0, 0);
				if (openValue.equals("Owner")) {
					selectView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
	}
	
	private class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The code is chosen from the tapped row's displayed text, so it depends on the exact
			// labels added in initUI.
			TextView textView = (TextView)view.findViewById(R.id.lt_text);
			String text = textView.getText().toString();
			if (text.equals("完全公开")) {
				openValue = "Open";
			} else if (text.equals("玩伴")) {
				openValue = "Ply";
			} else if (text.equals("仅限自己")) {
				openValue = "Owner";
			}
			
			ListView listView = (ListView)findViewById(R.id.rightList);
			RightAdapter listAdapter = (RightAdapter)listView.getAdapter();
			// Redraws every row so the check mark moves to the newly chosen option.
			listAdapter.notifyDataSetChanged();
			
		}
	}
}
