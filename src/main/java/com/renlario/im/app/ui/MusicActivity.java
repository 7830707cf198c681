/*
 * Music screen that sets its layout, shows a notice toast on creation, and sends the
 * ACTION_CALLBACK broadcast when the back key is pressed.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renlario.im.R;

public class MusicActivity extends BaseActivity {
	
	@Override
	protected void initTitle() {
		setTitleContent("音乐");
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
		// 提示
		showToast("暂不能连接到宝宝K歌！");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否按了返回键
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				// Returns false without calling super, so the base class's handling of the back
				// key press is skipped; other keys reach super below.
				sendBroadcast(new Intent("intent.action.ACTION_CALLBACK"));
				return false;
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
