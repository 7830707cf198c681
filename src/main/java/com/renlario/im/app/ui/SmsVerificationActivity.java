/*
 * Shows the child being registered and the parent's phone number, requests an SMS code for that
 * number, then submits the code together with the child's and customer's details to finish
 * registration. Callers start it through go, which stores the child under CHILDINFO and the number
 * under PHONE. baseInit reads both back, and it reads the child's fields at once, so the child
 * extra is required. A click on the code button disables the button and starts a countdown. The
 * button comes back either when the countdown finishes or through endTimer when the server reports
 * a send failure. The confirm button sends whichever number the last code request kept, or the
 * PHONE extra if no code was requested.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.UserApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import com.renlario.im.ui.LoginActivity;

public class SmsVerificationActivity extends BaseActivity {

	/**
	 * Length of the resend countdown in milliseconds. onTick shows millisUntilFinished / 1000
	 * truncated, so 15999 ms left is labelled 15.
	 */
	private static final long COUNTDOWNTIMER = 16000;

	private static final String TAG = "SmsVerificationActivity";

	/**
	 * Intent extra key written by go and read in baseInit with getSerializableExtra.
	 */
	public static final String CHILDINFO = "CHILDINFO";

	/**
	 * Intent extra key for the initial phone number, also set by go.
	 */
	public static final String PHONE = "PHONE";

	/**
	 * Filled from getMyCustomerVo in baseInit; its name and parent name are sent with
	 * check_c_code.
	 */
	private CustomerVo customerVo;
	/** The child being registered, as the earlier registration screens hand it on. */
	private StudentVo regStudent;

	/**
	 * Number sent with both server calls: it starts as the PHONE extra and is replaced by the edit
	 * field's text on each code request.
	 */
	private String phone;

	@ViewInject(id = R.id.btn_verfication_code)
	Button btn_verfication_code;

	@ViewInject(id = R.id.edtxt_verification_number)
	EditText edtxt_verification_number;

	@ViewInject(id = R.id.btn_verification_sure)
	Button btn_verification_sure;

	@ViewInject(id = R.id.lstvw_child_infor)
	ListView lstvw_child_infor;

	@ViewInject(id = R.id.edtxt_verification_code)
	EditText edtxt_verification_code;

	// 列表显示适配器
	ArrayAdapter<String> adapter_child_infor;

	// 孩子信息列表
	List<String> data_child_infor;

	// api
	private UserApi userApi;

	// 定时器
	private CountDownTimer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verification);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		Intent intent = getIntent();
		// The cast needs a StudentVo under CHILDINFO; its name, school and class are read
		// immediately for the list rows.
		regStudent = (StudentVo) intent.getSerializableExtra(CHILDINFO);
		data_child_infor = new ArrayList<String>();
		data_child_infor.add("孩子姓名：" + regStudent.getStuName());
		data_child_infor.add("学校：" + regStudent.getSchoolName());
		data_child_infor.add("班级：" + regStudent.getClsName());
		// One label string per row, drawn with the platform's simple_spinner_item layout.
		adapter_child_infor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_child_infor);
		// 设置ListView
		lstvw_child_infor.setAdapter(adapter_child_infor);
		// 手机号
		phone = intent.getStringExtra(PHONE);
		// 显示手机号
		edtxt_verification_number.setText(phone);
		// 设置标题
		setTitleContent("短信验证");
		// 设置返回键背景
		setTitleLeftBackgound(R.drawable.title_back);
		// 创建api
		userApi = new UserApi();
		// 註冊客戶基本信息
		customerVo = getMyCustomerVo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so its callbacks stop updating the button after the screen is
		// destroyed.
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	@Override
	protected void titleBtnLeft() {
		onBackPressed();
	}

	/**
	 * Creates a new timer on each call and replaces the field. The click handler calls it only
	 * while the button is enabled, and it disables the button first, so one countdown runs at a
	 * time.
	 */
	private void startTimer() {
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn_verfication_code.setText(String.format("重发验证码(%d)", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				btn_verfication_code.setText(R.string.verfication_code);
				btn_verfication_code.setEnabled(true);
			}
		};
		timer.start();
	}

	/**
	 * Called on a send failure to cancel the countdown and restore the label and enabled state at
	 * once, so the user can retry without waiting; with no timer held it does nothing.
	 */
	private void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			btn_verfication_code.setText(R.string.verfication_code);
			btn_verfication_code.setEnabled(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_verfication_code: {
			// Ignores clicks while a countdown keeps the button disabled.
			if (btn_verfication_code.isEnabled()) {
				btn_verfication_code.setEnabled(false);
				startTimer();
				// The number is read from the edit field and kept, so check_c_code below sends the
				// same number.
				phone = edtxt_verification_number.getText().toString();
				userApi.get_code(getUserInfoVo().getUid(), phone, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在获得验证码，请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Logger.i(TAG, t);
						getWaitDialog().dismiss();
						String data = ErrorCode.getData(SmsVerificationActivity.this, t);
						// A data value of "1" means the SMS was sent. Any other non-null value
						// ends the countdown early, while null leaves it running.
						if ("1".equals(data)) {
							Toast.makeText(getApplicationContext(), "短信已下发，请注意查收！", Toast.LENGTH_LONG).show();
						} else if (data != null) {
							Toast.makeText(getApplicationContext(), "短信发失败，请稍候重试！", Toast.LENGTH_LONG).show();
							endTimer();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// Only the wait dialog is closed here, so the button stays disabled until
						// the countdown finishes.
						getWaitDialog().dismiss();
					}
				});
			}
		}
			break;
		case R.id.btn_verification_sure:
			// 检查验证码
			String code = edtxt_verification_code.getText().toString();
			// 验证码不为空
			if (!"".equals(code)) {
				// Rewrites the child's birthday from the first pattern to the second before it is
				// sent.
				String birthDate = FormatUtil.getDate("yyyy/MM/dd","yyyy-MM-dd", regStudent.getBirthday());
				// 取得账号
				SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// 注册用户信息
				userApi.check_c_code(getUserInfoVo().getUid(), phone, customerVo.getName(), customerVo.getParentName(), birthDate, regStudent.getStuName(),
						pref.getString("username", ""),
						code, getMyCustomerVo().getSpeakName(), getMyCustomerVo().getSex(), new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onStart() {
								super.onStart();
								getWaitDialog().setMessage("正在验证信息，请稍候...");
								getWaitDialog().setCanceledOnTouchOutside(false);
								getWaitDialog().show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Logger.i(TAG, t);
								getWaitDialog().dismiss();
								String data = ErrorCode.getData(SmsVerificationActivity.this, t);
								// Stays 0 when data is null or not numeric, so those replies fail
								// the == 1 test below.
								int resultCode = 0;
								try {
									resultCode = Integer.parseInt(data);
								} catch (NumberFormatException e) {

								}
								// 1 means the code was accepted: confirming the prompt opens the
								// login screen and closes this one. Other non-null results ask for
								// the code again, and null shows nothing.
								if (resultCode == 1) {
									getPromptDialog().setMessage(R.string.dialog_register_txt_add_class_tag);
									getPromptDialog().addConfirm(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getPromptDialog().cancel();
											LoginActivity.go(SmsVerificationActivity.this);
											finish();
										}
									});
									getPromptDialog().show();
								} else if (data != null) {
									showToast("验证码出错，请重新输入!");
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								getWaitDialog().dismiss();
							}

						});
			} else {
				Toast.makeText(getApplicationContext(), "验证码不为空", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Puts the student and phone under the two extra keys that baseInit reads back.
	 */
	public static void go(Context ctx, StudentVo student, String phone) {
		Intent intent = new Intent(ctx, SmsVerificationActivity.class);
		intent.putExtra(CHILDINFO, student);
		intent.putExtra(PHONE, phone);
		ctx.startActivity(intent);
	}

}
