/*
 * Bundles two image views and two text views into one object.
 */
package cm.cheer.hula.order;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	public ImageView headView;
	public TextView titleView;
	public TextView textView;
	public ImageView pictureView;
}
