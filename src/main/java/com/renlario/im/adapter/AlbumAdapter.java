/*
 * Shows each album's name in a plain TextView.
 */
package com.renlario.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.AlbumVo;

/** The albums of the growth record, one name a cell. */
public class AlbumAdapter extends ObjectBaseAdapter<AlbumVo> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView is reused only when it is a TextView; otherwise a new TextView is created.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(getItem(position).getAlbumName());
		return view;
	}
}
