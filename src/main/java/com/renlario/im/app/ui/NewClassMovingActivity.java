/*
 * Shows the current user's notice list, which a broadcast receiver keeps up to date and which is
 * tidied when the screen closes. baseInit registers the receiver and builds the list and its
 * adapter, which also handles item clicks and long clicks; onDestroy unregisters the receiver.
 * Received notices of types 23, 24, 26, 27 and 30 are posted to the activity's thread and inserted
 * at the top of the list. On finish, stored unfinished notices of those types and of type 46 are
 * marked finished, and the system notification is cancelled. Users of type "1", "3" or "11" get
 * title buttons to write a notice or to view the ones they sent.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.torvalio.widget.XListView;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
import com.renlario.im.adapter.NewNoticeVoAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.UserInfoVo;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class NewClassMovingActivity extends BaseActivity {

	private FinalDb finalDb;
	private UserInfoVo userInfoVo;
	private XListView listMsgView;
	private BroadcastReceiver receiver;
	private ClassDialog dialog;
	private NewNoticeVoAdapter noticeVoAdapter;
	private String type;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		userInfoVo = getUserInfoVo();
		// type decides which title buttons appear and whether the right button acts.
		type = userInfoVo.getType();
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// This is the unread count passed by go(Context, int); it is 0 when the screen is started
		// without it.
		int unread = getIntent().getIntExtra(
				"START_ACTIVITY_EXTRA_UNREAD", 0);
		setTitileNum(unread);
		receiver = new MyBroadcast();
		registerReceiver();
		// The database is built from userInfoVo, so onCreate loads the user before calling
		// baseInit.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		listMsgView = (XListView) findViewById(R.id.class_moving_list);
		listMsgView.setDividerHeight(DensityUtil.dip2px(this, 3));
		listMsgView.setPullLoadEnable(true);
		listMsgView.setPullRefreshEnable(true);
		noticeVoAdapter = new NewNoticeVoAdapter(this, listMsgView);
		listMsgView.setOnItemClickListener(noticeVoAdapter);
		listMsgView.setOnItemLongClickListener(noticeVoAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes made while another screen was in front.
		noticeVoAdapter.updateStub();
		noticeVoAdapter.updateItemStatus();
		noticeVoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initTitle() {
		setTitleContent("通知");
		setBtnBack();
		if ("1".equals(type) || "3".equals(type) || "11".equals(type)) {
			setTitleRightBackgound(R.drawable.title_sendnotity);
			setTitleRightBackgound1(R.drawable.title_mynotity);
		}
	}

	protected void titleBtnRight1() {
		NewNoticeWhoSendActivity.go(this);
	}

	protected void titleBtnRight() {
		super.titleBtnRight();
		// This uses the same type check as initTitle, so the right button only acts for users who
		// were shown it.
		if (type.equals("1") || type.equals("3") || type.equals("11")) {
			go(this, null, null);
		}
	};
	@Override
	public void finish() {
		// Each type is matched both as a number and as a quoted string, giving
		// in(24,'24',23,'23',...), so a row matches whether its column holds 24 or '24'.
		String where = String
				.format("state='%s' and type in(%d,'%d',%d,'%d',%d,'%d',%d,'%d',%d,'%d',%d,'%d')",
						"nofinish", 24, 24,
						23, 23,
						30, 30,
						27, 27,
						46, 46,
						26, 26);
		// Counting first means the update and the cancel of the older service's notice only happen
		// when unfinished notices exist.
		DbModel dbModel = finalDb
				.findDbModelBySQL(String
						.format("select count(*) num from tb_newnotice where %s",
								where));
		// A null model or a count of 0 skips both the update and the cancel.
		if (dbModel != null && dbModel.getInt("num") > 0) {
			finalDb.execSql(String.format(
					"update tb_newnotice set state='%s' where %s", "finish",
					where));
			getNotificationManager().cancel(
					SystemNotifiy.NOTION_ID);
		}
		super.finish();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerNotExportedReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(intent
					.getAction())) {
				// vo carries the numeric type used for the filter; the notice added to the list
				// comes from the second extra, extras_message_new.
				NotifiyVo vo = (NotifiyVo) intent.getSerializableExtra("extras_message");
				int type = vo.getType();
				boolean isFit = type == 24 || type == 23 || type
						== 30 || type == 27 || type == 26;
				if (isFit) {
					final NewNoticeVo notifiyVo = (NewNoticeVo) intent
							.getSerializableExtra("extras_message_new");
					// The handler was created when the activity was built, so the adapter is
					// changed on the activity's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(24 == notifiyVo.getType()){
								// A type 24 notice also sets the customer's head-attest flag to
								// "1".
								getShangwupanlvApplication().getCustomerVo().setHeadattest("1");
							}
							noticeVoAdapter.addObjectByPos(0, notifiyVo);
							noticeVoAdapter.updateStub();
							// The system notification is cancelled because the notice now appears
							// in the list.
							removeNotify();
						}
					});
				}
			}

		}
	}

	void removeNotify() {
		getNotificationManager().cancel(
				SystemNotifiy.NOTION_ID);
	}

	public static void go(Context mCtx, int num) {
		// This is the entry point that passes the unread count shown in the title.
		Intent intent = new Intent(mCtx, NewClassMovingActivity.class);
		intent.putExtra("START_ACTIVITY_EXTRA_UNREAD", num);
		mCtx.startActivity(intent);
	}

	/**
	 * 发布教学任务或通知
	 */
	private static void go(Context mCtx, String id, String name) {
		// Opens NewWriteLogActivity with no extras; id and name are not put into the intent.
		Intent intent = new Intent(mCtx, NewWriteLogActivity.class);
		mCtx.startActivity(intent);
	}
}
