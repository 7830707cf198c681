/*
 * Menu screen with five time-range entries (today, three days, week, month, custom), all wired to
 * one shared click listener. onCreate sets the layout and then calls baseInit, which this class
 * overrides to attach the listeners, so the @ViewInject fields must already hold their views at
 * that point. The listener dispatches on view id to one handler per entry. Each handler opens
 * CallMsgDetails with a plain intent that carries no extras, so the detail screen receives nothing
 * telling it which range was chosen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *  呼叫我类
 */
public class CallMsgActivity extends BaseActivity {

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
	 * One instance serves all five entries; it is created in addLisener.
	 */
	private View.OnClickListener individualAction;

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.safe_campus_call_msg_tag));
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
		// Runs after super.baseInit, so anything the base setup prepares is already in place when
		// the listeners are attached.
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

			int id = v.getId();
			// The cases use the same ids as the @ViewInject annotations, and those ids are what
			// v.getId() returns for the injected views.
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
			// Only the five views above carry this listener, so no other id arrives here.
			default:
				break;
			}

		}
	}

	/**
	 * 今天
	 */
	void attendanceMsgTodayAction() {
		// A bare intent with no extras, identical in all five handlers.
		Intent intent = new Intent(CallMsgActivity.this, CallMsgDetails.class);
		startActivity(intent);

	}

	/**
	 * 三天之内
	 */
	void attendanceMsgThreeAction() {
		Intent intent = new Intent(CallMsgActivity.this, CallMsgDetails.class);
		startActivity(intent);

	}

	/**
	 * 一周内
	 */
	void attendanceMsgWeekAction() {
		Intent intent = new Intent(CallMsgActivity.this, CallMsgDetails.class);
		startActivity(intent);

	}

	/**
	 * 一月内
	 */
	void attendanceMsgMonthAction() {
		Intent intent = new Intent(CallMsgActivity.this, CallMsgDetails.class);
		startActivity(intent);

	}

	/**
	 * 自定义
	 */
	void attendanceMsgCustomAction() {
		Intent intent = new Intent(CallMsgActivity.this, CallMsgDetails.class);
		startActivity(intent);

	}

}
