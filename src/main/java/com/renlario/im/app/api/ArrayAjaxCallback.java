/*
 * Turns the data string passed to onFinish into a list of cls using fastjson and hands it to
 * onResult; null data becomes a null list.
 */
package com.renlario.im.app.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 获取对象列表
 * 
 * @param <T>
 */
public class ArrayAjaxCallback<T> extends BaseClientAjaxCallback {

	protected Class<T> cls;

	public ArrayAjaxCallback(Context context, Class<T> cls,
			boolean isDataNeedUtf8) {
		super(context, isDataNeedUtf8);
		this.cls = cls;
	}

	@Override
	public void onFinish(String t) {
		if (t != null) {
			List<T> ts = JSON.parseArray(t, cls);
			onResult(ts);
		} else {
			onResult(null);
		}
	}

	/**
	 * Does nothing by default; subclasses override it to receive the parsed list.
	 */
	public void onResult(List<T> t) {

	}

}
