/*
 * A popup window type that adds nothing to PopupWindow.
 */
package cm.cheer.hula.common;

import android.widget.PopupWindow;

public class TitlePopMenu extends PopupWindow {
}
