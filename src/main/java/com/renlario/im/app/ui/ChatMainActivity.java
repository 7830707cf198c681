package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.MessageInfo;
import com.renlario.im.vo.SessionList;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * The chat with one person (the CustomerVo passed as "data"): the messages of the session kept in
 * the local store, and a text sent is kept there (type 3, text), becomes the session's last content
 * and is announced to the session list (ACTION_NOTIFY_CHAT_MESSAGE with "extras_session").
 */
public class ChatMainActivity extends BaseActivity {
	protected SessionList session;
	protected String toId;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		baseInit();
		setBtnBack();
		open();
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
		for (MessageInfo m : getFinalDb().findAllByWhere(MessageInfo.class, "sessionId=" + session.getId(), "id")) {
			adapter.add(m.getContent());
		}
		((ListView) findViewById(R.id.chat_main_list)).setAdapter(adapter);
		findViewById(R.id.chat_main_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = (EditText) findViewById(R.id.chat_main_input);
				String content = input.getText().toString();
				if (!TextUtils.isEmpty(content.trim())) {
					send(content);
					input.setText("");
				}
			}
		});
	}

	protected void send(String content) {
		saveMessage(this, getFinalDb(), session, toId, content);
		adapter.add(content);
	}

	/** The stored session with fuid, made and stored when there is none. */
	static SessionList findOrCreateSession(FinalDb db, String fuid) {
		List<SessionList> list = db.findAllByWhere(SessionList.class, String.format("fuid='%s'", fuid.replace("'", "''")));
		if (!list.isEmpty()) {
			return list.get(0);
		}
		SessionList session = new SessionList();
		session.setFuid(fuid);
		session.setCreateTime(System.currentTimeMillis());
		db.saveBindId(session);
		return session;
	}

	/** Stores a sent text in the session, makes it the session's last message and announces it. */
	static void saveMessage(Context context, FinalDb db, SessionList session, String toId, String content) {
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
