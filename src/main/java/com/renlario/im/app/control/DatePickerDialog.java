/*
 * A dialog around a DatePicker that writes the picked date into a TextView as year/MM/dd, but only
 * if it lies on the allowed side of a limit date. The constructor inflates the layout, seeds the
 * date from TextdescTool.getCalendar(""), builds the widgets and then attaches the button
 * listener. show() re-seeds the selected and limit dates from a string, stores the direction type
 * and re-initialises the picker. Picker changes update the year, month and day fields. OK
 * validates them through showdate and cancels the dialog only on success; otherwise it shows a
 * short toast.
 */
package com.renlario.im.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.command.TextdescTool;

import java.util.Calendar;

public class DatePickerDialog extends Dialog {

	private TextView tv;
	private Context context;
	private DatePicker datePicker;	
	private int year;
	private int month;
	private int day;
	private int limitYear;
	private int limitMonth;
	private int limitDay;
	private Button btnBirthdayOk;
	private Button btnBirthdaycancle;
	/**
	 * Set to 0 in the constructor, so until show() passes another value only dates on or before
	 * the limit are accepted.
	 */
	private int type;
	private DatePicker.OnDateChangedListener dateChangedListener;
	
	public DatePickerDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context=context;
		setContentView(R.layout.dialog_editdata_birthday);
		type=0;
		initDate("");
		initWidget();
		// Must run after initWidget, because it uses the button fields that initWidget assigns.
		initListener();
	}

	/**
	 * Sets the selected date and the limit date to the same parsed value, so the limit is the date
	 * passed to show().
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
		btnBirthdayOk = (Button) this
				.findViewById(R.id.dialog_editdata_btn_birthday_ok);
		btnBirthdaycancle = (Button) this
				.findViewById(R.id.dialog_editdata_btn_birthday_cancel);	
		// Copies every picker change into the fields, because the OK handler reads them rather
		// than the picker.
		dateChangedListener=new DatePicker.OnDateChangedListener() {				
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				DatePickerDialog.this.year = year;
				DatePickerDialog.this.month = monthOfYear;
				DatePickerDialog.this.day = dayOfMonth;								
			}
		};
		datePicker.init(this.year, this.month, this.day,dateChangedListener);					
	}
	
	private void initListener() {
		View.OnClickListener listener=new btnOnClickListener(); 
		btnBirthdayOk.setOnClickListener(listener);
		btnBirthdaycancle.setOnClickListener(listener);
	}
	

	public void show(TextView tv,String string_date ,int type){
		this.tv=tv;
		// initDate has to run before the picker re-init below, because that call reads the fresh
		// limit fields.
		initDate(string_date);
		this.type=type;
		datePicker.init(this.limitYear,this.limitMonth, this.limitDay,dateChangedListener);
		super.show();
	}
	
	public boolean showdate(TextView tv){
		return showdate(year, month, day, tv);
	}
	
	/**
	 * The empty branches leave ret false. Example, type 0 with limit 2020-03-15: picking
	 * 2020-04-01 hits per_in > month and is rejected. Picking exactly the limit date passes for
	 * either type, because every comparison is strict.
	 */
	private boolean showdate(int date_in,int per_in,int day_in,TextView tv){
		boolean ret=false;
		int year=this.limitYear;
		int month=this.limitMonth;
		int day=this.limitDay;
		// type 1 accepts only dates on or after the initial date, otherwise only on or before it
		if(this.type==1){
			if(date_in < year ){
			}else if  (date_in == year  && per_in < month){
			}else if (date_in == year  && per_in == month && day_in < day){
			}else{
				ret=true;
			}
		}else{
			if(date_in > year ){
			}else if  (date_in == year  && per_in > month){
			}else if (date_in == year  && per_in == month && day_in > day){
			}else{
				ret=true;
			}
		}
		// Returning early leaves the TextView untouched when the date is rejected.
		if(ret==false){
			return ret;
		}
		String string_tv = (per_in + 1) > 9 ? (per_in + 1) + "" : "0"
				+ (per_in + 1);
		String string_day=(day_in > 9) ? day_in + "" : "0"
				+ day_in;
		String sb = date_in + "/" + string_tv + "/" + string_day;
		if (tv != null)
			tv.setText(sb);
		return ret;
	   }
		
	class btnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_editdata_btn_birthday_ok:
				datePicker.clearFocus();
				if(showdate(year, month, day, tv)){
					// cancel() runs any cancel listener and then dismisses, both here and for the
					// cancel button.
					cancel();
				}else{
					Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.dialog_editdata_btn_birthday_cancel:
				cancel();
				break;
			default:
				break;
			}
		}
	}

}
