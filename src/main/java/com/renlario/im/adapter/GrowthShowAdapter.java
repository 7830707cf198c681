/*
 * Generic ObjectBaseAdapter whose getView returns null for every position instead of a row view.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 成长记录列表
 * 
 */
public class GrowthShowAdapter<T> extends ObjectBaseAdapter<T> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
