/*
 * A menu screen with two rows, and both of them open PlayListActivity. The first row passes
 * "utype" 2 and the second passes 3. Leaving by the title back button or by the hardware back key
 * both go through titleBtnBack, which sets RESULT_OK before closing.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class PlayMyActivity extends BaseActivity {

	@ViewInject(id = R.id.layout1)
	private RelativeLayout relativeLayout1;

	@ViewInject(id = R.id.layout2)
	private RelativeLayout relativeLayout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmy_layout);
		addLisener();
		super.baseInit();
	}

	private void addLisener() {
		// 我发布的
		relativeLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayMyActivity.this,
						PlayListActivity.class);
				intent.putExtra("utype", 2);
				startActivity(intent);
			}
		});
		// 我参与的
		relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayMyActivity.this,
						PlayListActivity.class);
				intent.putExtra("utype", 3);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		super.setTitleContent("我的活动");
	}

	@Override
	protected void titleBtnBack() {
		// The result is set before the base back handling, so it is already in place when the
		// screen finishes.
		setResult(RESULT_OK);
		super.titleBtnBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The hardware back key is routed through titleBtnBack, so it returns RESULT_OK too;
			// all other keys go to the default handling.
			titleBtnBack();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

}
