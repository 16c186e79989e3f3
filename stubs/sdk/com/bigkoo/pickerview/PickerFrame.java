// Stand-in for the Android-PickerView popups (old PopupWindow API): the frame shared by the
// option and time pickers, a bar with "取消" and "确定" above a row of NumberPicker columns.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds picker popups: build wires 取消 to dismiss and 确定 to run confirm then dismiss, returning
 * the empty column row; column adds an equal-width, non-wrapping NumberPicker; fill clears the
 * displayed values before resetting the range, shows an empty list as one blank disabled entry and
 * clamps the index (7 with three labels selects 2).
 */
class PickerFrame {

	/** Puts the bar and the column row into the popup; confirm runs before the popup closes. */
	static LinearLayout build(final PopupWindow popup, Context context, final Runnable confirm) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0xfff0f0f0);
		TextView cancelView = barButton(context, "取消");
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		TextView okView = barButton(context, "确定");
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm.run();
				popup.dismiss();
			}
		});
		bar.addView(cancelView);
		bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
		bar.addView(okView);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		popup.setContentView(root);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		return columns;
	}

	static NumberPicker column(LinearLayout columns) {
		NumberPicker picker = new NumberPicker(columns.getContext());
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Shows the labels in the column and selects index (kept within the list). */
	static void fill(NumberPicker picker, String[] labels, int index) {
		boolean empty = labels.length == 0;
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(empty ? 0 : labels.length - 1);
		picker.setDisplayedValues(empty ? new String[] { "" } : labels);
		picker.setEnabled(!empty);
		picker.setValue(Math.max(0, Math.min(index, picker.getMaxValue())));
	}

	private static TextView barButton(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(17);
		view.setTextColor(0xff2a8be0);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad * 2, pad, pad * 2, pad);
		view.setClickable(true);
		return view;
	}
}
