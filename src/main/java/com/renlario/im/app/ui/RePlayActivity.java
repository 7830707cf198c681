/*
 * Hooks into MR_AudioActivity's recording flow, forwarding the resId extra it was started with to
 * the save screen or the video screen and then finishing itself.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ellevan.android.activity.MR_AudioActivity;

public class RePlayActivity extends MR_AudioActivity{
	
	private String resId;
	
	/**
	 * 录音完成后跳转至保存页面
	 */
	@Override
	protected void finishRecord() {
		try {
			resId = (String) getIntent().getSerializableExtra("resId");
			Intent intent = new Intent(RePlayActivity.this, Comtetition_SaveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			// Sends the average score per point, or 35 when no points were counted; for example, a
			// sumPoint of 240 over a pointIndex of 3 gives 80.
			bundle.putInt("point", pointIndex > 0 ? sumPoint / pointIndex : 35);
			bundle.putInt("platform", platform);
			bundle.putString("resId", resId);
			intent.putExtras(bundle);
			startActivity(intent);
			sumPoint = 0;
			pointIndex = 0;
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * 跳转至视频页面
	 */
	@Override
	protected void goVideoActivity() {
		resId = (String) getIntent().getSerializableExtra("resId");
		Intent intent = new Intent(RePlayActivity.this, Competition_VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		bundle.putString("resId", resId);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
}
