/*
 * Grid adapter over the caller's list of works. Each cell is inflated from works_view_item and
 * shows the work's picture, loaded by one FinalBitmap made in the constructor, above the work's
 * name. The list is read directly, so the caller's changes show after notifyDataSetChanged.
 */
package com.renlario.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.WorksVo;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/** Grid cells of works: the work's picture over its name. */
public class WorksViewAdapter extends BaseAdapter {

	private List<WorksVo> lists;
	private Context context;
	private FinalBitmap finalBitmap;

	public WorksViewAdapter(List<WorksVo> lists, Context context) {
		this.lists = lists;
		this.context = context;
		finalBitmap = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the list's order, not the work.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.works_view_item, parent, false);
		}
		WorksVo worksVo = lists.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_works_item);
		// The placeholder is set first. Without it, a recycled cell would keep the previous work's
		// picture while loading or when the URL is empty.
		img.setImageResource(R.drawable.ic_launcher);
		if (worksVo.getUrl() != null && !worksVo.getUrl().equals("")) finalBitmap.display(img, worksVo.getUrl());
		((TextView) convertView.findViewById(R.id.txtvw_works_item)).setText(worksVo.getName());
		return convertView;
	}
}
