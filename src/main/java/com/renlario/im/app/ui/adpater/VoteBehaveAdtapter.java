/*
 * Shows vote options as rows of a name and a check box, keeping a single choice among them.
 * Selection is stored in selectedMap by item id, not in the row views. Recycled views are
 * therefore re-checked from the map on every bind. onItemClick, which takes effect once this
 * adapter is the list's OnItemClickListener, rewrites the map so only the clicked id is true and
 * then redraws.
 */
package com.renlario.im.app.ui.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.VoteBehaceItemVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteBehaveAdtapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private int groupPosition;
	/**
	 * Held by reference, so getCount and getItem always see the caller's current list.
	 */
	private List<VoteBehaceItemVo> groupList;
	private Context context;
	/**
	 * Starts empty; an id with no entry is shown unchecked.
	 */
	private Map<String, Boolean> selectedMap;
	public VoteBehaveAdtapter(Context context, List<VoteBehaceItemVo> groupList) {
		this.context = context;
		this.groupList = groupList;
		selectedMap = new HashMap<String, Boolean>();
		for (VoteBehaceItemVo vo : groupList) {

		}

	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public VoteBehaceItemVo getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.vote_item_layout, null);
			viewHolder = ViewHolder.getInstance(convertView);
			convertView.setTag(viewHolder);
		}
		Logger.v("xdyLog.Show", "------------position:"+position+"------------");
		bindView(viewHolder, position, convertView);
		return convertView;
	}

	private void bindView(ViewHolder viewHolder, int position, View convertView) {
		VoteBehaceItemVo vo = getItem(position);
		
		groupPosition = position;
		String nameString = vo.getItemName();
		viewHolder.name.setText(nameString);
		// 没有记录的项按未选中处理
		Boolean checked = selectedMap.get(vo.getItemId());
		// A missing entry yields null, which this check treats as unchecked.
		viewHolder.selected.setChecked(checked != null && checked.booleanValue());
	}


	@Override
	public void onItemClick(AdapterView<?> groupView, View groupItem,
			int position, long id) {
		// Writes false, keyed by item id, for every row whose item id differs from the clicked
		// item's id, then marks the clicked item's id as selected.
		for (int i = 0; i < groupList.size(); i++) {
			if (groupList.get(i).getItemId() != getItem(position).getItemId()) {
				selectedMap.put(groupList.get(i).getItemId(), false);
			}
		}
		// Rows sharing one item id share one map entry, so they check together.
		selectedMap.put(getItem(position).getItemId(), true);
		// Invalidating makes the list rebind every visible row, so the previous choice's check box
		// clears.
		notifyDataSetInvalidated();
	}

	static class ViewHolder {
		LinearLayout vote_layout;
		CheckBox selected;
		TextView name;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.vote_layout = (LinearLayout) view
					.findViewById(R.id.vote_layout);
			viewHolder.selected = (CheckBox) view.findViewById(R.id.list_select);
			viewHolder.name = (TextView) view.findViewById(R.id.list_name);
			return viewHolder;
		}
	}

}
