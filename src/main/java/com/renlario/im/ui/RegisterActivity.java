/*
 * Registration screen: the user requests an SMS code, fills in the form and submits. Layout and
 * views come from the xUtils annotations, and addListener wires them. Requesting a code checks the
 * phone, locks the code button and starts a 60-second countdown before PaintApi sends the request.
 * Registering validates the fields and the network, then calls checkCodeAndRegistAction. On
 * success it stops the countdown, returns phone and password to the caller with RESULT_OK and
 * finishes. The register button is enabled only while the agreement checkbox is ticked, and the
 * agreement texts either toggle that box or open a web page in TXWebView.
 */
package com.renlario.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.register_layout)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.register_phone)
	private EditText register_phone;
	@ViewInject(R.id.register_code)
	private EditText register_code;
	@ViewInject(R.id.register_password1)
	private EditText register_password1;
	@ViewInject(R.id.register_password2)
	private EditText register_password2;

	@ViewInject(R.id.register_code_btn)
	private Button register_code_btn;
	@ViewInject(R.id.register_btn)
	private Button register_btn;

	@ViewInject(R.id.register_checkbox)
	private CheckBox register_checkbox;
	@ViewInject(R.id.register_agreement1)
	private TextView register_agreement1;
	@ViewInject(R.id.register_agreement2)
	private TextView register_agreement2;
	@ViewInject(R.id.register_agreement3)
	private TextView register_agreement3;
	@ViewInject(R.id.register_agreement4)
	private TextView register_agreement4;

	/**
	 * Total countdown of 60000 ms; startTimer ticks every 1000 ms.
	 */
	private static final long COUNTDOWNTIMER = 60 * 1000;// 60秒
	/**
	 * Holds the running countdown, or null when none runs. startTimer sets it, and endTimer and
	 * onDestroy clear it.
	 */
	private CountDownTimer timer = null;// 获取验证码时计时器

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleContent("注册");
		setBtnBack();
	}

	private void addListener() {
		register_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeAction();
			}
		});
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});
		register_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ties the register button to the agreement box, so registerAction can
						// only be reached by tapping while the box is ticked.
						if (isChecked)
							register_btn.setEnabled(true);
						else
							register_btn.setEnabled(false);
					}
				});
		register_agreement1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the box here also fires the checked listener above, so this text
				// enables or disables registration too.
				register_checkbox.setChecked(!register_checkbox.isChecked());
			}
		});
		register_agreement2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						TXWebView.class);
				intent.putExtra("url",
						"https://www.school-app.example/SchoolPage/module/useProtocol.html#/");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
		});
		register_agreement4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						TXWebView.class);
				intent.putExtra("url",
						"https://www.school-app.example/SchoolPage/module/secretProtocol.html#/");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});
	}

	void getCodeAction() {
		// The button stays disabled from the start of a countdown until onFinish or endTimer, so
		// repeat requests stop here.
		if (!register_code_btn.isEnabled())
			return;
		String phone = register_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号!");
			return;
		} else if (phone.length() < 11) {
			showToast("请输入正确的手机号!");
			return;
		}
		// The button is locked before the server answers, so a failed send still waits out the
		// full 60 seconds.
		register_code_btn.setEnabled(false);
		startTimer();
		PaintApi paintApi = new PaintApi();
		paintApi.getCodeAction(this, phone, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// When ErrorCode.isError reports an error, the callback returns without its own
				// toast.
				if (ErrorCode.isError(RegisterActivity.this, t))
					return;
				// A description from the server takes precedence over the default sent message.
				String s = ErrorCode.getObjectDesc(t);
				if (!TextUtils.isEmpty(s))
					showToast(s);
				else
					showToast("短信已下发,请注意查收!");
			}

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("短信发送失败,请稍候再试!");
			}
		});
	}

	void registerAction() {
		final String phone = register_phone.getText().toString().trim();
		String code = register_code.getText().toString().trim();
		String password1 = register_password1.getText().toString();
		String password2 = register_password2.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号!");
			return;
		} else if (phone.length() < 11) {
			showToast("请输入正确的手机号!");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码!");
			return;
		}
		// The checks run in order: empty, mismatch, then length. "12345" entered twice passes the
		// match and then fails because 5 < 6. Passwords are not trimmed, so spaces count.
		if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
			showToast("请输入密码!");
			return;
		} else if (!password1.equals(password2)) {
			showToast("您输入的两次密码不一致!");
			return;
		} else if (password1.length() < 6) {
			showToast("密码长度不能小于6位!");
			return;
		}
		// No request is made when checkNetWork returns false.
		if (!checkNetWork())
			return;
		// These are final so the anonymous callback can capture them for the result intent.
		final String password = password1;
		PaintApi paintApi = new PaintApi();
		paintApi.checkCodeAndRegistAction(this, phone, password, code,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog shown here is cancelled in both onSuccess and onFailure.
						getLoadingDialog().setMessage("验证中..");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							getLoadingDialog().cancel();
							if (ErrorCode.isError(RegisterActivity.this, t))
								return;
							// The countdown is stopped only after a non-error result, so a
							// rejected code leaves it running.
							endTimer();

							String s = ErrorCode.getObjectDesc(t);
							if (!TextUtils.isEmpty(s))
								showToast(s);
							else
								showToast("注册成功!");
							// The caller gets the phone as "username" plus the password, with
							// RESULT_OK.
							Intent intent = new Intent();
							intent.putExtra("username", phone);
							intent.putExtra("password", password);
							setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().cancel();
						showToast("注册失败,请稍候再试!");
					}
				});
	}

	private void startTimer() {
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left by integer division, e.g. 42999 ms gives "42".
				register_code_btn.setText(millisUntilFinished / 1000 + "");
				register_code_btn
						.setBackgroundResource(R.drawable.shape_get_ver_code_btn_disable);
				register_code_btn.setTextColor(getResources().getColor(
						R.color.my_gray));
			}

			@Override
			public void onFinish() {
				// Restores the label, style and enabled state when the countdown ends on its own.
				register_code_btn.setText("获取验证码");
				register_code_btn
						.setBackgroundResource(R.drawable.shape_frame_titlecolor);
				register_code_btn.setTextColor(getResources().getColor(
						R.color.my_title_background));
				register_code_btn.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Same restore as onFinish, applied early. It does nothing when no countdown is running.
	 */
	private void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			register_code_btn.setText("获取验证码");
			register_code_btn
					.setBackgroundResource(R.drawable.shape_frame_titlecolor);
			register_code_btn.setTextColor(getResources().getColor(
					R.color.my_title_background));
			register_code_btn.setEnabled(true);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the screen is destroyed.
		if (timer != null)
			timer.cancel();
		timer = null;
	}
}
