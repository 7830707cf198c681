/*
 * Lists teaching-content notices in a pull-to-refresh list backed by TechAdapter, and adds new
 * ones live. A registered receiver takes system-message broadcasts of type 26 and inserts each new
 * notice at the top on the main thread. On leaving, any type-26 rows still marked unfinished in
 * tb_newnotice are set to finished and the system notification is cleared. Users of type 1, 3 or
 * 11 get a title button that picks a class and opens WriteLogActivity to write a new entry.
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
import com.renlario.im.adapter.TechAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.UserInfoVo;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class TeachInformationActivity extends BaseActivity {
	private XListView listMsgView;
	private TechAdapter noticeVoAdapter;
	private Handler handler = new Handler();

	private String type;
	private UserInfoVo userInfoVo;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		userInfoVo = getUserInfoVo();
		// The user type is read before baseInit because initTitle and titleBtnRight both compare
		// it.
		this.type = userInfoVo.getType();
		baseInit();
	}

	private FinalDb finalDb;

	/**
	 * The receiver and database are set up here, so finish and onDestroy depend on this having
	 * run.
	 */
	@Override
	protected void baseInit() {
		super.baseInit();
		receiver = new MyBroadcast();
		registerReceiver();
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		listMsgView = (XListView) findViewById(R.id.class_moving_list);
		noticeVoAdapter = new TechAdapter(this, listMsgView);
		listMsgView.setDivider(getResources().getDrawable(R.drawable.bline));
		listMsgView.setPullLoadEnable(true);
		listMsgView.setPullRefreshEnable(true);
		listMsgView.setOnItemClickListener(noticeVoAdapter);
		listMsgView.setOnItemLongClickListener(noticeVoAdapter);
	}

	@Override
	public void finish() {
		// The filter matches type stored either as the number 26 or as the text '26'.
		String where=String.format("state='%s' and type in(%d,'%d')", "nofinish",26,26);
		DbModel dbModel=finalDb.findDbModelBySQL(String.format("select count(*) num from tb_newnotice where %s", 
				where));
		// The update and the notification cancel run only when the count is above zero, so leaving
		// with nothing unread does not touch the table.
		if(null!=dbModel &&dbModel.getInt("num")>0){
			finalDb.execSql(String.format("update tb_newnotice set state='%s' where %s", 
					"finish",where));
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the adapter's placeholder and item states on each return to the screen, such
		// as after reading or writing an entry.
		noticeVoAdapter.updateStub();
		noticeVoAdapter.updateItemStatus();
		noticeVoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initTitle() {
		setTitleContent("教学内容");
		setBtnBack();
		// The same three user types are checked in titleBtnRight, so the button only works where
		// it is shown.
		if (this.type.equals("1") || this.type.equals("3") || this.type.equals("11")) {
			setTitleRightBackgound(R.drawable.title_write);
		}
	}

	private ClassDialog dialog;

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		
		if (this.type.equals("1") || this.type.equals("3") ||this.type.equals("11")) {
			// The dialog is built once and reused on later taps.
			if (dialog == null) {
				dialog = new ClassDialog(this);
				dialog.setResult(new ClassDialog.IDialogResultClass() {

					@Override
					public void onResult(String key, String val, boolean isEdit) {
						TeachInformationActivity.go(TeachInformationActivity.this, key, val);
					}
				});
			}
			// With more than one class the user picks from the dialog; with one or none, the
			// dialog's current selection is used directly.
			if(dialog.getKeysNum() > 1)
			dialog.show();
			else go(this, dialog.getSelId(), dialog.getSelName());
		}
	}
	
	/**
	 * Tag 2 is passed to WriteLogActivity together with the chosen class id and name.
	 */
	private static void go(Context mCtx, String clsId,
			String claName) {
		Intent intent = new Intent(mCtx, WriteLogActivity.class);
		intent.putExtra("clsId", clsId);
		intent.putExtra("claName", claName);
		intent.putExtra("tag", 2);
		mCtx.startActivity(intent);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		// Registered in baseInit and removed in onDestroy, so broadcasts only reach the list while
		// the activity exists.
		registerNotExportedReceiver(receiver, filter);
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
			String action = intent.getAction();
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(action)) {
				final NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				// Broadcasts of any other type are ignored.
				boolean isFit = notifiyVo.getType() == 26 ? true : false;
				if (isFit) {
					final NewNoticeVo newNoticeVo = (NewNoticeVo) intent
							.getSerializableExtra("extras_message_new");
					// Posting to the Handler moves the list change onto the main thread that owns
					// the adapter.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (26 == notifiyVo.getType()) {//通知首页红点刷新
								notifiyIndexUpdateNotify();
							}
							// Position 0 puts the newest notice at the top of the list.
							noticeVoAdapter.addObjectByPos(0, newNoticeVo);
							noticeVoAdapter.updateStub();
							// The system notification is cleared because the notice is already
							// shown on screen.
							removeNotify();
						}
					});
				}
			}
		}
	}
	
	void notifiyIndexUpdateNotify() {
		sendBroadcast(new Intent("intent.action.ACTION_REFRESH_TEACH_INFO"));
	}
	
	private void removeNotify() {
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}
	
	/**
	 * Opens this list, passing the unread count as an extra.
	 */
	public static void go(Context mCtx, int unreadNum) {
		Intent intent = new Intent(mCtx, TeachInformationActivity.class);
		intent.putExtra("START_ACTIVITY_EXTRA_UNREAD", unreadNum);
		mCtx.startActivity(intent);
	}
}
