/*
 * Reuses ChattingDetailActivity's detail layout and header for the user's own profile; it differs
 * from the friend screen only in leaving no action button visible.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

/** One's own details: neither the add-friend nor the say-hello button. */
public class MyChattingActivity extends ChattingDetailActivity {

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
		getBtnSayHello().setVisibility(View.GONE);
	}
}
