/*
 * Parses a response into an instance of the class given to the constructor and delivers it to an
 * IHttpObjectResult. A wait dialog is shown, and later dismissed, only when the notice text is
 * non-empty. Each outcome reaches the listener either as onSuccess with the parsed object or as
 * onFalse.
 */
package com.renlario.im.app.api.callback;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ObjectCallback extends PanLvApi.ClientAjaxCallback {
	/**
	 * Set from the activity's simple class name, so log lines show which screen made the request.
	 */
	private final String TAG;
	private Class<?> cls;
	private String notice;
	private IHttpObjectResult result;
	private BaseActivity activity;

	public ObjectCallback(String notice, BaseActivity activity,
			IHttpObjectResult result, Class<?> cls) {
		this.notice = notice;
		this.activity = activity;
		this.result = result;
		this.cls = cls;
		TAG = activity.getClass().getSimpleName();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!TextUtils.isEmpty(notice)) {
			activity.getWaitDialog().setMessage(notice);
			activity.getWaitDialog().setCanceledOnTouchOutside(false);
			activity.getWaitDialog().show();
		}
	}

	@Override
	public void onSuccess(final String t) {
		super.onSuccess(t);
		Logger.v(TAG, t);

		String data = ErrorCode.getData(activity, t);
		if (data != null) {
			try {
				// The payload is URL-decoded as UTF-8 before parsing; a malformed percent sequence
				// raises IllegalArgumentException, which the catch below treats as a failure.
				data = URLDecoder.decode(data, "utf-8");
				Logger.v(TAG, data);
				// An empty string or an empty JSON array "[]" counts as no result, so onFalse is
				// called and no parsing is attempted.
				if (TextUtils.isEmpty(data) || data.equals("[]")) {
					result.onFalse();
				} else
					result.onSuccess(JSON.parseObject(data, cls));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result.onFalse();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result.onFalse();
			} catch (JSONException e) {
				e.printStackTrace();
				result.onFalse();
			}
		} else
			result.onFalse();
		if (!TextUtils.isEmpty(notice)) {
			activity.getWaitDialog().dismiss();
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
		if (!TextUtils.isEmpty(notice)) {
			activity.getWaitDialog().dismiss();
		}
		result.onFalse();
	}
}
