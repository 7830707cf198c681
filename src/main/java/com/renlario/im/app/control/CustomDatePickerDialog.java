/*
 * A dialog around a DatePicker that writes the picked date into a caller's TextView as year/MM/dd.
 * The constructor inflates the layout, seeds the date from TextdescTool.getCalendar("") and wires
 * the OK and cancel buttons. show() re-seeds both the selected date and the limit date from a
 * string and re-initialises the picker. Picker changes flow into the year, month and day fields.
 * OK checks those fields through showdate and closes the dialog only when the date is accepted;
 * otherwise it shows a toast. Months are zero-based, as in Calendar.
 */
package com.renlario.im.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.command.TextdescTool;
import com.torvalio.common.ToastUtil;

import java.util.Calendar;

public class CustomDatePickerDialog extends Dialog {

	private TextView tv;
	private Context context;
	private DatePicker datePicker;	
	private int year;
	private int month;
	private int day;
	private int limitYear;
	private int limitMonth;
	private int limitDay;
	private DatePicker.OnDateChangedListener dateChangedListener;
	/**
	 * When true, OK rejects any date earlier than the limit date; it is set on each show() call.
	 */
	private boolean notLimit;
	
	public CustomDatePickerDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context=context;
		setContentView(R.layout.dialog_editdata_birthday);
		initDate("");
		initWidget();
	}

	/**
	 * Sets the selected date and the limit date to the same parsed value, so the limit is always
	 * the date the dialog was opened with.
	 */
	private void initDate(String string_date){		
		Calendar calendar = TextdescTool.getCalendar(string_date);
		this.year =calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);	
		this.limitYear=this.year;
		this.limitMonth=this.month;
		this.limitDay=this.day;
	}
	
	private void initWidget(){
		datePicker = (DatePicker) this.findViewById(R.id.dialog_editdata_birthday);
		datePicker.requestFocus();
		Button btnBirthdayOk = (Button) this
				.findViewById(R.id.dialog_editdata_btn_birthday_ok);
		Button btnBirthdaycancle = (Button) this
				.findViewById(R.id.dialog_editdata_btn_birthday_cancel);
		View.OnClickListener listener=new btnOnClickListener(); 
		btnBirthdayOk.setOnClickListener(listener);
		btnBirthdaycancle.setOnClickListener(listener);
		// Keeps the fields in step with the picker, because the OK handler reads these fields and
		// never queries the picker itself.
		dateChangedListener=new DatePicker.OnDateChangedListener() {				
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				CustomDatePickerDialog.this.year = year;
				CustomDatePickerDialog.this.month = monthOfYear;
				CustomDatePickerDialog.this.day = dayOfMonth;								
			}
		};
		datePicker.init(this.year, this.month, this.day,dateChangedListener);					
	}
	
	public void show(TextView tv,String string_date ,boolean notLimit){
		this.tv=tv;
		this.notLimit=notLimit;
		initDate(string_date);
		// Re-initialising is needed because the constructor set up the picker with the date from
		// the empty string; the listener is passed again so changes are still tracked.
		datePicker.init(this.limitYear,this.limitMonth, this.limitDay,dateChangedListener);
		super.show();
	}
	
	/**
	 * Public check of the currently selected date, using the caller's notLimit instead of the
	 * field.
	 */
	public boolean showdate(TextView tv,boolean notLimit){
		return showdate(year, month, day, tv,notLimit);
	}
	
	/**
	 * Example: with limit 2020-03-15 (month 2), picking 2020-03-10 gives equal year and month but
	 * day 10 < 15, so it returns false when notLimit is true.
	 */
	private boolean showdate(int date_in,int per_in,int day_in,TextView tv,boolean notLimit){		
		int year=this.limitYear;
		int month=this.limitMonth;
		int day=this.limitDay;
		// when notLimit is set, dates before the initial date are rejected
		if(notLimit){
			if(date_in < year || 
					((date_in == year ) && (per_in < month))|| 
					((date_in == year ) && (per_in == month)&& (day_in < day))){
				return false;
		   }
		}
		// Adds one to the zero-based month and pads with a zero, so year 2021, month 0, day 5
		// becomes "2021/01/05".
		String string_tv = (per_in + 1) > 9 ? (per_in + 1) + "" : "0"
				+ (per_in + 1);
		String string_day=(day_in > 9) ? day_in + "" : "0"
				+ day_in;
		String sb = date_in + "/" + string_tv + "/" + string_day;
		if (tv != null)
			tv.setText(sb);
		return true;
	   }
	
	class btnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_editdata_btn_birthday_ok:
				datePicker.clearFocus();
				// On a rejected date the dialog stays open, so the user can pick again.
				if(showdate(year, month, day, tv,notLimit)){
					dismiss();
				}else{
					ToastUtil.showLongTime(context, "请选择正确的日期");
				}
				break;
			case R.id.dialog_editdata_btn_birthday_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
		
	}

}
