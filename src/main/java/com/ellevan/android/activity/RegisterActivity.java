/*
 * Lets a user register with a username and password, then logs them in on success. The register
 * button checks that both fields are filled and that the name passes Utilities.checkUserName. It
 * then hands the request to SystemDataService, tagged with this activity's broadcast action. The
 * base class delivers the service's reply to setReceiverData, which picks an error message or the
 * success dialog. Confirming the success dialog stores the new userId and opens MainActivity.
 */
package com.ellevan.android.activity;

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

/**
 * 用户注册
 * 
 */
public class RegisterActivity extends SystemBasicActivity{
	/**
	 * Holds this activity itself and is used for the intents and toasts below.
	 */
	private Context context;
	private Intent intent;
	private EditText username,password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_music);
		context = RegisterActivity.this;
		ImageButton returnbeck = (ImageButton) findViewById(R.id.singList_return);
		returnbeck.setOnClickListener(this);
		username = (EditText) findViewById(R.id.register_username);
		password = (EditText) findViewById(R.id.register_password);
		Button register = (Button)findViewById(R.id.register_btns);
		register.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.singList_return:// 返回
			// Opens the login screen without calling finish, so this screen stays on the back
			// stack under it.
			intent = new Intent(context, UserLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.register_btns:
				// The checks run in order and the first failure shows a dialog and returns, so
				// userRegister is only reached when all three pass. Text made only of spaces is
				// not empty and passes the first two checks.
				if("".equals(username.getText().toString())){
					alert_Dialog("用户名不能为空");
					return;
				}
				if("".equals(password.getText().toString())){
					alert_Dialog("密码不能为空");
					return;
				}
				if(!Utilities.checkUserName(username.getText().toString())){
					alert_Dialog("用户名不能包含特殊字符");	
					return;
				}
				userRegister();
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

	/**
	 * 【必须】注册广播接收器
	 */
	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	/**
	 * 在广播接收器中回来的的请求
	 */
	@Override
	public void setReceiverData(int requestID, ArrayList<ActivityContext> dataList) {
		// A null list means the reply carried no "content" list, and this is reported as a network
		// problem. The requestID is not checked, so every broadcast reaching this activity is
		// handled as a registration reply.
		if (dataList != null) {
		try {
			// Only the first element is read. An empty list or a missing "state" or "userId" key
			// throws, and the exception is printed and swallowed, so no message is shown.
			HashMap<String, Object> map = dataList.get(0).getMap();
			String state = map.get("state").toString();
			if ("1".equals(state))
				success_Dialog(map.get("userId").toString());
			else if ("0".equals(state))
				alert_Dialog("非常抱歉，您输入的账号已经被别人抢先注册了,请换一个试试吧");
			else
				Toast.makeText(context, "服务器又出错了,请找开发人员泄愤去", 5000).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		else{
			Toast.makeText(context, "网络连接异常,请检查您的手机是否联网了", 5000).show();
		}
	}
	
	/**
	 * 用户注册
	 */
	private void userRegister() {
			// 创建传入参数
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("username", username.getText().toString());
			map.put("password", password.getText().toString());
			ActivityContext request = new ActivityContext();
			request.setMap(map);
			Intent intent = new Intent(context, SystemDataService.class);
			// 传递服务所需参数
			Bundle bundle = new Bundle();
			// The action is this instance's receiver action, which routes the service's reply back
			// to setReceiverData here.
			bundle.putInt("requestID", 5);
			bundle.putString("action", getIntentAction());
			bundle.putParcelable("request", request);
			intent.putExtras(bundle);
			startService(intent);
	}
	
	protected void alert_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("幼趣提示"); 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				try{
				dialog.dismiss();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();			
	}
	
	protected void success_Dialog(final String userId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("注册成功啦,现在开始您的K歌之旅吧");
		builder.setTitle("幼趣提示");
		// Not cancelable, so the OK button is the only way out, and that is what saves the login
		// data and moves on.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				try {
					SharedPreferences pref = getSharedPreferences("userInfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("username", username.getText()
							.toString());
					// Only the username and userId are kept and any stored password is dropped.
					// commit writes synchronously, before MainActivity starts.
					editor.remove("password");
					editor.putString("userId", userId);
					editor.commit();// 提交修改
					intent = new Intent(context, MainActivity.class);
					startActivity(intent);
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
