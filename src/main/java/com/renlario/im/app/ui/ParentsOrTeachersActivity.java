package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.me.NotifyActivity;
import com.renlario.im.ui.me.set.MeSetActivity;
import com.renlario.im.ui.me.info.ModifyPasswordActivity;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.app.MainBroadcastReceiver;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.MyApplication;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.concurrent.Future;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 家长&老师个人中心
 * 
 */
public class ParentsOrTeachersActivity extends BaseActivity {

	@ViewInject(id = R.id.parents_item_contact)
	private View viewContact;
	@ViewInject(id = R.id.parents_item_message)
	private View viewMessage;
	@ViewInject(id = R.id.parents_item_growth_record)
	private View viewGrowthRecord;
	@ViewInject(id = R.id.parents_item_safe)
	private View viewSafe;
	
	@ViewInject(id = R.id.message_subscript)
	private TextView viewMessageSubscript;
	@ViewInject(id = R.id.safe_subscript)
	private TextView viewSafeSubscripe;	
	
	@ViewInject(id = R.id.h_line_growth_record)
	private View viewLineGrowth;
	@ViewInject(id = R.id.h_line_safe)
	private View viewLineSafe;	

	private final String TAG = "ParentsOrTeachersActivity";

	private String uid;
	private String type;

	private MoreSettingPopupwindow popupwindow;

	private View.OnClickListener individualAction;
	private MainBroadcastReceiver receiver;

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private Future<?> sessionFuture;
	private Handler handler = new MyHandler();

	public static final String ACTION_REFRESH_NOTIFIY = "intent.action.ACTION_REFRESH_NOTIFIY";
	
