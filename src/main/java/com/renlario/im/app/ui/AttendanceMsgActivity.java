/*
 * Menu of five attendance periods (today, three days, week, month, custom) that share one click
 * listener, which dispatches by view id. The four fixed periods start AttendanceMsgDetails with no
 * extras, so they open the same screen. The custom item starts VideoCheckActivity instead.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AttendanceMsgActivity extends BaseActivity {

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
	
	/**
	 * One listener instance is shared by all five items.
	 */
	private View.OnClickListener individualAction;

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(
				R.string.attendance_msg_student_name));
		setBtnBack();
		setTitleImg(R.drawable.city);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_msg);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Listeners are attached after super.baseInit, and the five injected item views are used
		// here.
		addLisener();
	}

	private void addLisener() {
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
			// Ids other than the five items fall through the switch and do nothing.
			int id = v.getId();
			switch (id) {
			case R.id.attendance_msg_item_today:
				attendanceMsgTodayAction();
				break;
			case R.id.attendance_msg_item_three_days:
				attendanceMsgThreeAction();
				break;
			case R.id.attendance_msg_item_week:
				attendanceMsgWeekAction();
				break;
			case R.id.attendance_msg_item_month:
				attendanceMsgMonthAction();
				break;
			case R.id.attendance_msg_item_custom:
				attendanceMsgCustomAction();
				break;
			}
		}
	}

	/**
	 * No period value is put in the intent, so this screen cannot tell which item was chosen.
	 */
	void attendanceMsgTodayAction() {
		Intent intent = new Intent(AttendanceMsgActivity.this,
				AttendanceMsgDetails.class);
		startActivity(intent);
	}

	void attendanceMsgThreeAction() {
		Intent intent = new Intent(AttendanceMsgActivity.this,
				AttendanceMsgDetails.class);
		startActivity(intent);
	}

	void attendanceMsgWeekAction() {
		Intent intent = new Intent(AttendanceMsgActivity.this,
				AttendanceMsgDetails.class);
		startActivity(intent);
	}

	void attendanceMsgMonthAction() {
		Intent intent = new Intent(AttendanceMsgActivity.this,
				AttendanceMsgDetails.class);
		startActivity(intent);
	}

	/**
	 * Unlike the other four items, this one opens VideoCheckActivity.
	 */
	void attendanceMsgCustomAction() {
		Intent intent = new Intent(AttendanceMsgActivity.this,
				VideoCheckActivity.class);
		startActivity(intent);
	}

}
