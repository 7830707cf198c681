/*
 * Shows the class-joining web page in a WebView and builds its query string from the logged-in
 * user and customer data held by the application object. onCreate calls initWebView, which reads
 * the launch extras, prepares a countdown and loads the page. When the page reaches the success
 * address, onPageFinished starts the countdown. When it ends, the screen closes, first opening the
 * login screen if it came from login.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.WebView;

import com.renlario.im.MyApplication;
import com.torvalio.common.Md5Util;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.renlario.im.ui.LoginActivity;

public class RegisterWebVwActivity extends BaseWebvwActivity{
	
	private static final String TAG = "RegisterWebVwActivity";
	
	/**
	 * Boolean extra key; when it is absent the screen behaves as if opened from login, because the
	 * read in initWebView defaults to true.
	 */
	private static final String EXTRA_LOGIN = "EXTRA_LOGIN";//启动参数:是否来自登录页面
	
	private boolean isLogin;//是否来自登录页面
	
	/**
	 * Started only once the success page has loaded; its onFinish decides where the user goes
	 * next.
	 */
	private CountDownTimer downTimer;
	/**
	 * 注册类型,有值时作为type参数传递
	 */
	private String registertype;
	
	@Override
    protected void initTitle() {    
		setTitleContent("添加班级");		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWebView already starts loading the page before baseInit runs.
		initWebView();
		baseInit();
	}

	@Override
	protected void titleBtnBack() {
		exitDialog.setMessage("是否退出添加班级");
		exitDialog.show();
	}
	
	private void initWebView(){
		setBtnBack();
		registertype=getIntent().getStringExtra("registertype");
		isLogin = getIntent().getBooleanExtra(EXTRA_LOGIN, true);
		// Runs 5000 ms with 1000 ms ticks. Ticks do nothing, so only onFinish has an effect.
		downTimer = new CountDownTimer(5*1000,1*1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				// Coming from login opens LoginActivity before finishing; otherwise finishing
				// returns to the previous screen.
				if(isLogin){
					Intent intent2 = new Intent(RegisterWebVwActivity.this,LoginActivity.class);
					startActivity(intent2);
				}
				finish();
			}
		};
		
		exitDialog.setMessage("是否退出添加班级");
		
		loadUrl();
		
	}
	private void loadUrl(){
		MyApplication app = (MyApplication) getApplication();
		CustomerVo customerVo = app.getCustomerVo();
		UserInfoVo infoVo = app.getUserInfoVo();
		StringBuilder builder = new StringBuilder();
		// The query begins with "?" because the base address it is appended to has no query of its
		// own.
		builder.append("?uid=");
		String uid = infoVo.getUid();
		// An empty uid or the literal text "null" leaves "uid=" with no value.
		if(!TextUtils.isEmpty(uid) && !"null".equals(uid)){
			builder.append(uid);
		}
		builder.append("&password=");
		// The password is sent as an MD5 digest rather than as stored.
		builder.append(Md5Util.encode(infoVo.getPassword()));//用户密码
		builder.append("&username=");
		builder.append(infoVo.getPhone());//电话号码
		// The nickname key is always added; its value stays empty when there is no customer or no
		// name.
		builder.append("&nickname=");//用户昵称
		if(customerVo!=null){
			if(!TextUtils.isEmpty(customerVo.getName())){
				try {
					// The name is encoded twice, so a space becomes "+" and then "%2B".
					String encode = URLEncoder.encode(customerVo.getName(),"UTF-8");
					String encode1 = URLEncoder.encode(encode,"UTF-8");
					builder.append(encode1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(customerVo.getParentName())){
				try {
					String name = customerVo.getParentName();
					name = URLEncoder.encode(name,"UTF-8");
					builder.append("&name=");
					String encode1 = URLEncoder.encode(name,"UTF-8");
					builder.append(encode1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(customerVo.getPhone())){
				try {
					String phone = customerVo.getPhone();
					// The phone is appended without URL encoding.
					builder.append("&phone=");
					builder.append(phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!TextUtils.isEmpty(customerVo.getChildName())){
				try {
					String childName = customerVo.getChildName();
					childName = URLEncoder.encode(childName,"UTF-8");
					builder.append("&studentName=");
					String encode = URLEncoder.encode(childName,"UTF-8");
					builder.append(encode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		builder.append("&timer=");//当前时间
		// The current time in milliseconds makes each loaded address differ.
		builder.append(System.currentTimeMillis());
		if(!TextUtils.isEmpty(registertype))
		{
			builder.append("&type=");
			builder.append(registertype);
		}
		
		String baseUrl = "http://www.edu-portal.example/KMS/index_phone.jhtml";
		String url = baseUrl + builder.toString();
		webview.loadUrl(url);
		
		// 参数中含有密码摘要,日志只记录地址
		Logger.i(TAG,baseUrl);
	}
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.i(TAG,"shouldOverrideUrlLoading():"+url);
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.i(TAG, "onPageFinished():" + url);
		// Only an exact match of the success address starts the countdown.
		if ("http://www.edu-portal.example/KMS/jsps/phone/ok.jsp".equals(url)){
			showToast("5秒后关闭页面!");
			downTimer.start();
		}
	}
	
	/**
	 * Sets only the login flag, so no registertype is passed and the type parameter is left out.
	 */
	public static void ActionStartActivity(Context context,boolean isLogin){
		Intent intent = new Intent(context, RegisterWebVwActivity.class);
		intent.putExtra(EXTRA_LOGIN, isLogin);
		context.startActivity(intent);
	}
	
}
