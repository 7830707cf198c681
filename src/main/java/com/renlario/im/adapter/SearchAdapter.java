/*
 * Abstract base for adapters that filter their items and handle item clicks; filter passes the
 * query to getFilter().
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.widget.AdapterView;
import android.widget.Filterable;

public abstract class SearchAdapter<T> extends ObjectBaseAdapter<T> implements
		Filterable, AdapterView.OnItemClickListener {

	/**
	 *
	 *@Description: 设置过滤查询<br>
	 */
	public void filter(CharSequence filter) {
		getFilter().filter(filter);
	}

}
