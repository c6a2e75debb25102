/*
 * Opens stock Android date and time pickers and returns one formatted string through a
 * ValueCallback, shaped by mode. show starts at the current date and time. It opens the time
 * picker directly only for TIME and the date picker for every other mode. onDateSet finishes at
 * once for DATE, WEEK and MONTH, and otherwise chains to the time picker. onTimeSet formats using
 * the date fields stored earlier. setMode must come before show, and setCallback before a pick
 * completes, since callback is used without a null check.
 */
package com.tencent.mtt.base.ui.dialog;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

@TargetApi(7)
public class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;

	/**
	 * Last chosen values, kept between onDateSet and onTimeSet; month is zero-based as the picker
	 * gives it.
	 */
	int year;
	int month;
	int day;
	int hour;
	int minute;

	ValueCallback<String> callback;
	DateTimeMode mode = DateTimeMode.DATETIME_LOCAL;

	public enum DateTimeMode {
		DATE, TIME, WEEK, DATETIME_UTC,DATETIME_LOCAL, MONTH
	}

	public void show(Context context) {
		if (context == null)
			return;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		datePickerDialog = new DatePickerDialog(context, this, year, month, day);


		// The final true selects 24-hour mode, matching the %02d hour formats below.
		timePickerDialog = new TimePickerDialog(context, this, hour, minute, true);

		if ((mode == DateTimeMode.DATE) || (mode == DateTimeMode.WEEK) || (mode == DateTimeMode.DATETIME_UTC)
				|| (mode == DateTimeMode.DATETIME_LOCAL) || (mode == DateTimeMode.MONTH)) {
			datePickerDialog.show();
		} else
			if (mode == DateTimeMode.TIME) {
				timePickerDialog.show();
			}
		
	}

	public void setCallback(ValueCallback<String> callback) {
		this.callback = callback;
	}

	public void setMode(DateTimeMode mode) {
		this.mode = mode;
	}

	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

		this.year = selectedYear;
		this.month = selectedMonth;
		this.day = selectedDay;

		String result = "";
		// True means the result is final and goes to the callback now; false means a time is still
		// needed.
		boolean isCancel = false;
		switch (mode) {
			case DATE:
				// The picker's month is zero-based, so month index 0 prints as 01.
				result = String.format("%04d-%02d-%02d", year, month + 1, day);
				isCancel = true;
				break;
			case WEEK:
				// The week number follows ISO 8601 rules (weeks start on Monday, week 1 holds the
				// first Thursday). The printed year is the year that owns the week.
				Calendar cal = Calendar.getInstance();
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.setMinimalDaysInFirstWeek(4);
	    	    cal.set(Calendar.YEAR, year);
	    	    cal.set(Calendar.MONTH, month);
	    	    cal.set(Calendar.DAY_OF_MONTH, day);
				int week = cal.get(Calendar.WEEK_OF_YEAR);
				int weekYear = year;
				// Corrects the year that owns the week: a late-December day in week 1 belongs to
				// the next year, and an early-January day in week 52 or 53 belongs to the previous
				// one.
				if (week == 1 && month == Calendar.DECEMBER) {
					weekYear++;
				} else if (week >= 52 && month == Calendar.JANUARY) {
					weekYear--;
				}
				result = String.format("%04d-W%02d", weekYear, week);
				isCancel = true;
				break;
			case MONTH:
				result = String.format("%04d-%02d", year, month + 1);
				isCancel = true;
				break;

			case TIME:
				isCancel = false;
				break;
				
			case DATETIME_UTC:
				isCancel = false;
				break;
				
			case DATETIME_LOCAL:
				isCancel = false;
				break;
		}

		if (isCancel) {
			callback.onReceiveValue(result);
		} else {
			timePickerDialog.show();
		}

	}

	@Override
	public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
		this.hour = selectedHour;
		this.minute = selectedMinute;
		String result = "";
		
		switch (mode) {
		case TIME:
			result = String.format("%02d:%02d", hour, minute);
			break;
		case DATETIME_UTC:
			Calendar cal = Calendar.getInstance();
			// offset from UTC in minutes, daylight saving included
		    int time = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
		    String expo = "Z";
		   
		    if (time != 0) {
		    	String sign = time >= 0 ? "+" : "-";
		    	// Minutes are split into hours and minutes: 330 gives +05:30, -300 gives -05:00,
		    	// and an offset of 0 keeps Z.
		    	expo = String.format("%s%02d:%02d", sign, Math.abs(time) / 60, Math.abs(time) % 60);
		    }
		    result = String.format("%04d-%02d-%02dT%02d:%02d%s",year, month + 1, day, hour , minute,expo);
		    break;
		case DATETIME_LOCAL:
			result = String.format("%04d-%02d-%02dT%02d:%02d",year, month + 1, day, hour , minute);
			break;
		}
		// Modes not listed in this switch leave result as the empty string.
		callback.onReceiveValue(result);

	}
}
