// Stand-in for the Android-PickerView TimePopupWindow (old PopupWindow API): date/time columns
// for the Type asked for; the parts not shown keep the values of the time set.
package com.bigkoo.pickerview;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

public class TimePopupWindow extends PopupWindow {

	public enum Type {
		YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Date date);
	}

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
	private Calendar baseTime = Calendar.getInstance();
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		LinearLayout columns = PickerFrame.build(this, context, new Runnable() {
			@Override
			public void run() {
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(getTime());
				}
			}
		});
		// The columns are platform NumberPickers in this stub, not the library's own wheel views.
		yearPicker = PickerFrame.column(columns);
		monthPicker = PickerFrame.column(columns);
		dayPicker = PickerFrame.column(columns);
		hourPicker = PickerFrame.column(columns);
		minutePicker = PickerFrame.column(columns);
		PickerFrame.fill(yearPicker, labels(START_YEAR, END_YEAR, "年", false), 0);
		PickerFrame.fill(monthPicker, labels(1, 12, "月", false), 0);
		PickerFrame.fill(hourPicker, labels(0, 23, "时", true), 0);
		PickerFrame.fill(minutePicker, labels(0, 59, "分", true), 0);

		yearPicker.setVisibility(type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
		monthPicker.setVisibility(type == Type.HOURS_MINS ? View.GONE : View.VISIBLE);
		dayPicker.setVisibility(type == Type.YEAR_MONTH_DAY || type == Type.MONTH_DAY_HOUR_MIN ? View.VISIBLE : View.GONE);
		hourPicker.setVisibility(type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN ? View.VISIBLE : View.GONE);
		minutePicker.setVisibility(hourPicker.getVisibility());

		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillDays(dayPicker.getValue() + 1);
			}
		};
		yearPicker.setOnValueChangedListener(monthChange);
		monthPicker.setOnValueChangedListener(monthChange);
		setTime(null);
	}

	/** Starts the columns at date; null means now. */
	public void setTime(Date date) {
		baseTime = Calendar.getInstance();
		if (date != null) {
			baseTime.setTime(date);
		}
		int year = Math.max(START_YEAR, Math.min(END_YEAR, baseTime.get(Calendar.YEAR)));
		yearPicker.setValue(year - START_YEAR);
		monthPicker.setValue(baseTime.get(Calendar.MONTH));
		fillDays(baseTime.get(Calendar.DAY_OF_MONTH));
		hourPicker.setValue(baseTime.get(Calendar.HOUR_OF_DAY));
		minutePicker.setValue(baseTime.get(Calendar.MINUTE));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	private Date getTime() {
		Calendar cal = (Calendar) baseTime.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, START_YEAR + yearPicker.getValue());
		cal.set(Calendar.MONTH, monthPicker.getValue());
		cal.set(Calendar.DAY_OF_MONTH, dayPicker.getValue() + 1);
		cal.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
		cal.set(Calendar.MINUTE, minutePicker.getValue());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** The day column holds the days of the chosen month, e.g. 29 for February 2016. */
	private void fillDays(int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(START_YEAR + yearPicker.getValue(), monthPicker.getValue(), 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		PickerFrame.fill(dayPicker, labels(1, days, "日", false), Math.min(day, days) - 1);
	}

	private static String[] labels(int from, int to, String unit, boolean twoDigits) {
		String[] labels = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			labels[i - from] = (twoDigits && i < 10 ? "0" + i : "" + i) + unit;
		}
		return labels;
	}
}
