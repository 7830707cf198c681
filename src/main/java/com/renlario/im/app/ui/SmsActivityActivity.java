/*
 * Runs a multi-step account activation screen. The check button sends the typed account name to
 * the server. If the server replies with a JSON list of students, the screen fills the phone
 * number and stores the first record's uid, and the list shows every student. The code button then
 * requests an SMS code for that uid and phone, and starts a 60-second countdown that locks the
 * button. The activate button sends uid, phone, code and password. On success it returns the
 * username and password to the caller. The fields uid, username and password are shared across
 * these steps, so the check step must run before the other two.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.UserApi;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.SmsActivityStudentVo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SmsActivityActivity extends BaseActivity {
	@ViewInject(id = R.id.user_edittext)
	private EditText userEditText;
	@ViewInject(id = R.id.check_button)
	private Button checkButton;
	@ViewInject(id = R.id.check_layout)
	private RelativeLayout checkLayout;
	@ViewInject(id = R.id.phone_textview)
	private TextView phoneTextView;
	@ViewInject(id = R.id.code_edittext)
	private EditText codeEditText;
	@ViewInject(id = R.id.password_edittext)
	private EditText passwordEditText;
	@ViewInject(id = R.id.password2_edittext)
	private EditText password2EditText;
	@ViewInject(id = R.id.tip)
	private TextView tipTextView;
	@ViewInject(id = R.id.listView)
	private ListView listView;
	@ViewInject(id = R.id.activity_button)
	private Button activityButton;
	@ViewInject(id = R.id.code_button)
	private Button codeButton;
	
	/**
	 * Taken from the first student record in the lookup reply and sent with both the code request
	 * and the activation request.
	 */
	private String uid;
	private String username;
	/**
	 * Set only when the activate button is clicked, and returned to the caller on success.
	 */
	private String password;
	/**
	 * Countdown length in milliseconds: 1000 * 60 = 60000, so the code button stays locked for 60
	 * seconds.
	 */
	private static final long COUNTDOWNTIMER = 1000 * 60; //验证码重新获取时间间隔
	
	private CountDownTimer timer = null;
	private MyAdapter adapter;
	/** 是否正在接收数据 */
	private boolean isReving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity_layout);
		initData();
		addLisener();
		baseInit();
	}
	
	private void initData() {
		// Hidden until a lookup returns at least one student record.
		checkLayout.setVisibility(View.GONE);
		userEditText.setText(getIntent().getStringExtra("username"));
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	private void addLisener() {
		checkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each lookup first hides the form and clears phone, code and both passwords, so
				// the inputs from an earlier lookup are not reused.
				checkLayout.setVisibility(View.GONE);
				phoneTextView.setText("");
				codeEditText.setText("");
				passwordEditText.setText("");
				password2EditText.setText("");
				
				username = userEditText.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					showToast("请输入待激活账号");
				} else if (isReving) {
					showToast("处理中,请稍候...");
				} else {
					ActivateAccount();
				}
			}
		});
		
		codeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = phoneTextView.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showToast("手机号码不能为空");
				} else {
					GetCode(phone);
				}
			}
		});
		
		activityButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				password = passwordEditText.getText().toString().trim();
				String phone = phoneTextView.getText().toString().trim();
				String password2 = password2EditText.getText().toString().trim();
				String code = codeEditText.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					showToast("手机号码不能为空");
					return;
				}
				// The checks stop at the first failure, in this order: phone, both passwords
				// present, passwords equal, then code.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
					showToast("密码不能为空");
					return;
				}
				if (!password.equals(password2)) {
					showToast("两次密码不一致");
					return;
				}
				if (TextUtils.isEmpty(code)) {
					showToast("验证号不能为空");
				} else {
					CheckActivate(phone, code);
				}
				
			}
		});
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("账号激活");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops onTick and onFinish from touching codeButton after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}
	
	@Override
	protected void titleBtnLeft() {
		onBackPressed();
	}
	
	/**
	 * 激活账号
	 */
	public void ActivateAccount() {					
		// The flag is reset before returning so a later click is not blocked by the "processing"
		// guard.
		if (!checkNetWork()) {
			isReving = false;
			return;
		}
		BusinessApi busA = new BusinessApi();
		isReving = true;
		busA.activateAccountAction(
				username,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						if (!getWaitDialog().isShowing()) {
							getWaitDialog().setMessage("获取中,请稍候...");
							getWaitDialog().show();
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String revString = "";
						// Cleared before any branch or early return below, so every reply
						// re-enables the check button's path.
						isReving = false;
						getWaitDialog().cancel();
						String data = ErrorCode.getData(
								getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							showToast("数据异常!");
						} else {
							try {
								revString = URLDecoder.decode(data,
										"utf-8");
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据异常!");
								Logger.v("xdyLog.Error", "获取异常");
								return;
							}
							Logger.v("xdyLog.Rev", "data:" + revString);
							// The special reply values are matched on the raw data before it is
							// decoded. "1" or "3" means the account is already active, "2" means
							// it is not registered, and anything else is parsed as a student list.
							if (!TextUtils.isEmpty(data)
									&& !data.equals("[]")) {
								if (data.equals("1") || data.equals("3"))
									showToast("亲,您的账号已激活,请直接登录");
								else if (data.equals("2"))
									showToast("亲,您的账号未注册,请先注册");
								else {
									List<SmsActivityStudentVo> smsActivityStudentVos = new ArrayList<SmsActivityStudentVo>();
									try {
										// If parsing fails, the list stays as the empty ArrayList
										// created above, so the size check below shows nothing.
										smsActivityStudentVos = JSON
												.parseArray(revString,
														SmsActivityStudentVo.class);
									} catch (Exception e) {
										e.printStackTrace();
										isReving = false;
										showToast("数据异常!");
										Logger.v("xdyLog.Error",
												"获取活动异常!");
									}
									// Old rows are cleared even when the new list is empty, so a
									// failed lookup leaves the list empty.
									adapter.removeAll();
									if (smsActivityStudentVos.size() > 0) {
										checkLayout.setVisibility(View.VISIBLE);
										uid = smsActivityStudentVos.get(0).getUid();
										phoneTextView.setText(smsActivityStudentVos.get(0).getPhone());
										adapter.addList(smsActivityStudentVos);
									}
								}
							} else {
								showToast("数据异常!");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						isReving = false;
						showToast("网络堵车，请稍后再试!");
						Logger.v("xdyLog.Rev", "激活请求失败");
					}
				});
	}
	
	/**
	 * 获取验证码
	 */
	private void GetCode(final String phone) {
		// The enabled check stops repeat requests during the countdown, because the button is
		// disabled until the timer finishes or endTimer runs.
		if(checkNetWork() && codeButton.isEnabled()){
			codeButton.setEnabled(false);
			tipTextView.setText("");
			// The countdown starts before the request is sent; the failure paths below undo it
			// through endTimer.
			startTimer();
			UserApi userApi = new UserApi();
			userApi.get_code(uid, phone, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在发送验证码，请稍候...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					//1 	成功
					String data = ErrorCode.getData(SmsActivityActivity.this, t);
					// Only "1" means the SMS was sent. Any other non-null value unlocks the button
					// at once. A null result leaves the countdown running.
					if("1".equals(data)){
						tipTextView.setText("验证码已发送至" + phone);
					}else if(data != null){
						Toast.makeText(getApplicationContext(), "短信发失败，请稍候重试！", Toast.LENGTH_LONG).show();
						endTimer();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					Toast.makeText(getApplicationContext(), "短信发失败，请稍候重试！", Toast.LENGTH_LONG).show();
					endTimer();
				}
				
			});
		}
	}
	
	private void startTimer() {
		// With a 60000 ms total and a 1000 ms interval, onTick gets, for example, 59000, which is
		// shown as 59 through integer division.
		timer = new CountDownTimer(COUNTDOWNTIMER, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				codeButton.setText(String.format("%s秒后可重发", (millisUntilFinished /1000)));
			}

			@Override
			public void onFinish() {
				codeButton.setText("获取验证码");
				codeButton.setEnabled(true);
			}
		};

		timer.start();
	}
	
	private void endTimer() {
		// The null check makes a second call do nothing. It also skips resetting the button when
		// no timer exists.
		if (timer != null) {
			timer.cancel();
			timer = null;
			codeButton.setText("获取验证码");
			codeButton.setEnabled(true);
		}
	}
	
	/**
	 * 提交验证码
	 */
	private void CheckActivate(String phone, String code) {
		if(checkNetWork()){
			UserApi userApi = new UserApi();
			// Relies on uid from the lookup reply and on password set by the activate click
			// handler just before this call.
			userApi.checkActivate(uid, phone, code, password, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在激活账号，请稍候...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					//1 	成功
					String data = ErrorCode.getData(SmsActivityActivity.this, t);
					// On "1", the username and password go back in the result Intent with
					// RESULT_OK, so the calling screen can use them, and this screen closes.
					if("1".equals(data)){
						Toast.makeText(getApplicationContext(), "激活成功！", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("username", username);
						intent.putExtra("password", password);
						setResult(RESULT_OK, intent);
						finish();
					}else if(data != null){
						Toast.makeText(getApplicationContext(), "激活失败，请稍候重试！", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					Toast.makeText(getApplicationContext(), "激活失败，请稍候重试！", Toast.LENGTH_LONG).show();
				}
				
			});
		}
	}
	
	/**
	 * Caches the three row TextViews. It is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView childname;// 孩子名称
		public TextView classname;// 班级
		public TextView schoolname;// 学校

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.childname = (TextView) view.findViewById(R.id.child_name);
			viewHolder.schoolname = (TextView) view.findViewById(R.id.school_name);
			viewHolder.classname = (TextView) view.findViewById(R.id.class_name);
			return viewHolder;
		}
	}

	/**
	 * 每次复用时都必须对个内容初始化
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		// 初始化所有对象
		viewHolder.childname.setText("");
		viewHolder.schoolname.setText("");
		viewHolder.classname.setText("");
	}
	
	/**
	 * Holds the student records from the lookup reply. The lists field comes from
	 * ObjectBaseAdapter.
	 */
	class MyAdapter extends ObjectBaseAdapter<SmsActivityStudentVo> {
		@Override
		public SmsActivityStudentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<SmsActivityStudentVo> getLists() {
			return lists;
		}

		@Override
		public void addObject(SmsActivityStudentVo t) {
			// Unlike addList, this does not call notifyDataSetChanged, so the ListView updates
			// only on its next refresh.
			lists.add(t);
		}

		@Override
		public void addList(List<SmsActivityStudentVo> lists) {
			// A null list is ignored and the rows are left as they are.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag. A new row is inflated and
			// tagged once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext())
						.inflate(R.layout.children_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInit(viewHolder);

			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");

			try {
				// An exception while binding is caught and printed, so that row stays blank from
				// ViewHolderInit and the list still draws.
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			SmsActivityStudentVo studentVo = getItem(position);
			// 孩子名称
			String tempString = studentVo.getStuName();
			// Empty or null fields are skipped, which leaves the blank text set by ViewHolderInit.
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.childname.setText(tempString);
			}
			// 学校名称
			tempString = studentVo.getSchoolName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.schoolname.setText(tempString);
			}
			// 班级
			tempString = studentVo.getClsName();
			if (!TextUtils.isEmpty(tempString)) {
				viewHolder.classname.setText(tempString);
			}
		}
	}
}
