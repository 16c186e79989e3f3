/*
 * Caches the avatar, verified badge and two text views of a player-style row.
 */
package cm.cheer.hula.search;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder_play {
	public ImageView play_head;
	public ImageView play_v;
	public TextView play_text1;
	public TextView play_text2;
}
