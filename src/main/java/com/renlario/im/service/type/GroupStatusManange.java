package com.renlario.im.service.type;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

public class GroupStatusManange {
	private final String GROUP_STATUS = "GROUP_STATUS_";
	private SharedPreferences preferences;

	public GroupStatusManange(Context context) {
		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		UserInfoVo userInfoVo = myApplication.getUserInfoVo();
		// One preferences file per user: the prefix plus the logged-in user's phone, so each
		// account keeps its own group states.
		preferences = context.getSharedPreferences(GROUP_STATUS + userInfoVo.getPhone(), Context.MODE_PRIVATE);
	}

	/**
	 * 登录成功
	 * 
	 * @param groupname
	 */
	public void loginSuccee(String groupname) {
		// commit() writes synchronously on the calling thread.
		preferences.edit().putBoolean(groupname, true).commit();
	}

	/**
	 * 登录失败
	 * 
	 * @param groupname
	 */
	public void loginFailure(String groupname) {
		// A missing key reads as false in getLoginStatus, so removing the key has the same effect
		// as storing false.
		if (preferences.contains(groupname)) {
			preferences.edit().remove(groupname).commit();
		}
	}

	/**
	 * 获取登录状态
	 * 
	 * @param groupname
	 * @return
	 */
	public boolean getLoginStatus(String groupname) {
		return preferences.getBoolean(groupname, false);
	}
	/**
	 * 清空状态
	 */
	public void clear(){
		preferences.edit().clear().commit();
	}
}
