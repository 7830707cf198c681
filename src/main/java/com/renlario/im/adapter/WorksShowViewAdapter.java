package com.renlario.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;

import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.WorksVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the works shown one by one (GrowthFileVo or WorksVo, as the callers pass them), each a
 * PhotoViewItem of the work's picture; getItem gives the page of a position once it was shown.
 */
public class WorksShowViewAdapter extends PagerAdapter {

	private Context context;
	private List<?> lists;
	private Map<Integer, PhotoViewItem> items = new HashMap<Integer, PhotoViewItem>();

	public WorksShowViewAdapter(Context context, List<?> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	public PhotoViewItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoViewItem item = items.get(position);
		if (item == null) {
			item = new PhotoViewItem(context);
			items.put(position, item);
			Object work = lists.get(position);
			item.setData(work instanceof WorksVo ? ((WorksVo) work).getUrl() : work == null ? null : ((GrowthFileVo) work).getUrl(), "1");
		}
		if (item.getParent() == null) container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
