package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.service.XmppManager;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.MessageInfo;
import com.renlario.im.vo.SessionList;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The chat with one person (the CustomerVo passed as "data"): the messages of the session kept in
 * the local store. A text is sent to the person on the chat server over the signed-in user's
 * connection (SnsService's XmppManager); once sent it is kept there (type 3, text), becomes the
 * session's last content and is announced to the session list (ACTION_NOTIFY_CHAT_MESSAGE with
 * "extras_session"). SNSMessageManager keeps the texts received the same way.
 */
public class ChatMainActivity extends BaseActivity {
	protected SessionList session;
	protected String toId;
	private ArrayAdapter<String> adapter;
	/** Shows again the session's messages when one is kept in it (sent here or received by SNSMessageManager). */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SessionList kept = (SessionList) intent.getSerializableExtra("extras_session");
			if (session != null && kept != null && kept.getId() == session.getId()) {
				showMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		baseInit();
		setBtnBack();
		open();
		registerReceiver(receiver, new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected void open() {
		CustomerVo customerVo = (CustomerVo) getIntent().getSerializableExtra("data");
		String uid = customerVo == null ? "" : customerVo.getUid();
		open(uid, uid, TextdescTool.getCustomerName(customerVo));
	}

	/** Shows the session of fuid (made when there is none) and its messages. */
	protected void open(String fuid, String toId, String title) {
		setTitleContent(title);
		this.toId = toId;
		session = findOrCreateSession(getFinalDb(), fuid);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		showMessages();
		((ListView) findViewById(R.id.chat_main_list)).setAdapter(adapter);
		findViewById(R.id.chat_main_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = (EditText) findViewById(R.id.chat_main_input);
				String content = input.getText().toString();
				if (!TextUtils.isEmpty(content.trim()) && send(content)) {
					input.setText("");
				}
			}
		});
	}

	/** Sends the text and keeps it; false, with a word to the user, when the connection is not up. */
	protected boolean send(String content) {
		XmppManager xmppManager = SnsService.getRunningXmppManager();
		boolean sent = false;
		if (xmppManager != null && xmppManager.isAuthenticated()) {
			XMPPConnection connection = xmppManager.getConnection();
			try {
				connection.getChatManager().createChat(toId + "@" + connection.getServiceName(), null).sendMessage(content);
				sent = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		if (!sent) {
			showToast(getString(R.string.oldchat_not_sent));
			return false;
		}
		saveMessage(this, getFinalDb(), session, toId, content);
		adapter.add(content);
		return true;
	}

	private void showMessages() {
		adapter.clear();
		for (DbModel m : getFinalDb().findDbModelListBySQL("select content from message where sessionId=? order by id", String.valueOf(session.getId()))) {
			adapter.add(m.getString("content"));
		}
	}

	/** The stored session with fuid, made and stored when there is none. */
	public static SessionList findOrCreateSession(FinalDb db, String fuid) {
		DbModel found = db.findDbModelBySQL("select id from session where fuid=?", fuid);
		if (found != null) {
			return db.findById(found.getInt("id"), SessionList.class);
		}
		SessionList session = new SessionList();
		session.setFuid(fuid);
		session.setCreateTime(System.currentTimeMillis());
		db.saveBindId(session);
		return session;
	}

	/** Stores a text sent or received (toId: whom it went to) in the session, makes it the session's last message and announces it. */
	public static void saveMessage(Context context, FinalDb db, SessionList session, String toId, String content) {
		long now = System.currentTimeMillis();
		MessageInfo message = new MessageInfo();
		message.setSessionId(session.getId());
		message.setToId(toId);
		message.setContent(content);
		message.setType(3);
		message.setSendTime(String.valueOf(now));
		db.saveBindId(message);
		session.setLastContent(content);
		session.setUpdateTime(now);
		db.update(session);
		Intent intent = new Intent("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		intent.putExtra("extras_session", session);
		context.sendBroadcast(intent);
	}
}
