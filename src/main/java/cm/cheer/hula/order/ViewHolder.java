package cm.cheer.hula.order;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for one list row's views; every field starts null.
 */
class ViewHolder {

	public ImageView animal;// 动物图片
	public TextView en_word; // 英文单词
	public TextView cn_word; // 中文单词
	public ImageView speaker;
}