	private int messageStubNum = 0;
	private int safeStubNum= 0;

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			application = (MyApplication) getApplication();
			userInfoVo = application.getUserInfoVo();
			if ("intent.action.ACTION_REFRESH_SESSION".equals(action)) {
				sessionPromptUpdate();
			} else if (ACTION_REFRESH_NOTIFIY.equals(action)) {
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Intent in = new Intent("intent.action.ACTION_CALLBACK");
				sendBroadcast(in);
				return false;
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parents_or_teacher_layout);
		receiver = new MainBroadcastReceiver(getBaseContext(), handler);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		if(type.equals("1")){
			viewGrowthRecord.setVisibility(View.GONE);
			viewSafe.setVisibility(View.GONE);
			viewLineGrowth.setVisibility(View.GONE);
			viewLineSafe.setVisibility(View.GONE);			
		}else if(type.equals("3") || type.equals("11")){
			viewGrowthRecord.setVisibility(View.GONE);
			viewSafe.setVisibility(View.GONE);
			viewLineGrowth.setVisibility(View.GONE);
			viewLineSafe.setVisibility(View.GONE);
		}
		registerRecevier();
		sessionPromptUpdate();
		baseInit();
		popupwindow = new MoreSettingPopupwindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		messageStubNum = 0;
		safeStubNum= 0;
		sessionPromptUpdate();
		
	}

	
	@Override
	protected void initTitle() {
		setTitleContent("我");
		addLisener();
		setTitleRightBackgound(R.drawable.title_more);
	}

	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewContact.setOnClickListener(individualAction);
		viewMessage.setOnClickListener(individualAction);
		viewGrowthRecord.setOnClickListener(individualAction);
		viewSafe.setOnClickListener(individualAction);
	}

	/***
	 * 成长历程
	 */
	void growthRecordAction() {
		Intent intent = new Intent(this, ChildrenListActivity.class);
		intent.putExtra("data",1);
		startActivity(intent);
	}

	/***
	 * 通讯录
	 */
	void contactsAction() {
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("tag", 1);
		startActivity(intent);
	}

	/***
	 * 校园平安
	 */
	void safeCampusAction() {
		safeStubNum = 0;
		Intent intent = new Intent(this, SafeSchoolActivity.class);		
		startActivity(intent);
	}

	/***
	 * 沟通消息
	 */
	void messageAction() {
		messageStubNum = 0;
		Intent intent = new Intent(this, ChatRecordActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 对话更新
	 */
	public void sessionPromptUpdate() {
		PromptUtil.StartThread(application.getThreadPool(), new Runnable() {
			@Override
			public void run() {
				messageStubNum = PromptUtil.MessageStub(getFinalDb(), messageStubNum);
				safeStubNum = PromptUtil.SafeStub(getFinalDb(), safeStubNum);					
				refreshStub();
			}

		}, sessionFuture, (messageStubNum > safeStubNum)?safeStubNum : messageStubNum);
	}	
	
	private void refreshStub(){
		handler.obtainMessage(ReceiverType.FLAG_REFRESH_MESSAGE).sendToTarget();
		handler.obtainMessage(ReceiverType.FLAG_REFRESH_SAFE).sendToTarget();
		//刷新未读消息数
		handler.obtainMessage(ReceiverType.FLAG_REFRESH_SESSION).sendToTarget();
	}
	
	private void registerRecevier() {
		// 注册收取对话消息
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerReceiver(receiver, filter);	
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.ACTION_REFRESH_SESSION");// 更新UI
		intentFilter.addAction(ACTION_REFRESH_NOTIFIY);
		intentFilter.addAction("com.sns.notify.yixun.ACTION_VIP_STATE"); // VIP 状态
		registerReceiver(refreshUiReceiver, intentFilter);
	}

	private void unregisterRecevier() {
		unregisterReceiver(receiver);
		unregisterReceiver(refreshUiReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRecevier();
	}

	/***
	 * 监听事件
	 * 
	 * 
	 */
	class IndividualCenterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.parents_item_contact:
				contactsAction();
				break;
			case R.id.parents_item_message:
				messageAction();
				break;
			case R.id.parents_item_growth_record:
				growthRecordAction();
				break;
			case R.id.parents_item_safe:
				safeCampusAction();
				break;
			}
		}
	}

	/***
	 * 个人及相关设置
	 */
	void individualCenter() {
		Intent intent = new Intent(this, com.renlario.im.ui.me.MeActivity.class);
		startActivity(intent);
	}

	/***
	 * 我的积分
	 */
	void myPoints() {
		Intent intent = new Intent(this, MyPointsActivity.class);
		startActivity(intent);
	}

	/***
	 * 系统通知
	 */
	void systemNotice() {
		Intent intent = new Intent(this, NotifyActivity.class);
		startActivity(intent);
	}

	/***
	 * 修改密码
	 */
	void modifyPasswordAction() {
		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (20 == resultCode) {
			loginAction();
		}
	}

	/**
	 * 通用设置
	 */
	void moreAction() {
		Intent intent = new Intent(this, MeSetActivity.class);
		startActivity(intent);
	}

	void infoAction() {
		CustomerVo customerVo = getMyCustomerVo();
		Intent intent = new Intent(this, MyChattingActivity.class);
		intent.putExtra("data", customerVo);
		startActivity(intent);
	}

	/***
	 * 个人隐私设置
	 */
	void privaccyAction() {
		Intent intent = new Intent(this, PrivacySettingsActivity.class);
		startActivity(intent);
	}

	/***
	 * 切换用户（退出登录）
	 */
	void loginAction() {
		/* 注销登录 */
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
				getWaitDialog().setMessage("注销");
				getWaitDialog().show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				stopService(new Intent(getBaseContext(), SnsService.class));
				LocalAuth loacl = new LocalAuth(getBaseContext());
				loacl.logined();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getNotificationManager().cancelAll();
				getWaitDialog().cancel();
				Intent intent = new Intent(ParentsOrTeachersActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}.execute();

	}	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		popupwindow.show(getImgTitleRight());
	}
	
	//刷新未读消息数
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReceiverType.FLAG_REFRESH_SESSION:		
				Intent intent = new Intent("intent.action.ACTION_REFRESH_SESSION_INDEX");
				intent.putExtra("EXTRA_REFRESH_INDEX", messageStubNum+safeStubNum);
				sendBroadcast(intent);
				Logger.i(TAG, messageStubNum + ":" + safeStubNum);						
				break;
				
			case ReceiverType.FLAG_REFRESH_MESSAGE:
				PromptUtil.onPrompt(viewMessageSubscript, messageStubNum);
				break;
				
			case ReceiverType.FLAG_REFRESH_SAFE:
				PromptUtil.onPrompt(viewSafeSubscripe, safeStubNum);
				break;					
			}
		}
	}
}
