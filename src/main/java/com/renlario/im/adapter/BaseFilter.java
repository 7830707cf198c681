/*
 * Base for list filters: performFiltering tests each item with the subclass's isInclude, and the
 * subclass applies the outcome in publishResults.
 */
package com.renlario.im.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilter<T> extends Filter {
	protected List<T> mData;
	private ArrayList<T> mFilterData;

	public BaseFilter(List<T> data) {
		mData = data;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();

		// The first run copies mData once and later runs filter that copy, so items added to mData
		// afterwards are not seen.
		if (mFilterData == null) {
			mFilterData = new ArrayList<T>(mData);
		}

		// A null or empty prefix returns the copy itself, with all its items, rather than a new
		// list.
		if (prefix == null || prefix.length() == 0) {
			ArrayList<T> list = mFilterData;
			results.values = list;
			results.count = list.size();
		} else {
			final ArrayList<T> unfilteredValues = mFilterData;
			int count = unfilteredValues.size();

			final ArrayList<T> newValues = new ArrayList<T>(count);

			for (int i = 0; i < count; i++) {
				T h = unfilteredValues.get(i);
				boolean isInclude = isInclude(h, prefix);
				if (isInclude) {
					newValues.add(h);
				}
			}

			results.values = newValues;
			results.count = newValues.size();
		}
		return results;
	}

	protected abstract void publishResults(CharSequence constraint,
			FilterResults results);

	public abstract boolean isInclude(T t, CharSequence prefix);

}
