/*
 * Story screen that shows the music layout with a toast saying stories cannot be reached, and
 * broadcasts intent.action.ACTION_CALLBACK when Back is pressed.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renlario.im.R;

public class StoryActivity extends BaseActivity {
	@Override
	protected void initTitle() {
		setTitleContent("故事");
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_layout);
		baseInit();
		showToast("暂不能连接到宝宝故事！");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Intent i = new Intent("intent.action.ACTION_CALLBACK");
				sendBroadcast(i);
				// For Back, super.onKeyDown is reached only if sending the broadcast throws.
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
