/*
 * Shows a screen with two menu entries, real-time video and history video. Both entries share one
 * click listener, and for either view id it only shows a long toast saying the feature is not open
 * yet. The listener is attached in baseInit, which onCreate calls after setContentView, because
 * attaching it uses the view fields.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class VideoRecordActivity extends BaseActivity {

	@ViewInject(id = R.id.video_record_item_history_video)
	private View viewVideoRecordHistoryVideo;
	@ViewInject(id = R.id.video_record_item_real_time_video)
	private View viewVideoRecordRealTimeVideo;

	/**
	 * One listener instance is shared by both entries; it tells them apart by view id.
	 */
	private View.OnClickListener individualAction;

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(
				R.string.person_business_video_record_tag));
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		addLisener();
	}

	/**
	 * Needs the view fields to be set, so it may only run after the layout is in place.
	 */
	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewVideoRecordRealTimeVideo.setOnClickListener(individualAction);
		viewVideoRecordHistoryVideo.setOnClickListener(individualAction);
	}

	private void showMessage() {
		Toast.makeText(this, "此功能尚未开放", Toast.LENGTH_LONG).show();
	}

	/**
	 * 实时监控
	 */
	void videoRecordRealTimeVideoAction() {
		Intent intent = new Intent(this, AttendanceMsgActivity.class);
		startActivity(intent);
	}

	/**
	 * 历史影像
	 */
	void videoRecordHistoryVideoAction() {
		Intent intent = new Intent(this, AttendanceMsgActivity.class);
		startActivity(intent);
	}

	class IndividualCenterOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The real-time and history ids both lead to the same toast; any other id does
			// nothing.
			switch (id) {

			case R.id.video_record_item_real_time_video:
				showMessage();
				break;
			case R.id.video_record_item_history_video:
				showMessage();
				break;
			default:
				break;
			}
		}

	}

}
