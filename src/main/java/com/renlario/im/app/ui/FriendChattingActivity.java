package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

/** A friend's details: the say-hello button, no add-friend button. */
public class FriendChattingActivity extends ChattingDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_info);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		showHeadInfo();
		getBtnAddFriend().setVisibility(View.GONE);
		getBtnSayHello().setVisibility(View.VISIBLE);
	}
}
