/*
 * Base callback that unwraps a server response through ErrorCode before subclasses see it.
 * onSuccess extracts the data, logs the raw and extracted text, and passes the result to onFinish.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.im.service.Logger;

public abstract class BaseClientAjaxCallback extends PanLvApi.ClientAjaxCallback {

	private static final String TAG = "BaseClientAjaxCallback";

	private Context context;
	private boolean isDataNeedUtf8;

	public BaseClientAjaxCallback(Context context, boolean isDataNeedUtf8) {
		this.context = context;
		this.isDataNeedUtf8 = isDataNeedUtf8;
	}

	/**
	 * 解析数据
	 * 
	 * @param t
	 * @return
	 */
	protected String parseData(String t) {
		String data = null;
		// The flag set in the constructor picks the ErrorCode method, with the UTF-8 variant when
		// it is true.
		if (isDataNeedUtf8) {
			data = ErrorCode.getDataWithUtf8(context, t);
		} else {
			data = ErrorCode.getData(context, t);
		}
		return data;
	}

	@Override
	@Deprecated
	public void onSuccess(String t) {
		super.onSuccess(t);
		String data = parseData(t);
		Logger.i(TAG, "---t=" + t);
		Logger.i(TAG, "---data=" + data);
		// Empty text, "[]", "{}" and "0" all become null, so subclasses handle one no-data case.
		if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("{}")
				|| data.equals("0")) {
			onFinish(null);
		} else {
			onFinish(data);
		}
	}

	/**
	 * 解析完成
	 * 
	 * @param t
	 */
	public abstract void onFinish(String t);
}
