/*
 * Reuses ChattingDetailActivity's detail layout and header for a friend, swapping the add-friend
 * button for one that starts a chat with that person.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

/** A friend's details: the say-hello button, which opens the chat with the friend; no add-friend button. */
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
		getBtnSayHello().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendChattingActivity.this, ChatMainActivity.class);
				// customerVo is inherited from the parent class and is passed to the chat screen
				// as the "data" extra.
				intent.putExtra("data", customerVo);
				startActivity(intent);
			}
		});
	}
}
