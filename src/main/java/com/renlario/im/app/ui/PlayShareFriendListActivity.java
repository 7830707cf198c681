/*
 * Loads the friend list asynchronously and lets the user pick one friend to receive a link.
 * FriendListAction posts its result to the handler, which keeps the list and fills the adapter
 * with display names in the same order, so a row's position indexes the friend. Picking a row
 * stores the link as a message in that friend's session, then opens the chat and closes this
 * screen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.control.FriendListAction;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.SessionList;

import java.util.List;

/**
 * Invites a friend to an activity: the friends (FriendListAction); the one picked gets the
 * activity's link ("urlString") as a chat message, kept as ChatMainActivity keeps a text sent,
 * and the chat with the friend opens.
 */
public class PlayShareFriendListActivity extends BaseActivity {
	/**
	 * Null until the first SUCCESS message arrives; row positions index into it.
	 */
	private List<CustomerVo> friends;
	private ArrayAdapter<String> adapter;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Other message codes and empty payloads are ignored, so the rows already shown stay.
			if (msg.what != FriendListAction.SUCCESS || msg.obj == null) return;
			friends = (List<CustomerVo>) msg.obj;
			// Clearing first keeps rows and friends aligned when the list arrives a second time.
			adapter.clear();
			for (CustomerVo c : friends) adapter.add(TextdescTool.getCustomerName(c));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_share_friend_list);
		baseInit();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.play_share_friend_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				send(friends.get(position), getIntent().getStringExtra("urlString"));
			}
		});
		// Loading starts only after the adapter exists, because the handler writes into it.
		FriendListAction action = new FriendListAction((MyApplication) getApplication());
		action.setHandler(handler);
		action.pushFriendList();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("邀请好友");
	}

	private void send(CustomerVo friend, String url) {
		// The session is found or created first, so the saved message has a session to belong to.
		SessionList session = ChatMainActivity.findOrCreateSession(getFinalDb(), friend.getUid());
		ChatMainActivity.saveMessage(this, getFinalDb(), session, friend.getUid(), url);
		Intent intent = new Intent(this, ChatMainActivity.class);
		intent.putExtra("data", friend);
		startActivity(intent);
		// Finishing here means going back from the chat skips this picker.
		finish();
	}
}
