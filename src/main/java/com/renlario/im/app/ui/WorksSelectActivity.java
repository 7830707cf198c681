/*
 * Offers a menu of time ranges (today, three days, week, month, custom) for the works list, with
 * one shared click listener that dispatches on the tapped view's id. The first four ranges each
 * start WorksActivity with no extras, so all four open the same list. The custom entry only shows
 * a toast saying the feature is not open yet.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class WorksSelectActivity extends BaseActivity {

	/**
	 * A single IndividualCenterOnClick instance, created in addLisener, serves all five range
	 * items.
	 */
	private View.OnClickListener individualAction;

	@ViewInject(id = R.id.attendance_msg_item_today)
	private View viewAttendanceMsgToday;
	@ViewInject(id = R.id.attendance_msg_item_three_days)
	private View viewAttendanceMsgThree;
	@ViewInject(id = R.id.attendance_msg_item_week)
	private View viewAttendanceMsgWeek;
	@ViewInject(id = R.id.attendance_msg_item_month)
	private View viewAttendanceMsgMonth;

	// 自定义
	@ViewInject(id = R.id.attendance_msg_item_custom)
	private View viewAttendanceMsgCustom;

	@ViewInject(id = R.id.begin_time_lay)
	private View beginTime;
	@ViewInject(id = R.id.end_time_lay)
	private View endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attendance_msg);
		baseInit();
		this.setTitleImg(R.drawable.city);
	}

	@Override
	protected void initTitle() {
		this.setTitleContent(this.getResources().getString(
				R.string.growth_record_works_tag));
		this.setBtnBack();
	}

	@Override
	protected void baseInit() {
		// addLisener dereferences the injected range views, so they must be bound before this
		// runs; onCreate calls it after setContentView.
		super.baseInit();
		addLisener();
	}

	private void addLisener() {
		individualAction = new WorksSelectActivity.IndividualCenterOnClick();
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
			// Ids outside the listed ranges fall to default and do nothing.
			switch (id) {
			case R.id.attendance_msg_item_today:
				worksSelectTodayAction();
				break;

			case R.id.attendance_msg_item_three_days:
				worksSelectThreeAction();
				break;
			case R.id.attendance_msg_item_week:
				gworksSelectWeekAction();
				break;
			case R.id.attendance_msg_item_month:
				worksSelectMonthAction();
				break;
				//自定义
			case R.id.attendance_msg_item_custom:
				// The custom item goes to the toast, not to worksSelectCustomAction.
				showMessage();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 今天
	 */
	void worksSelectTodayAction() {
		// No range is put into the intent, so WorksActivity fetches the same list for every
		// choice.
		Intent intent = new Intent(this,
				WorksActivity.class);
		startActivity(intent);
	}

	/**
	 * 三天
	 */
	void worksSelectThreeAction() {
		Intent intent = new Intent(this,
				WorksActivity.class);
		startActivity(intent);
	}

	/**
	 * 一周
	 */
	void gworksSelectWeekAction() {
		Intent intent = new Intent(this,
				WorksActivity.class);
		startActivity(intent);
	}

	/**
	 * 一月
	 */
	void worksSelectMonthAction() {
		Intent intent = new Intent(this,
				WorksActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 自定义
	 */
	void worksSelectCustomAction() {
		Intent intent = new Intent(this,
				WorksActivity.class);
		startActivity(intent);
	}

	private void showMessage() {
		Toast.makeText(this, "此功能尚未开放", Toast.LENGTH_LONG).show();
	}

}
