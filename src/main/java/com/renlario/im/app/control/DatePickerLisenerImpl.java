/*
 * Opens a DatePickerDialog preset to the date already written in a TextView and writes the chosen
 * date back. show() parses the field's text, falling back to today, and onDateSet formats the pick
 * with the separator chosen at construction.
 */
package com.renlario.im.app.control;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker that writes the picked day (yyyy-MM-dd; type 1: yyyy/MM/dd) into a text field,
 * starting from the day the field holds, or today.
 */
public class DatePickerLisenerImpl implements DatePickerDialog.OnDateSetListener {

	private Activity activity;
	private TextView textView;
	private String separator = "-";

	public DatePickerLisenerImpl(Activity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	public DatePickerLisenerImpl(Activity activity, TextView textView, int type) {
		this(activity, textView);
		if (type == 1) {
			separator = "/";
		}
	}

	public void show() {
		Calendar c = Calendar.getInstance();
		// Splitting on either "-" or "/" reads both formats. Text without exactly three parts,
		// such as an empty field, leaves the calendar at today.
		String[] ymd = textView.getText().toString().split("[-/]");
		if (ymd.length == 3) {
			try {
				// Calendar months are zero-based, hence the -1. The day keeps at most its first
				// two characters, so a day part such as "07 10:30" is cut to "07".
				c.set(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()) - 1, Integer.parseInt(ymd[2].trim().substring(0, Math.min(2, ymd[2].trim().length()))));
			} catch (NumberFormatException e) {
				// Any unparseable part resets the start date to today.
				c = Calendar.getInstance();
			}
		}
		new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month goes back to 1-based and %02d pads it. For example, month index 2 and day 5
		// are written as "03" and "05".
		textView.setText(String.format("%04d" + separator + "%02d" + separator + "%02d", year, month + 1, day));
	}
}
