/*
 * Collects a username and password, checks them locally and sends a registration request to
 * SystemDataService. The reply is handled in setReceiverData, and isRegisterReceiver returns true
 * here. State 1 shows a success dialog, which stores the username and user id in the userInfo
 * preferences and opens MainActivity. State 0 reports the name as taken. Any other state, or a
 * null list, shows a toast.
 */
package com.video.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends SystemBasicActivity {
	private Context context;
	private Intent intent;
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_music);
		context = this;
		ImageButton returnbeck = (ImageButton) findViewById(R.id.singList_return);
		returnbeck.setOnClickListener(this);
		
		username = (EditText) findViewById(R.id.register_username);
		password = (EditText) findViewById(R.id.register_password);
		Button register = (Button) findViewById(R.id.register_btns);
		register.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the login screen without finishing this one, so back returns here.
		case R.id.singList_return:
			intent = new Intent(context,UserLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.register_btns:
			// Checks run in order: empty username, empty password, then Utilities.checkUserName. A
			// field of only spaces passes the emptiness checks.
			if ("".equals(username.getText().toString())) {
				alert_Dialog("用户名不能为空");
			} else if ("".equals(password.getText().toString())) {
				alert_Dialog("密码不能为空");
			} else if (!Utilities.checkUserName(username.getText().toString())){
				alert_Dialog("用户名不能包含特殊字符");
			} else {
				userRegister();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		// A null list is treated as a network failure; otherwise only the first element's map is
		// read.
		if (dataList != null) {
			try {
				HashMap<String, Object> map = dataList.get(0).getMap();
				// A missing state or userId key throws, and the exception is printed with nothing
				// shown to the user.
				String state = map.get("state").toString();
                if("1".equals(state))
                {
                	success_Dialog(map.get("userId").toString());
                }else if("0".equals(state)){
                	alert_Dialog("非常抱歉，您输入的账号已经被别人抢先注册了,请换一个试试吧");
                }else{
                	Toast.makeText(context, "服务器又出错了,请找开发人员泄愤去", 5000).show();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context, "网络连接异常,请检查您的手机是否联网了", 5000).show();
		}
	}

	private void userRegister() {
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("username", username.getText().toString());
		map.put("password", password.getText().toString());
		ActivityContext request = new ActivityContext();
		request.setMap(map);
		Intent requestIntent = new Intent(context, SystemDataService.class);
		Bundle dataBundle = new Bundle();
		// Request id 5 and this activity's intent action go with the parcelled ActivityContext
		// holding the two fields.
		dataBundle.putInt("requestID", 5);
		dataBundle.putString("action", getIntentAction());
		dataBundle.putParcelable("request", request);
		requestIntent.putExtras(dataBundle);
		startService(requestIntent);
	}

	protected void alert_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("幼趣提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	protected void success_Dialog(final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("注册成功啦,现在开始您的K歌之旅吧");
		builder.setTitle("幼趣提示");
		// Not cancelable, so the user must press the button that saves the login and moves on.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							//记录状态
							SharedPreferences pref = getSharedPreferences(
									"userInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("username", username.getText().toString());
							// Drops any previously stored password, so only the username and
							// userId remain in userInfo.
							editor.remove("password");
							editor.putString("userId", userId);
							editor.commit();
							
							intent = new Intent(context,MainActivity.class);
		            		startActivity(intent);
		            		// Finishing keeps back from returning to the registration form.
		            		finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
}
