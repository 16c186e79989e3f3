/*
 * Caches the single title TextView of a group header row.
 */
package cm.cheer.hula.search;

import android.widget.TextView;

class ViewHolder_head {
	public TextView head_textTextView;
}
