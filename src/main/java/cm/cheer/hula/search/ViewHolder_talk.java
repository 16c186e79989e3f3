/*
 * Caches the image and two text views of a topic row.
 */
package cm.cheer.hula.search;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder_talk {
	public ImageView talk_head;
	public TextView talk_text1;
	public TextView talk_text2;
}
