/*
 * Shows the schools of a caller-supplied list in dialog_school rows, each with the school name and
 * an unread marker that is visible only when unRead is above 0. The adapter keeps a reference to
 * the caller's list and reads from it on every call.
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
import com.renlario.im.vo.SchoolVo;

import java.util.List;

public class SchoolVoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SchoolVo> schoolVos;

	public SchoolVoAdapter(Context mCtx, List<SchoolVo> schoolVos) {
		mInflater = LayoutInflater.from(mCtx);
		this.schoolVos = schoolVos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_school, parent, false);
			viewHoder = new ViewHoder(convertView);
			convertView.setTag(viewHoder);
		}else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		SchoolVo schoolVo = getItem(position);
		// The marker is set in both branches, so a recycled row never carries over the previous
		// school's state.
		if (schoolVo.getUnRead() > 0) {
			viewHoder.imgvw_stub.setVisibility(View.VISIBLE);
		}else {
			viewHoder.imgvw_stub.setVisibility(View.GONE);
		}
		viewHoder.txtvw_content.setText(schoolVo.getSchoolName());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so any listener or view that relies on item ids cannot tell the
		// rows apart.
		return 0;
	}

	@Override
	public SchoolVo getItem(int position) {
		return schoolVos.get(position);
	}

	@Override
	public int getCount() {
		return schoolVos.size();
	}
	
	/**
	 * Holds a row's name text and unread image so findViewById runs once per inflated row.
	 */
	class ViewHoder {
			TextView txtvw_content;
			ImageView imgvw_stub;

		public ViewHoder(View v) {
			txtvw_content = (TextView) v.findViewById(R.id.txtvw_content);
			imgvw_stub = (ImageView) v.findViewById(R.id.imgvw_stub);
		}
	}
}
