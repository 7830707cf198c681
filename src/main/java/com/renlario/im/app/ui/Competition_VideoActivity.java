/*
 * Hands a finished competition recording to Competition_VideoSaveActivity with its path, average
 * score, platform and the "resId" extra, then closes this screen; on any exception it just closes.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ellevan.android.activity.MR_VideoActivity;
import com.renlario.im.service.Logger;

public class Competition_VideoActivity extends MR_VideoActivity {
	private String resId;
	private String TAG = "Competition_VideoActivity";
	@Override
	protected void finishRecord() {
		try { 
			Intent intent;
			intent = new Intent(this, Competition_VideoSaveActivity.class);
			Bundle bundle = new Bundle();
			resId=(String) getIntent().getSerializableExtra("resId");
			bundle.putString("recordFilepath", recordFilepath);
			// Integer average: sumPoint 452 over 5 points gives 90; with no points it gives 0.
			bundle.putInt("point", pointIndex == 0 ? 0 : sumPoint / pointIndex); // 得分信息
			bundle.putInt("platform", platform);
			bundle.putString("resId", resId);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace(); 
			Logger.v("TAG","跳转到保存界面抛出异常");
			finish();
		}
	}
}
