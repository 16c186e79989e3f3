package cm.cheer.hula.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import cm.cheer.hula.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flattens several SectionAdapters into one list. Each section takes one header row if
 * hasSectionHead(), then its own rows.
 */
public class SectionListAdapter extends BaseAdapter {
	public Map<String, SectionAdapter> sections = new LinkedHashMap<String, SectionAdapter>();
	public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public SectionListAdapter(Context context){
		// Header rows are drawn from this adapter, indexed in section insertion order.
		headers = new ArrayAdapter<String>(context, R.layout.list_item_header,R.id.tv_header);	
	}
	
	/**
	 * 从已有的customerHeaders中构建对象
	 * @param customerHeaders 自定义的标题栏
	 */
		
	public SectionListAdapter(Context context, ArrayAdapter<String> customerHeaders){
		//构建SectionListAdapter对象
		headers = customerHeaders;
		
	}
	

	/**
	 * 增加Section
	 * @param section 标题栏内容
	 * @param adapter 数据适配器
	 */
	public void addSection(String section, SectionAdapter adapter) {
		// headers and sections are appended together so header index i matches the i-th map key. A
		// repeated name replaces the map entry but adds a second header, which breaks that match.
		headers.add(section);
		sections.put(section, adapter);
	}
	/**
	 * 移除所有的Section
	 */
	public void removeAllSection() {
		sections.clear();
		headers.clear();
	}

	/**
	 * 总条数 = 段标题个数+段内条数 
	 */
	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (SectionAdapter adapter : sections.values())
			total += (adapter.hasSectionHead() ? 1 : 0) + adapter.getCount();
		// Example: A with a head and 2 rows plus B without a head and 3 rows gives 6.
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			SectionAdapter adapter = sections.get(section);
			int size = adapter.getCount() + (adapter.hasSectionHead() ? 1 : 0);

			// check if position inside this section 
			if (position == 0 && adapter.hasSectionHead()) return section;
			// With A and B above, position 4 passes A (size 3) and becomes B.getItem(1).
			if (position < size) return adapter.getItem(position - (adapter.hasSectionHead() ? 1 : 0));

			// otherwise jump into next section
			position -= size;
		}
		// Positions past the last section give null here and -1 from getItemViewType.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			SectionAdapter adapter = sections.get(section);
			int size = adapter.getCount() + (adapter.hasSectionHead() ? 1 : 0);

			// check if position inside this section 
			
			if (position == 0 && adapter.hasSectionHead()) 
			{return headers.getView(sectionnum, convertView, parent);	
			}
			if (position < size) return adapter.getView(position - (adapter.hasSectionHead() ? 1 : 0), convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// assume that header counts as one Type_Nums
		int total = 2; // and one spare: the sections number their item types from 1
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}


	@Override
	public int getItemViewType(int position) {
		// item types start after the header type
		int type = 1;
		for (Object section : this.sections.keySet()) {
			SectionAdapter adapter = sections.get(section);
			int size = adapter.getCount() + (adapter.hasSectionHead() ? 1 : 0);

			// check if position inside this section 
			if (position == 0 && adapter.hasSectionHead()) return TYPE_SECTION_HEADER;
			if (position < size) return type + adapter.getItemViewType(position - (adapter.hasSectionHead() ? 1 : 0));

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}
	
	public boolean areAllItemsSelectable(){
		return false;
	}
	@Override
	public boolean isEnabled(int position){
		// Header rows cannot be clicked; an out-of-range position (-1) counts as enabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

}
