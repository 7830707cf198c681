/*
 * Lets the signed-in user prove ownership of their stored phone number with an SMS code before
 * setting or resetting the pay password. onCreate reads the phone from the application's user
 * info, closes the screen unless the number has exactly 11 characters, shows it masked and wires
 * the two buttons. The code button requests an SMS and starts a 60-second countdown that keeps the
 * button disabled. The OK button sends the entered code for checking, and on success hands it on
 * to PayPasswordActivity and finishes. The timer field is shared with onDestroy, which cancels it.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置密码/找回密码
 */
@ContentView(R.layout.paypassword_find_layout)
public class PayPasswordFindActivity extends BaseActivity {
	/**
	 * Countdown length in milliseconds; startTimer ticks once per second over it, so the code
	 * button stays disabled for about 60 seconds.
	 */
	private static final long COUNTDOWNTIMER= 60000;
	@ViewInject(R.id.ok)
	private Button ok;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.code_btn)
	private Button code_btn;
	private String tag;
	private UserInfoVo userInfoVo;
	private MyApplication application;
	private String phoneString;
	private CountDownTimer timer=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		tag=getIntent().getStringExtra("tag");
		// Only "2" gives the set-password title; any other tag, such as the "1" sent by
		// PaySetActivity, gives the find-password title.
		if(tag.equals("2")){
			setTitleContent("设置支付密码");
		}else{
			setTitleContent("找回支付密码");
		}
		application=(MyApplication)getApplication();
		userInfoVo=application.getUserInfoVo();
		phoneString=userInfoVo.getPhone();

		if(TextUtils.isEmpty(phoneString)||phoneString.length()!=11){
			showToast("手机号不正确,无法找回!");
			finish();
			return;
		}
		// Keeps the first three and last four characters of the 11-character number and hides
		// positions 3 to 6, so 12345678901 is shown as 123****8901.
		String prePhone = phoneString.substring(0, 3);
		String pos = phoneString.substring(7, phoneString.length());
		String maskedPhone = prePhone + "****" + pos;
		phone.setText(maskedPhone);
		addListener();
	}

	@Override
	protected void initTitle(){
		setBtnBack();

	}

	public void addListener(){

		code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getcodeAction();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String codeString = code.getText().toString();
				if (TextUtils.isEmpty(codeString)) {
					showToast("请输入验证码!");
					return;
				}
				checkSmsCode(codeString);
			}
		});

	}
	/**
	 * 获取短信验证码
 	 */
	private void getcodeAction() {
		// The button stays disabled for the whole countdown, so a second tap cannot send another
		// request; only the timer's onFinish enables it again, even when the send fails.
		if(!code_btn.isEnabled()){return;}
		code_btn.setEnabled(false);
		startTimer();
			PaintApi api=new PaintApi();
			api.getCodeAction(this, phoneString, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (ErrorCode.isError(PayPasswordFindActivity.this, t)) {
						return;
					}
					String typeVoListCrowd = ErrorCode.getObjectDesc(t);
					if (!TextUtils.isEmpty(typeVoListCrowd)) {
						showToast(typeVoListCrowd);
					} else {
						showToast("短信已下发,请注意查收!");
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showToast("短信发送失败,请稍候再试!");
				}
			});
	}

	/**
	 * 验证验证码是否正确
	 * @param codeString
 	 */
	private void checkSmsCode(final String codeString) {
		PaintApi api=new PaintApi();
		api.checkSmsCode(this, phoneString, codeString, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("验证中..");
				getLoadingDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					getLoadingDialog().cancel();
					if(ErrorCode.isError(PayPasswordFindActivity.this,t)){
						return;
					}
					Intent intent=new Intent(PayPasswordFindActivity.this,PayPasswordActivity.class);
					// Passes tag "4" and the verified code on; this screen is finished, so going
					// back skips it.
					intent.putExtra("tag","4");
					intent.putExtra("code",codeString);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
				showToast("验证失败,请稍候再试!");
			}
		});
	}
	private void startTimer() {
		timer= new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				code_btn.setText(millisUntilFinished / 1000 + "");
			}
			@Override
			public void onFinish() {
				code_btn.setText("获取验证码");
				code_btn.setEnabled(true);
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onTick and onFinish from touching code_btn after the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
		}
		timer=null;
	}
}
