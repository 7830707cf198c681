/*
 * Offers preset growth-history ranges and opens GrowthHistoryDetailsActivity for the range chosen.
 * One click listener, attached in baseInit, sends each item to an action by view id. The today,
 * three-day, week and month actions each set the shared NSDateGet instance to an interval of 1, 3,
 * 7 or 30. They then read back its start and end dates and pass them as the "start" and "end"
 * extras. The custom item only shows a toast saying the feature is not yet available.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.control.NSDateGet;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthHistoryActivity extends BaseActivity{
	 @ViewInject(id = R.id.attendance_msg_item_today)
	 private View viewAttendanceMsgToday;
	 @ViewInject(id = R.id.attendance_msg_item_three_days)
	 private View viewAttendanceMsgThree;
	 @ViewInject(id = R.id.attendance_msg_item_week)
	 private View viewAttendanceMsgWeek;
	 @ViewInject(id = R.id.attendance_msg_item_month)
	 private View viewAttendanceMsgMonth;
	 
	 @ViewInject(id = R.id.attendance_msg_item_custom)
	 private View viewAttendanceMsgCustom;
	 
	 @ViewInject(id = R.id.begin_time_lay)
	 private View beginTime;
	 @ViewInject(id = R.id.end_time_lay)
	 private View endTime;
	 
	 private View.OnClickListener individualAction;
	 /**
	  * Shared singleton obtained in onCreate after the listeners are attached; clicks come later,
	  * so it is set before any action reads it.
	  */
	 private NSDateGet d;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_msg);
		baseInit();
		
		setTitleImg(R.drawable.city);
		
		d =  NSDateGet.getInstance();
	}

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.growth_record_growth_history_tag));

		// set return btn.
		setBtnBack();
	}
	/**
	 * Call in "onCreate" after the "setContentView".
	 */
	@Override
	protected void baseInit(){
		super.baseInit();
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
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Ids not listed fall through and do nothing.
			switch (id) {
			case R.id.attendance_msg_item_today:
				growthHistoryTodayAction();
				break;
			case R.id.attendance_msg_item_three_days:
				growthHistoryThreeAction();
				break;
			case R.id.attendance_msg_item_week:
				growthHistoryWeekAction();
				break;
			case R.id.attendance_msg_item_month:
				growthHistoryMonthAction();
				break;
			case R.id.attendance_msg_item_custom:
				showMessage();
				break;
			}
		}
	}
	
	 void growthHistoryTodayAction() {
		 Intent intent = new Intent(GrowthHistoryActivity.this,
					GrowthHistoryDetailsActivity.class);
		 // Runs before the getters so that the start and end dates read next belong to this
		 // interval.
		 d.getDateInterval(1);
		 intent.putExtra("start", d.getStartDate());
		 intent.putExtra("end", d.getEndDate());
			startActivity(intent);
	}
	 
	 void growthHistoryThreeAction() {
		 Intent intent = new Intent(GrowthHistoryActivity.this,
					GrowthHistoryDetailsActivity.class);
		 d.getDateInterval(3);
		 intent.putExtra("start", d.getStartDate());
		 intent.putExtra("end", d.getEndDate());
			startActivity(intent);
	 }
	 
	 void growthHistoryWeekAction() {
		 Intent intent = new Intent(GrowthHistoryActivity.this,
					GrowthHistoryDetailsActivity.class);
		 d.getDateInterval(7);
		 intent.putExtra("start", d.getStartDate());
		 intent.putExtra("end", d.getEndDate());
			startActivity(intent);
	}
	 
	 void growthHistoryMonthAction() {
		 Intent intent = new Intent(GrowthHistoryActivity.this,
					GrowthHistoryDetailsActivity.class);
		 // The "month" range is a fixed 30-day interval rather than a calendar month.
		 d.getDateInterval(30);
		 intent.putExtra("start", d.getStartDate());
		 intent.putExtra("end", d.getEndDate());
			startActivity(intent);
	}
	
	/**
	 * Opens the custom-range picker screen without any extras.
	 */
	void growthHistoryCustomAction() {
		Intent intent = new Intent(GrowthHistoryActivity.this,
				GrowthHistoryCustomActivity.class);
		startActivity(intent);
	  }
	
	 private void  showMessage() {
		 Toast.makeText(
					GrowthHistoryActivity.this,
					"此功能尚未开放", Toast.LENGTH_LONG).show();
	 }
	
}
