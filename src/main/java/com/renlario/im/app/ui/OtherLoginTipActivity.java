/*
 * Tells the user their account has signed in on another device, then logs out and returns to the
 * login screen when the button or the back key is pressed. onCreate binds the views before
 * initData fills the tip. loginAction runs the logout as a background task: it broadcasts a start,
 * stops the chat and SNS services, waits briefly, opens LoginActivity and broadcasts completion.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.service.ChatService;
import com.renlario.im.service.Logger;
import com.renlario.im.op.service.SnsService;

/**
 * 重登录提示activity
 */
public class OtherLoginTipActivity extends BaseActivity{

	/**事实显示提示文本*/
	private TextView tip;
	/**提示点击按钮*/
	private Button logout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.otherlogin_tip_layout);
		
		BindView();
		initData();
		addLisener();
	}
	
	protected void BindView() {
		tip=(TextView)findViewById(R.id.tip);
		logout=(Button)findViewById(R.id.logout);
	}
	
	
	/**
	 * 数据的处理
	 */
	private void initData() {
		// The login time comes from the launching intent; if the extra is absent, the text shows
		// "null" in its place.
		final String loginTime=getIntent().getStringExtra("loginTime");
		Logger.v("xdyLog.Show", "收到重登录提示,loginTime:"+loginTime);
		String tipString="你的账号已于"+loginTime+"在另一台设备登录，如非本人操作，则密码可能已泄露，建议修改密码，同时为保障账号安全，系统不允许一个账号多个用户同时在线使用，如还没有自己的账号，敬请尽快注册一个吧！";
		tip.setText(tipString);
	}

	
	
	/**
	 * 事件的监听
	 */
	private void addLisener() {
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.v("xdyLog.Show", "点击了退出");
				loginAction();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same logout path and still passes the event on to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK==keyCode) {
			loginAction();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 停止服务并跳转到登录界面
	 */
	void loginAction() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Sent on the UI thread before any service is stopped, so listeners learn of the
				// logout first.
				sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				ChatService.ActionStopService(OtherLoginTipActivity.this);
				SnsService.actionStopService(OtherLoginTipActivity.this);
				LocalAuth localAuth = new LocalAuth(OtherLoginTipActivity.this);
				localAuth.logined();
				try {
					// A short pause after stopping the services; an interrupt is only printed, and
					// the task still returns.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Back on the UI thread, the login screen opens before this activity finishes, and
				// the finish broadcast goes out last.
				Intent intent = new Intent(OtherLoginTipActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT_FINISH"));
			}

		}.execute();

	}
	
	
	
	
}
