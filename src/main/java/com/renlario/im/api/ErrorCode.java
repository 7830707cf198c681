/*
 * Static helpers for reading the server's JSON envelope. isError decides success from the error
 * field and toasts a message otherwise, and the getObject family returns one top-level field as a
 * string.
 */
package com.renlario.im.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 错误码帮助类
 */
public final class ErrorCode {
	/**
	 * 根据返回的json数据和error,desc键的对应关系，判断服务器返回数据是否为错误
	 * @param context 上下文
	 * @param result 返回的数据字符串
	 * @return true表示有错误，false没有错误
	 */
	public static Boolean isError(Context context, String result){
		// Empty input counts as an error with a timeout toast. A null context skips every toast
		// but still returns the same result.
		if (TextUtils.isEmpty(result)) {
			if (context != null) {
				Toast.makeText(context, "网络请求超时!", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		try {
			JSONObject json = JSON.parseObject(result);
			String error = json.getString("error");
			String desc = json.getString("desc");
			// Only the exact string "0" means success. A missing or other code is an error: desc
			// is shown when present, otherwise a generic message holding the code, e.g. error 5
			// with no desc shows 5.
			if (!TextUtils.isEmpty(error) && error.equals("0")) {
				return false;
			} else{
				if (TextUtils.isEmpty(desc)) {
					if (context != null) {
						Toast.makeText(context, "出错啦(" + error + ")!", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (context != null) {
						Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		} catch (Exception e) {
			if (context != null) {
				Toast.makeText(context, "网络堵车，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

	}

	// 返回data数据值
	public static String getObjectData(String param) {
		return getObject(param, "data");
	}
	
	// 返回desc数据值
	public static String getObjectDesc(String param) {
		return getObject(param, "desc");
	}
	

	/**
	 * Unparseable input returns "", while a missing key returns null from getString. A nested
	 * object comes back as its JSON text, which callers can parse again.
	 */
	public static String getObject(String param, String key) {
		String value = "";
		
		try {
			JSONObject json = JSON.parseObject(param);
			value = json.getString(key);
		} catch (Exception e) {
			return "";
		}
		
		return value;
	}
	


}
