/*
 * Shows a login form, checks that both fields are filled, then puts the username and password in a
 * Bundle and starts SystemDataService with it. setReceiverData reads a result list: state "1"
 * saves the username and returned userId to the private "userInfo" preferences and opens
 * MainActivity, "0" shows an error dialog, any other value shows a toast, and a null list shows a
 * network toast. close_Dialog is the one-button alert shared by validation and login errors.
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
import android.widget.Toast;

import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户登陆  Activity
 */
public class UserLoginActivity extends SystemBasicActivity{
	
	/**
	 * Set in onCreate and used as the Context for every Intent and Toast built here, including
	 * those in setReceiverData.
	 */
	private Context context;
	
	/**
	 * Reused by each navigation, so it holds only the last Intent started.
	 */
	Intent   intent;
	
	private EditText username,password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		context = this;
		
		Button registerBtn = (Button) findViewById(R.id.userlogin_register);
		registerBtn.setOnClickListener(this);
		Button loginBtn    = (Button) findViewById(R.id.userlgin_btn);
		loginBtn.setOnClickListener(this);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
	}
	 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) { 
		    //免费注册
		    case R.id.userlogin_register:
		    	intent = new Intent(context,RegisterActivity.class);
		    	startActivity(intent);
		    	break;
		    //登陆按钮
		    case R.id.userlgin_btn:
		    	// Only an exactly empty string fails, so text made of spaces passes. The username
		    	// is checked first, so with both fields empty only its message appears.
		    	if("".equals( username.getText().toString())){
		    		close_Dialog("用户名不能为空");
		    	}else if("".equals( password.getText().toString())){
		    		close_Dialog("密码不能为空");
		    	}else{
		    	   userLogin();
		    	}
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
		// A null list is treated as a connection failure; only a non-null list is parsed.
		if(dataList!=null){
			try {
				// Only the first element is read. An empty list or a missing "state" or "userId"
				// key throws, and the catch below only prints it, so the user sees nothing.
				HashMap<String,Object> map = dataList.get(0).getMap();
				String  state   =  map.get("state").toString(); 
				if("1".equals(state)){//登陆成功
					SharedPreferences userInfo= getSharedPreferences("userInfo", SystemBasicActivity.MODE_PRIVATE);  
					SharedPreferences.Editor editor=userInfo.edit();
					editor.putString("username", username.getText().toString());
					// Any previously stored password is dropped, leaving username and userId as
					// the login data written here.
					editor.remove("password");
					editor.putString("userId", map.get("userId").toString());
					editor.commit();//保存设置;
					intent = new Intent(context,MainActivity.class);
			    	startActivity(intent);
					// finish removes the login screen, so Back from MainActivity does not return
					// to it.
					finish();
				}else if("0".equals(state)){//登陆失败
				    close_Dialog("您的账号或者密码有错误,请仔细扫描您的记忆,提取出正确的账号密码");
				}else{//服务器有错误
					Toast.makeText(context,"服务器又出错了,请找开发人员泄愤去", 5000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context,"网络连接异常,请检查您的手机是否联网了", 5000).show();
		}
	}
	 
	//用户登陆校验
	private void userLogin(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("username", username.getText().toString());
		map.put("password", password.getText().toString());
		ActivityContext   request = new ActivityContext();
		request.setMap(map);
		Intent myIntent = new Intent(context,SystemDataService.class);
		Bundle dataBundle = new Bundle();  
		// The keys "requestID", "action" and "request" name what the service receives: the fixed
		// id 4, this activity's action string and the parcelled credential map.
		dataBundle.putInt("requestID", 4);  
		dataBundle.putString("action", this.getIntentAction());  
		dataBundle.putParcelable("request", request);  
		myIntent.putExtras(dataBundle); 
		startService(myIntent);
	}
	
	protected void close_Dialog(String alert) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(alert);
		b.setTitle("幼趣提示");
		b.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
						try {
							 // The dialog has only this button; dismissing it leaves the form
							 // unchanged for another try.
							 d.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		Dialog dialog = b.create();
		dialog.show();
	}

}
