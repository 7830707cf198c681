package com.renlario.im.app.cache;

import android.content.Context;

import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

/**
 * The logged-in user kept on the device (held by MyApplication); null when nobody is logged in.
 */
public class UserInfoCache {
	private final MyApplication application;

	public UserInfoCache(Context context) {
		application = (MyApplication) context.getApplicationContext();
	}

	public void cacheUserInfo(UserInfoVo userInfoVo) {
		application.setUserInfoVo(userInfoVo);
	}

	public UserInfoVo getCacheUserInfo() {
		UserInfoVo user = application.getUserInfoVo();
		return user == null || "0".equals(user.getUid()) ? null : user;
	}
}
