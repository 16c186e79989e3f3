// Stand-in for the Android-PickerView OptionsPopupWindow (old PopupWindow API): one to three
// linked option columns; column 1 refreshes columns 2 and 3 when linkage is on.
package com.bigkoo.pickerview;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

public class OptionsPopupWindow extends PopupWindow {

	public interface OnOptionsSelectListener {
		public void onOptionsSelect(int options1, int option2, int options3);
	}

	private NumberPicker picker1, picker2, picker3;
	private ArrayList<String> items1;
	private ArrayList<ArrayList<String>> items2;
	private ArrayList<ArrayList<ArrayList<String>>> items3;
	private boolean linkage;
	private OnOptionsSelectListener selectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout columns = PickerFrame.build(this, context, new Runnable() {
			@Override
			public void run() {
				if (selectListener != null) {
					selectListener.onOptionsSelect(picker1.getValue(), picker2.getValue(), picker3.getValue());
				}
			}
		});
		// The columns are platform NumberPickers in this stub, while the library draws its own
		// wheel views.
		picker1 = PickerFrame.column(columns);
		picker2 = PickerFrame.column(columns);
		picker3 = PickerFrame.column(columns);
		picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					refresh(picker2.getValue(), picker3.getValue());
				}
			}
		});
		picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					refresh(newVal, picker3.getValue());
				}
			}
		});
	}

	public void setPicker(ArrayList<String> options1Items) {
		setPicker(options1Items, null, null, false);
	}

	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
		setPicker(options1Items, options2Items, null, linkage);
	}

	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items,
			ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
		this.items1 = options1Items;
		this.items2 = options2Items;
		this.items3 = options3Items;
		this.linkage = linkage;
		picker2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
		picker3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
		PickerFrame.fill(picker1, items1.toArray(new String[0]), 0);
		refresh(0, 0);
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0, 0);
	}

	public void setSelectOptions(int option1, int option2) {
		setSelectOptions(option1, option2, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		picker1.setValue(Math.max(0, Math.min(option1, picker1.getMaxValue())));
		refresh(option2, option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.selectListener = optionsSelectListener;
	}

	/** Fills columns 2 and 3 for the current choice of column 1 (or their first lists without linkage). */
	private void refresh(int option2, int option3) {
		int index1 = linkage ? picker1.getValue() : 0;
		if (items2 != null) {
			PickerFrame.fill(picker2, listAt(items2, index1).toArray(new String[0]), option2);
		}
		if (items3 != null) {
			int index2 = linkage ? picker2.getValue() : 0;
			PickerFrame.fill(picker3, listAt(listAt(items3, index1), index2).toArray(new String[0]), option3);
		}
	}

	private static <T> ArrayList<T> listAt(ArrayList<? extends ArrayList<T>> lists, int index) {
		return index < lists.size() ? lists.get(index) : new ArrayList<T>();
	}
}
