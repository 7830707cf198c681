/*
 * Chat-info screen for a stranger. After the parent's setup it calls showApply and showHeadInfo,
 * makes the add-friend button visible and hides the say-hello button.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

public class StrangerChattingActivity extends ChattingDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_info);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		meInit();
	}

	/**
	 * 陌生人：显示加好友按钮，隐藏打招呼按钮
	 */
	protected void meInit() {
		showApply();
		showHeadInfo();
		getBtnAddFriend().setVisibility(View.VISIBLE);
		getBtnSayHello().setVisibility(View.GONE);
	}

	@Override
	protected void getNetworkAlbum() {
		super.getNetworkAlbum();
	}

}
