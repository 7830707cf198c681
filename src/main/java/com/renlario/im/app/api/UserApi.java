/*
 * Wraps the user action endpoint: each method builds AjaxParams for one named action through
 * getParams, adds its fields and posts them with postPanLv to the supplied callback. Methods that
 * take a uid use the two-argument getParams, and all of them except checkPhone add the same fixed
 * platform field.
 */
package com.renlario.im.app.api;

import com.renlario.im.service.Logger;

import net.tsz.afinal.http.AjaxParams;

public class UserApi extends PanLvApi {
	private static final String TAG = "UserApi";

	public UserApi() {
		super("http://server.example:6091/xinochatting/index.php/user/Index/action");
	}

	/**
	 * 检查手机号
	 * 
	 * @param phone
	 * @param callBack
	 */
	public void checkPhone(String phone, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("check_phone");
		params.put("phone", phone);
		postPanLv(params, callBack);
	}

	/**
	 * 注册登录方法
	 * 
	 * @param uid
	 * @param phone
	 * @param childName
	 * @param callBack
	 */
	public void registLogin(String uid, String phone, String childName,
			ClientAjaxCallback callBack) {
		AjaxParams params = getParams("registLogin", uid);

		params.put("platform", "YEY");
		params.put("phone", phone);
		params.put("childName", childName);
		// Logs every parameter, including phone and childName, at info level before posting.
		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}


	/** 发送验证码
	 * */
	public void get_code(String uid, String phone,ClientAjaxCallback callBack) {
		AjaxParams params = getParams("get_code", uid);
		params.put("platform", "YEY");
		params.put("phone", phone);
		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}
	/**激活账号验证码
	 * 
	 * ***/
	public void checkActivate(String uid,String phone,String code,String password,ClientAjaxCallback callBack){
		// Uses the checkActivate action with phone, code and password; the outcome reaches the
		// caller only through callBack.
		AjaxParams params =getParams("checkActivate", uid);
		params.put("platform", "YEY");
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		postPanLv(params, callBack);
	}
	/**
	 * Puts the nine profile and code arguments plus the platform field, each keyed by its
	 * parameter name.
	 */
	public void check_c_code(String uid, String phone,String nickName,String trueName, String birthDate, String childName,String loginName, String code, String speakName,String sex,
			ClientAjaxCallback callBack) {
		AjaxParams params = getParams("check_c_code", uid);
		params.put("platform", "YEY");
		params.put("phone", phone);
		params.put("nickName", nickName);
		params.put("trueName", trueName);
		params.put("birthDate", birthDate);
		params.put("childName", childName);
		params.put("loginName", loginName);
		params.put("code", code);
		params.put("speakName", speakName);
		params.put("sex", sex);
		postPanLv(params, callBack);
	}
	
}
