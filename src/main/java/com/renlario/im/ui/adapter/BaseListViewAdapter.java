/*
 * Abstract list-view adapter base that adds only a stored Context, read back through getContext,
 * to ObjectBaseAdapter.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;

/**
 * 
 * 基础的 ListView 适配器
 *
 */
public abstract class BaseListViewAdapter<T> extends ObjectBaseAdapter<T> {
	
	private Context mContext;
	
	public BaseListViewAdapter(Context context) {
		mContext = context;
	}
	
	public Context getContext(){
		return this.mContext;
	}

}
