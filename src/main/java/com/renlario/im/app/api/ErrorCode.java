/*
 * Lets the older screens use the newer com.renlario.im.api.ErrorCode. The Context overloads first
 * run its isError check, which also tells the user about the error, and return null when there is
 * one; otherwise they read a field from the response text. The one-argument getters read fields
 * without any check. getDataWithUtf8 adds a URL decode on top of getData.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 错误码帮助类 (旧版接口): 判断与提示同 com.renlario.im.api.ErrorCode, 另取 data、desc、error 等值
 */
public final class ErrorCode {
	/**
	 * Private so that this holder of static helpers is never instantiated.
	 */
	private ErrorCode() {
	}

	/** true 表示服务器返回错误 (已提示用户) */
	public static Boolean isError(Context context, String result) {
		return com.renlario.im.api.ErrorCode.isError(context, result);
	}

	/** 没有错误时返回 data 的值, 有错误时提示并返回 null */
	public static String getData(Context context, String result) {
		if (isError(context, result)) {
			return null;
		}
		return getData(result);
	}

	/** data 的值, 再做一次 UTF-8 的 URL 解码 */
	public static String getDataWithUtf8(Context context, String result) {
		String data = getData(context, result);
		// A null value (including the null returned on an error) or an empty one comes back
		// unchanged without decoding.
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		// If decoding fails, the raw data is returned instead of throwing. For example, a lone "%"
		// makes URLDecoder throw IllegalArgumentException, and the value then comes back as it
		// arrived.
		try {
			return URLDecoder.decode(data, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return data;
		}
	}

	/** 没有错误时返回 key 的值, 有错误时提示并返回 null */
	public static String getDataEx(Context context, String result, String key) {
		if (isError(context, result)) {
			return null;
		}
		return com.renlario.im.api.ErrorCode.getObject(result, key);
	}

	public static String getData(String result) {
		return com.renlario.im.api.ErrorCode.getObjectData(result);
	}

	public static String getDesc(String result) {
		return com.renlario.im.api.ErrorCode.getObjectDesc(result);
	}

	public static String getError(String result) {
		return com.renlario.im.api.ErrorCode.getObject(result, "error");
	}
}
