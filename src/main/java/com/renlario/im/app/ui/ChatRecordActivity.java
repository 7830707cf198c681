package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torvalio.widget.SearchDialog;
import com.renlario.im.R;
import com.renlario.im.adapter.SearchSessionAdapter;
import com.renlario.im.adapter.SessionAdapter;
import com.renlario.im.app.vo.SessionVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.SessionList;

public class ChatRecordActivity extends BaseActivity {

	private ListView lstvw_chat;
	private Button btn_filter;
	private SearchDialog searchDialog;// 筛选器

	private SessionAdapter adapter_chat;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_record);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setTitleLeftBackgound(R.drawable.title_back);
		setTitleContent("聊天");

		btn_filter = (Button) findViewById(R.id.btn_filter);
		btn_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchDialog.show();
			}
		});

		lstvw_chat = (ListView) findViewById(R.id.lstvw_chat);
		adapter_chat = new SessionAdapter(this);
		lstvw_chat.setAdapter(adapter_chat);
		lstvw_chat.setOnItemClickListener(itemClickListener);

		receiver = new MyBroadcastReceiver();
		// The dialog is built with the parent activity as its context when the screen runs embedded
		// in one, else with this screen (as ParentsOrTeachersActivity starts it).
		searchDialog = new SearchDialog.Builder(getParent() != null ? getParent() : this).setAdapter(new SearchSessionAdapter(this)).setDivider(null).create();
	}

	@Override
	protected void titleBtnLeft() {
		// Back, whether from the title button or the key, broadcasts ACTION_CALLBACKCIRCLE for the
		// hosting screen.
		sendBroadcast(new Intent("intent.action.ACTION_CALLBACKCIRCLE"));
		super.titleBtnLeft();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// screen is visible. The session list is rebuilt on every resume.
		registerReceiver();
		// 重新构建
		adapter_chat.removeSessionListAll();
		adapter_chat.initSessionList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.intent.ACTION_FRIENDED".equals(action)) {
				// 重新构建联系人
				adapter_chat.removeSessionListAll();
				adapter_chat.initSessionList();
			} else if ("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {
				// Only this one session is updated or inserted, instead of rebuilding the whole
				// list as happens for ACTION_FRIENDED.
				SessionList sessionList = (SessionList) intent.getSerializableExtra("extras_session");
				if (null != sessionList) {
					SessionVo tempSessionVo = new SessionVo();
					tempSessionVo.setSessionList(sessionList);
					adapter_chat.updateOrInsertSession(tempSessionVo, sessionList);
				}
			}
		}
	}

	// 注册广播接收器
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.intent.ACTION_FRIENDED");
		intentFilter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				sendBroadcast(new Intent("intent.action.ACTION_CALLBACKCIRCLE"));
				// Returning true consumes the back key, so this activity does not finish itself
				// here.
				return true;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 执行SQL直接更新数据库 session
			boolean result = false;
			
			// An item may lack either its session or its customer, so each is checked separately.
			SessionList sessionList = adapter_chat.getItem(position).getSessionList();
			if (null != sessionList) {
				// Matches the id stored either as a number or as text, for example id 5 gives "id
				// in (5,'5')".
				String sql = String.format("update session set notReadNum='0' where id in (%d,'%d')",sessionList.getId(),sessionList.getId());
				result = getFinalDb().execSql(sql);
			}
			CustomerVo customerVo = adapter_chat.getItem(position).getCustomerVo();
			if (null != customerVo) {
				Intent intent = new Intent(getBaseContext(), ChatMainActivity.class);
				intent.putExtra("data", customerVo);
				startActivity(intent);
			}
			// The in-memory unread count is cleared only when the database update reported
			// success.
			if (result) {
				adapter_chat.getItem(position).getSessionList().setNotReadNum(0);
				adapter_chat.notifyDataSetChanged();
			}
		}
	};
}
