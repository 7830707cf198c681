/*
 * A dialog with OK and cancel buttons that writes a chosen date into a caller's TextView using a
 * SimpleDateFormat pattern, plus static helpers that convert between strings, Calendar and Date
 * with such patterns. The constructor seeds year, month and day by parsing the TextView's current
 * text, then wires both buttons to one listener. OK checks the date against the cached current day
 * according to type, and only if the date is accepted does it format it back into the TextView.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogEx extends Dialog {
	/*
	 * Type === 0 --->现在日期月份之前的可以选择 Type === 1 --->现在日期月份之后的可以选择
	 */
	private int type;
	private Button btnBirthdayOk;
	private Button btnBirthdaycancle;
	private int year, month, day;
	private Context context;
	public TextView txtShowDate;
	private String format;
	/**
	 * Captured once when the class is loaded and never refreshed, so "today" in showdate is the
	 * date at class load.
	 */
	private static Calendar sCalendar = Calendar.getInstance();

	/**
	 * The constructor is private, so only this class can create instances. Cancelling by outside
	 * touch or the back key is disabled, so the dialog closes only through its buttons.
	 */
	private DatePickerDialogEx(Context context, TextView txtShowDate,
			String format, int type) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.dialog_date);
		this.txtShowDate = txtShowDate;
		this.type = type;
		this.format = format;
		// Empty or unparsable text leaves the calendar at the current time, so the fields then
		// start at today.
		Calendar calendar = StringToCalendar(txtShowDate.getText().toString(),
				format);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		initWidget();
		initListener();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private void initWidget() {
		btnBirthdayOk = (Button) findViewById(R.id.dialog_editdata_btn_birthday_ok);
		btnBirthdaycancle = (Button) findViewById(R.id.dialog_editdata_btn_birthday_cancel);
	}

	private void initListener() {
		btnOnClickListener btnOnClickListener = new btnOnClickListener();
		btnBirthdayOk.setOnClickListener(btnOnClickListener);
		btnBirthdaycancle.setOnClickListener(btnOnClickListener);
	}

	class btnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_editdata_btn_birthday_ok:
				// The dialog closes only when showdate accepts the date; otherwise it stays open
				// and shows a toast.
				if (showdate(year, month, day)) {
					cancel();
				}else{
					Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case R.id.dialog_editdata_btn_birthday_cancel:
				cancel();
				break;
			}

		}
	}

	/**
	 * Compares the year, then the month, then the day with the cached today, using zero-based
	 * months as Calendar does. Type 1 rejects days before today, type 0 rejects days after today,
	 * and any other type accepts everything. For example, with today in month 5, type 0 rejects
	 * month 6 of the same year.
	 */
	private boolean showdate(int year, int monthOfYear, int dayOfMonth) {

		int nowYear = sCalendar.get(Calendar.YEAR);
		int nowMonth = sCalendar.get(Calendar.MONTH);
		int nowDay = sCalendar.get(Calendar.DAY_OF_MONTH);
		if (type == 1) {
			if (year < nowYear) {
				return false;
			} else if (year == nowYear && monthOfYear < nowMonth) {
				return false;
			} else if (year == nowYear && monthOfYear == nowMonth
					&& dayOfMonth < nowDay) {
				return false;
			}
		} else if (type == 0) {
			if (year > nowYear) {
				return false;
			} else if (year == nowYear && monthOfYear > nowMonth) {
				return false;
			} else if (year == nowYear && monthOfYear == nowMonth
					&& dayOfMonth > nowDay) {
				return false;
			}
		}
		// The legacy Date constructor counts years from 1900, hence the subtraction. The result is
		// formatted with the stored pattern.
		Date date = new Date((year - 1900), monthOfYear, dayOfMonth);
		SimpleDateFormat sf = new SimpleDateFormat(format);
		String dt = sf.format(date);
		txtShowDate.setText(dt);
		return true;
	}

	/**
	 * 将字符串转为时间
	 */
	public static Calendar StringToCalendar(String time, String format) {
		// Parse errors are printed and swallowed, so bad input returns the current time, just as
		// empty input does.
		Calendar calendar = Calendar.getInstance();
		if (TextUtils.isEmpty(time)) {
			return calendar;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			calendar.setTime(sdf.parse(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 将字符串转为时间
	 * 
	 */
	public static Date StringToDate(String time, String format) {
		// Inherits StringToCalendar's fallback, so empty or bad input yields the current time.
		return StringToCalendar(time, format).getTime();
	}

	/**
	 * 时间Calendar 格式化为字符串<br>
	 * format: 年-yyyy(2013)<br>
	 * 月-M(6)/MM(06)/MMM(June)<br>
	 * 日-d(9)/dd(09)<br>
	 * 周-E(Sun)<br>
	 * 时-h(9-12)/H(0-23)/K(0-11)/k(1-24)<br>
	 * 分-m(如：59)<br>
	 * 秒-s(如：59)<br>
	 * @param calendar 时间
	 * @return String
	 */
	public static String CalendarToString(Calendar calendar, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(calendar.getTime());
	}

	/**
	 * 时间Date 格式化为字符串<br>
	 * format: 年-yyyy(2013)<br>
	 * 月-M(6)/MM(06)/MMM(June)<br>
	 * 日-d(9)/dd(09)<br>
	 * 周-E(Sun)<br>
	 * 时-h(9-12)/H(0-23)/K(0-11)/k(1-24)<br>
	 * 分-m(如：59)<br>
	 * 秒-s(如：59)<br>
	 * @param date 时间
	 * @return String
	 */
	public static String DateToString(Date date, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(date);
	}
}
