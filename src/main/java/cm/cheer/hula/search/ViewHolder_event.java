/*
 * Caches the image and two text views of an event search row.
 */
package cm.cheer.hula.search;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder_event {
	public ImageView event_head;
	public TextView event_text1;
	public TextView event_text2;
}
