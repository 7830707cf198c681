/*
 * Shows a notice that the account has been signed in on another device, and signs the current
 * session out as soon as the screen is created. onCreate binds the views, fills the tip from the
 * "loginTime" extra and wires the button, and only then calls loginOut, which needs the
 * application and userInfoVo that initData sets. loginOut rewrites the stored last-login record,
 * clears the in-app user, stops SnsService, updates LocalAuth and broadcasts that logout has
 * finished. The button and the back key both open LoginActivity with tag "1" and close this
 * screen.
 */
package com.renlario.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvalio.common.LocalAuth;
import com.umeng.analytics.MobclickAgent;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.LoginUserVo;
import com.renlario.im.vo.UserInfoVo;

/**
 * 另外处登录下线提示界面
 */
public class OtherLoginTipActivity extends BaseActivity {
	private MyApplication application;
	private UserInfoVo userInfoVo;

	private TextView tip;
	private Button logout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.otherlogin_tip_layout);
		// Touching outside the window does not close it, so the user leaves through the button or
		// the back key, and both go to login.
		this.setFinishOnTouchOutside(false);
		BindView();
		initData();
		addLisener();
		// Must follow initData, because loginOut reads application and userInfoVo, which initData
		// assigns.
		loginOut();
	}

	protected void BindView() {
		tip = (TextView) findViewById(R.id.tip);
		logout = (Button) findViewById(R.id.logout);
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();

		// If the extra is missing, loginTime is null and the text shows "null" where the time
		// would be.
		String loginTime = getIntent().getStringExtra("loginTime");
		Logger.v("xdyLog.Show", "收到重登录提示,loginTime:" + loginTime);
		String tipStr = "你的账号已于" + loginTime + "在另一台设备登录，如非本人操作，则密码可能已泄露，建议修改密码，同时为保障账号安全，"
				+ "系统不允许一个账号多个用户同时在线使用，如还没有自己的账号，敬请尽快注册一个吧！";
		tip.setText(tipStr);
	}

	private void addLisener() {
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherLoginTipActivity.this,
						LoginActivity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(OtherLoginTipActivity.this,
					LoginActivity.class);
			intent.putExtra("tag", "1");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	void loginOut() {
		String phone;
		String password;
		phone = "";
		password = "";
		// Takes phone and password from the first stored record whose islast is "1". If none
		// matches, both stay empty strings.
		for (LoginUserVo userVo : application.getLoginUserVos()) {
			if (userVo.getIslast().equals("1")) {
				phone = userVo.getPhone();
				password = userVo.getPassword();
				break;
			}
		}
		LoginUserVo loginUserVo = new LoginUserVo();
		loginUserVo.setPhone(phone);
		loginUserVo.setPassword(password);
		// The remember-password flag is read from userInfoVo here, before setUserInfoVo(null)
		// below clears it.
		loginUserVo.setIsrememberpassword(userInfoVo.getIsrememberpassword());
		loginUserVo.setIslast("1");
		loginUserVo.setIsauto("0");
		application.UpdateLoginUserVos(loginUserVo);
		application.setUserInfoVo(null);
		MobclickAgent.onProfileSignOff();

		// 停止SnsService
		SnsService.actionStopService(this);

		// 更新本地登录验证状态
		new LocalAuth(this).logined();

		// 发出退出登录成功的广播
		Intent iintent = new Intent("intent.action.ACTION_LOGIN_OUT_FINISH");
		// Sent after the service has stopped and the local auth state is updated, so receivers see
		// a finished logout.
		sendBroadcast(iintent);
	}
}
