/*
 * Shows a time picker inside a MessageDialog and reports the chosen hour and minute through
 * OnTimeSetListener when the positive button is pressed. The constructor only stores the initial
 * time and the 24-hour flag. show inflates a fresh layout, sets up the TimePicker, recolors its
 * number fields and opens the dialog, and the positive listener then reads the picker back.
 * mTimePicker stays null until show has run, so updateTime must only be called after it.
 */
package com.zenderen.gadgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import zui.app.MessageDialog;

public class ZenderenTimePickerDialog {
	private final OnTimeSetListener mCallback;
	Context mContext = null;
	int mInitialHourOfDay;
	int mInitialMinute;
	boolean mIs24HourView;
	private static final String IS_24_HOUR = "is24hour";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private TimePicker mTimePicker;
	View mContentView = null;

	public ZenderenTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hour, int minute, boolean is24HourView) {
		mContext = context;
		mCallback = callBack;
		mInitialHourOfDay = hour;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;
		mTimePicker = null;
	}

	public void show() {
     
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new view and builds a new dialog, replacing mTimePicker, so
		// updateTime then acts on the latest one.
		mContentView = inflater.inflate(R.layout.zenderen_time_picker_dialog,
				null);

		mTimePicker = (TimePicker) mContentView.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setCurrentHour(mInitialHourOfDay);
		mTimePicker.setCurrentMinute(mInitialMinute);
		mTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minuteOfHour) {
					}
				});
		// Recoloring runs after inflation, searching the picker's own children for NumberPicker
		// fields.
		setNumberPickerTextColor(mTimePicker);
		// Cancel has no listener, so the callback is never invoked for it.
		new MessageDialog.Builder(mContext)
		.setTitle(R.string.zenderen_time_picker_title)
		.setView(mContentView)
		.setPositiveButton(R.string.zenderen_ok, mPositiveClickListener)
		.setNegativeButton(R.string.zenderen_cancel, null)
		.show();
	}

	private final DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mCallback != null) {
				// Focus is cleared first, so a value still being typed into a field is taken in
				// before the hour and minute are read.
				mTimePicker.clearFocus();
				mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
						mTimePicker.getCurrentMinute());
			}
		}
	};

	public void updateTime(int hourOfDay, int minutOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minutOfHour);
	}

	public interface OnTimeSetListener {

		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	/**
	 * Searches depth-first, descending only into LinearLayout children. The first nested
	 * LinearLayout that yields any pickers returns its list at once, dropping pickers met earlier
	 * at this level. For example, a layout holding a LinearLayout with hour and minute pickers
	 * returns those two. A null group gives an empty list.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * 遍历控件并更改滚动控件的颜色
	 */
	private void setNumberPickerTextColor(ViewGroup viewGroup) {
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if (null != npList) {
			for (NumberPicker tempNumberPicker : npList) {
				// Only EditText views that are direct children of each picker are recolored.
				for (int i = 0; i < tempNumberPicker.getChildCount(); i++) {
					View child = tempNumberPicker.getChildAt(i);
					if (child instanceof EditText) {
						((EditText) child).setTextColor(mContext
								.getResources().getColor(R.color.black));
					}
				}
			}
		}
	}

}
