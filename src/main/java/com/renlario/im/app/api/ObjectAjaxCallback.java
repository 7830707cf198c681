/*
 * Turns a response string into an object of the class passed at construction by parsing it with
 * fastjson in onFinish, then hands that model, or null for a null string, to onResult.
 */
package com.renlario.im.app.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;

public class ObjectAjaxCallback<T> extends BaseClientAjaxCallback {

	private Class<T> cls;

	public ObjectAjaxCallback(Context context,
			Class<T> claz, boolean isDataNeedUtf8) {
		super(context, isDataNeedUtf8);
		this.cls = claz;
	}

	@Override
	public void onFinish(String t) {
		if (t != null) {
			T model = JSON.parseObject(t, cls);
			onResult(model);
		} else {
			onResult(null);
		}
	}

	public void onResult(T t) {
	}
}
