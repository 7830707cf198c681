/*
 * Registration screen: on start it fetches a tip text from the server, and the right title button
 * calls registerControl.submit(). nextActivity takes a filled RegisterVo and posts a registration
 * request. On success, registerSuccess saves the user to preferences, to the user cache and to the
 * application object, then shows a dialog that opens RegisterChangeTypeActivity. registerControl
 * is only created in addListener, which onCreate calls after baseInit, so the title button depends
 * on onCreate having run.
 */
package com.renlario.im.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.SundryApi;
import com.renlario.im.app.api.UserApi;
import com.renlario.im.app.cache.UserInfoCache;
import com.renlario.im.app.control.RegisterControl;
import com.renlario.im.app.vo.RegisterVo;
import com.renlario.im.command.DESNew;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLEncoder;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends BaseRegisterActivity {
	private final static String TAG = RegisterActivity.class.getCanonicalName();
	private RegisterControl registerControl;
	@ViewInject(id = R.id.register_edit_username)
	private EditText editUsername;
	@ViewInject(id = R.id.register_edit_password)
	private EditText editPassword;
	@ViewInject(id = R.id.register_edit_repassword)
	private EditText editRepassword;
	@ViewInject(id = R.id.register_edit_nominate)
	private EditText editNominate;
	@ViewInject(id = R.id.register_tips)
	private TextView textTips;
	private UserApi mUserApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		baseInit();
		addListener();
	}

	/**
	 * Asks SundryApi for the "reg" tips. The data part that ErrorCode.getData extracts is parsed
	 * as JSON and its "value" field is shown in textTips. Empty data, or any exception while
	 * parsing, leaves the tip text unchanged.
	 */
	protected void baseInit() {
		super.baseInit();
		SundryApi sundryApi = new SundryApi();
		sundryApi.getTips("reg", new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Logger.v("注册信息:", t);
				try {
					String datJString = ErrorCode.getData(t);
					if (!TextUtils.isEmpty(datJString)) {
						JSONObject jObject = JSONObject.parseObject(datJString);
						String tips = jObject.getString("value");
						textTips.setText(tips);
					}
				} catch (Exception e) {

				}
			}

		});
	}

	protected void initTitle() {
		setTitleContent(R.string.register_title);
		setTitleRight(R.string.title_btn_next);
	}

	private void addListener() {
		registerControl = new RegisterControl(this);
	}

	/**
	 * mUserApi is created lazily on first use. When checkNetWork returns false, no request is made
	 * and nothing else happens.
	 */
	public void nextActivity(RegisterVo vo) {
		if (mUserApi == null) {
			mUserApi = new UserApi();
		}
		if (checkNetWork()) {
			
			AjaxParams params = new AjaxParams();
			params.put("action", "reg_des");
			params.put("username", vo.getUsername());
			params.put("code", vo.getValidateCode());
			try {
				// 密码先DES加密，再URL编码，最后Base64
				String encrypt = DESNew.encrypt(vo.getPassword(),"abcdefghijklmnopqlimn");
				encrypt=URLEncoder.encode(encrypt,"utf-8");
				params.put("password",new String(Base64.encode(encrypt.getBytes(), Base64.DEFAULT)));
			} catch (Exception e) {
				Log.v("zhuce", "jiemayichang");
				e.printStackTrace();
			}
			params.put("key","abcdefghijklmnopqlimn");
			getFinalHttp().post("http://api.example:6091/chat/index.php/user/Index/action", params, new PanLvApi.ClientAjaxCallback() {
				// The dialog is shown in onStart and cancelled in both onSuccess and onFailure, so
				// every outcome closes it.
				private ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);

				@Override
				public void onStart() {
					super.onStart();
					progressDialog.setMessage("提交信息...");
					progressDialog.show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					progressDialog.cancel();
					// 错误码
					String resultDesc = ErrorCode.getDesc(t);
					try {
						JSONObject jObject = JSONObject.parseObject(t);
						String error = jObject.getString("error");
						
						// With error "0", a data value of exactly "4" means the account already
						// exists and awaits activation. Any other data is read as an object
						// carrying "uid". If data is a plain string other than "4", getJSONObject
						// throws and the catch below shows the server-error toast.
						if ("0".equals(error)) {
							if (!TextUtils.isEmpty(resultDesc)) {
								showToast(resultDesc);
							}
							String data = jObject.getString("data");
							if (!TextUtils.isEmpty(data)&&data.equals("4")) {
								showToast("亲,您的账号已注册,请激活后登录");
							}else {
								
								JSONObject dataObject=jObject.getJSONObject("data");
								String uid=dataObject.getString("uid");
								vo.setUid(uid);
								registerSuccess(vo);
							}
							
						}else if ("107".equals(error)) {
							showToast("该帐号已经被注册!");
						}else {
							showToast("注册失败,请重新注册！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("服务器异常，请稍后再试！");
						Logger.e(TAG, t);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					progressDialog.cancel();
					showToast(strMsg);
				}
			});
		}
	}

	/**
	 * 注册完成，跳转下一页
	 */
	void registerSuccess(RegisterVo vo) {
		UserInfoVo userInfoVo = new UserInfoVo();
		userInfoVo.setPassword(vo.getPassword());
		userInfoVo.setPhone(vo.getUsername());

		SharedPreferences pref = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();// 获取编辑器
		editor.putString("username", vo.getUsername());
		editor.remove("password");
		editor.putString("userId", vo.getUsername());
		editor.commit();// 提交修改

		userInfoVo.setUid(vo.getUid());
		new UserInfoCache(getBaseContext()).cacheUserInfo(userInfoVo);
		// 注册成功，将用户信息保存到内存中
		getShangwupanlvApplication().setUserInfoVo(userInfoVo);
		getPromptDialog().setMessage(R.string.dialog_register_txt_title_tag);
		// Confirming opens the role-choice screen; this activity itself stays on the back stack.
		getPromptDialog().addConfirm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPromptDialog().cancel();
				Intent intent = new Intent(RegisterActivity.this,
						RegisterChangeTypeActivity.class);
				startActivity(intent);
			}

		});
		getPromptDialog().show();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

		registerControl.submit();
	}

	public EditText getEditUsername() {
		return editUsername;
	}

	public EditText getEditPassword() {
		return editPassword;
	}

	public EditText getEditRepassword() {
		return editRepassword;
	}

	public EditText getEditNominate() {
		return editNominate;
	}
}
