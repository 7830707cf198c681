/*
 * Offers preset date ranges for browsing growth photos: today, last three days, this week and this
 * month each open GrowthPhotoDetails with start and end extras, while the custom entry only shows
 * a toast. One IndividualCenterOnClick instance handles all five entries by switching on the
 * clicked view's id. Each preset asks the shared NSDateGet object d for an n-day interval and
 * reads its start and end dates right after.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.control.NSDateGet;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthPhotoActivity extends BaseActivity {

	/**
	 * 今天
	 */
	@ViewInject(id = R.id.attendance_msg_item_today)
	private View viewAttendanceMsgToday;
	/**
	 * 近三天
	 */
	@ViewInject(id = R.id.attendance_msg_item_three_days)
	private View viewAttendanceMsgThree;
	/**
	 * 本周
	 */
	@ViewInject(id = R.id.attendance_msg_item_week)
	private View viewAttendanceMsgWeek;
	/**
	 * 本月
	 */
	@ViewInject(id = R.id.attendance_msg_item_month)
	private View viewAttendanceMsgMonth;
	/**
	 * 自定义
	 */
	@ViewInject(id = R.id.attendance_msg_item_custom)
	private View viewAttendanceMsgCustom;
	/**
	 * 点击事件
	 */
	private View.OnClickListener individualAction;
	
	@ViewInject(id = R.id.begin_time_lay)
	private View beginTime;
	@ViewInject(id = R.id.end_time_lay)
	private View endTime;
	
	/**
	 * Obtained once in onCreate via getInstance, before baseInit wires the clicks that use it.
	 */
	private NSDateGet d; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_msg);
		d = NSDateGet.getInstance();
		baseInit();
		setTitleImg(R.drawable.city);
	}

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.growth_record_growth_photo_tag));
		setBtnBack();
		
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// addLisener runs after super.baseInit(), which onCreate calls after setContentView,
		// because it dereferences the five injected entry views.
		addLisener();
	}

	private void addLisener(){
		individualAction = new IndividualCenterOnClick();
		viewAttendanceMsgToday.setOnClickListener(individualAction);
		viewAttendanceMsgThree.setOnClickListener(individualAction);
		viewAttendanceMsgWeek.setOnClickListener(individualAction);
		viewAttendanceMsgMonth.setOnClickListener(individualAction);
		viewAttendanceMsgCustom.setOnClickListener(individualAction);
		
	}
	
	
	
	class IndividualCenterOnClick implements View.OnClickListener {

		public IndividualCenterOnClick() {}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch(id){

			case R.id.attendance_msg_item_today:
				//今天
				growthPhotoTodayAction();
				break;
			case R.id.attendance_msg_item_three_days:
				//近三天
				growthPhotoThreeAction();
				break;
			case R.id.attendance_msg_item_week:
				//本周
				growthPhotoWeekAction();
				break;
			case R.id.attendance_msg_item_month:
				//本月
				growthPhotoMonthAction();
				break;	
			// The custom entry shows the toast from showMessage rather than calling
			// growthPhotoCustomAction.
			case R.id.attendance_msg_item_custom:
				//自定义
				showMessage();
				break;	
			}
		}

		

	}
	/**
	 * 今天
	 */
	void growthPhotoTodayAction(){
		Intent intent = new Intent(GrowthPhotoActivity.this,GrowthPhotoDetails.class);
		// getDateInterval is called before the getters so "start" and "end" carry the range for
		// this count of days: 1 here, and 3, 7 and 30 in the other presets.
		d.getDateInterval(1);
		intent.putExtra("start", d.getStartDate());
		intent.putExtra("end", d.getEndDate());
		startActivity(intent);		
	}
	/**
	 * 近三天
	 */
	void growthPhotoThreeAction(){
		Intent intent = new Intent(GrowthPhotoActivity.this,GrowthPhotoDetails.class);
		d.getDateInterval(3);
		intent.putExtra("start", d.getStartDate());
		intent.putExtra("end", d.getEndDate());
		startActivity(intent);	
	}
	/**
	 * 本周
	 */
	void growthPhotoWeekAction(){
		Intent intent = new Intent(GrowthPhotoActivity.this,GrowthPhotoDetails.class);
		d.getDateInterval(7);
		intent.putExtra("start", d.getStartDate());
		intent.putExtra("end", d.getEndDate());
		startActivity(intent);	
	}
	/**
	 * 本月
	 */
	void growthPhotoMonthAction(){

		Intent intent = new Intent(GrowthPhotoActivity.this,GrowthPhotoDetails.class);
		d.getDateInterval(30);
		intent.putExtra("start", d.getStartDate());
		intent.putExtra("end", d.getEndDate());
		startActivity(intent);
		
	}
	/**
	 * 自定义
	 */
	void growthPhotoCustomAction(){
		// Starts GrowthPhotoDetails with no start or end extras; the onClick switch does not call
		// this method.
		Intent intent = new Intent(GrowthPhotoActivity.this,GrowthPhotoDetails.class);
		startActivity(intent);	
	}
	
	/**
	 * Prints d's current start and end, then the ranges for 3, 7 and 30 days in turn, leaving d
	 * set to the 30-day interval.
	 */
	private void getTime(){
		System.out.println("start...."+d.getStartDate()+"end..."+d.getEndDate());
		d.getDateInterval(3);
		System.out.println("start...."+d.getStartDate()+"end..."+d.getEndDate());
		d.getDateInterval(7);
		System.out.println("start...."+d.getStartDate()+"end..."+d.getEndDate());
		d.getDateInterval(30);
		System.out.println("start...."+d.getStartDate()+"end..."+d.getEndDate());
	}
	private void showMessage(){
		// Long toast shown for the custom entry.
		Toast.makeText(GrowthPhotoActivity.this, "此功能尚未开放",
				Toast.LENGTH_LONG).show();
	}
}
