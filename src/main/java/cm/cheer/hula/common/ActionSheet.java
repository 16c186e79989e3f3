/*
 * Items and the title are only stored until showMenu, which builds the whole view tree in code
 * each time it runs. The tree is a white rounded block of rows with the cancel row below it, in a
 * transparent window pinned to the bottom and as wide as the screen. Rows turn gray while pressed,
 * and one-pixel lines sit only between rows. The listener receives the item's own string, so
 * callers tell items apart by comparing text.
 */
package cm.cheer.hula.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu that slides up from the bottom of the screen: an optional title, one row per item and a
 * separate "取消" button. Tapping an item closes the sheet and reports the item's text to the
 * listener; cancel only closes it.
 */
public class ActionSheet extends Dialog {

	/**
	 * Called only after the sheet has been dismissed; two items with the same text report the same
	 * string and cannot be told apart.
	 */
	public interface ActionSheetClickListener {
		public void onItemClick(String itemStr);
	}

	/**
	 * Kept in insertion order, which is the order of the rows on screen.
	 */
	private ArrayList<String> itemAry = new ArrayList<String>();
	private String sheetTitle = null;
	private ActionSheetClickListener itemClickListener = null;

	public ActionSheet(Context context) {
		super(context);
		// Must be requested before any content is set, which showMenu does later; a plain Dialog
		// would otherwise show a title area above the sheet.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside the sheet closes it just as 取消 does, without calling the listener.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Appends items in order. Null entries (and a null array) are skipped.
	 */
	public void addItems(String... items) {
		if (items == null)
			return;
		for (String item : items) {
			if (item != null)
				itemAry.add(item);
		}
	}

	/**
	 * A null title leaves the title row out.
	 */
	public void setSheetTitle(String title) {
		sheetTitle = title;
	}

	/**
	 * With a null listener, tapping an item only closes the sheet.
	 */
	public void setItemClickListener(ActionSheetClickListener listener) {
		itemClickListener = listener;
	}

	public void showMenu() {
		Context context = getContext();
		int margin = HulaUtil.dip2px(context, 8);

		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setPadding(margin, margin, margin, margin);

		LinearLayout itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setBackgroundDrawable(roundRect(Color.WHITE));
		rootView.addView(itemContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// first records whether a row is already above, so lines go only between rows. A title
		// with two items gives title, line, item, line, item; two items alone give item, line,
		// item.
		boolean first = true;
		if (sheetTitle != null) {
			TextView titleView = createRow(sheetTitle, 13, Color.GRAY);
			// The title row drops the pressed-state background and gets no click listener, so it
			// sits as a label on the container's white.
			titleView.setBackgroundColor(Color.TRANSPARENT);
			itemContainer.addView(titleView);
			first = false;
		}
		for (final String item : itemAry) {
			if (!first)
				itemContainer.addView(createLine());
			first = false;

			TextView itemView = createRow(item, 17, Color.rgb(0x33, 0x33, 0x33));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is closed before the listener runs.
					dismiss();
					if (itemClickListener != null)
						itemClickListener.onItemClick(item);
				}
			});
			itemContainer.addView(itemView);
		}

		TextView cancelView = createRow("取消", 17, Color.rgb(0x33, 0x33, 0x33));
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The gap separates cancel from the item block; each has its own rounded white background.
		cancelParams.topMargin = margin;
		rootView.addView(cancelView, cancelParams);

		setContentView(rootView);

		Window window = getWindow();
		// The transparent background lets only the rounded blocks show, without the dialog's
		// default frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		// MATCH_PARENT makes the sheet span the screen width instead of the dialog window's
		// default width.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		show();
	}

	private TextView createRow(String text, int textSizeSp, int textColor) {
		Context context = getContext();
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		textView.setMinHeight(HulaUtil.dip2px(context, 50));
		int padding = HulaUtil.dip2px(context, 10);
		textView.setPadding(padding, padding, padding, padding);

		// States are matched in the order they were added, and the empty state matches every
		// state, so the pressed state must be added first.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed },
				roundRect(Color.rgb(0xE5, 0xE5, 0xE5)));
		background.addState(new int[] {}, roundRect(Color.WHITE));
		textView.setBackgroundDrawable(background);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	private View createLine() {
		// One raw pixel high, not one dp.
		View line = new View(getContext());
		line.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		line.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return line;
	}

	private GradientDrawable roundRect(int color) {
		// A new drawable is built for each view, so no two views share one drawable object.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(HulaUtil.dip2px(getContext(), 6));
		return drawable;
	}
}
