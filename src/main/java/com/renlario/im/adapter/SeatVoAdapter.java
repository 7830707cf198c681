/*
 * Shows one status icon per seat, chosen by the seat's type code; a seat with no sid keeps its
 * slot but hides the icon.
 */
package com.renlario.im.adapter;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.vo.SeatVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeatVoAdapter extends ObjectBaseAdapter<SeatVo> {
	private LayoutInflater inflater;
	/**
	 * Type code to selected-state drawable; codes absent here fall back to the unselected work
	 * icon in getView.
	 */
	private Map<String, Integer> typeIcons;

	public SeatVoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		typeIcons = new HashMap<String, Integer>();
		/* 出勤 */
		typeIcons.put("1", R.drawable.sign_work_sel);
		/* 忙碌 */
		typeIcons.put("3", R.drawable.sign_busy_sel);
		/* 生病中 */
		typeIcons.put("4", R.drawable.sign_ill_sel);
	}

	@Override
	public void addList(List<SeatVo> seatVos) {
		lists.addAll(seatVos);
		notifyDataSetChanged();
	}

	@Override
	public void removeAll() {
		lists.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgvw_status;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sign_history_seat,
					parent, false);
			imgvw_status = (ImageView) convertView
					.findViewById(R.id.imgvw_status);
			// The tag holds the ImageView itself rather than a holder object, since it is the only
			// view the row updates.
			convertView.setTag(imgvw_status);
		} else {
			imgvw_status = (ImageView) convertView.getTag();
		}
		SeatVo seatVo = getItem(position);
		if (seatVo.getSid() == null) {
			// INVISIBLE rather than GONE keeps the cell's space, so the row's layout does not
			// shift.
			imgvw_status.setVisibility(View.INVISIBLE);
		} else {
			imgvw_status.setVisibility(View.VISIBLE);
			// A type such as "2" or null is not a key, so it gets sign_work_unsel.
			if (typeIcons.containsKey(seatVo.getType())) {
				imgvw_status.setImageResource(typeIcons.get(seatVo.getType()));
			} else {
				imgvw_status.setImageResource(R.drawable.sign_work_unsel);
			}
		}
		return convertView;
	}
}
