package cm.cheer.hula.common;

import android.widget.BaseAdapter;

/**
 * One section of a SectionListAdapter. A section shows a header row unless hasSectionHead() is
 * overridden to return false. Subclasses give getCount and getView; getItem and getItemId have
 * position-based defaults.
 */
public abstract class SectionAdapter extends BaseAdapter {

	public boolean hasSectionHead() {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
