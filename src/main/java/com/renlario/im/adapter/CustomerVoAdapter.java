/*
 * Searches the friends held by the application's FriendListAction. performFiltering collects the
 * friends whose display name contains the typed text, and publishResults puts them in place of the
 * adapter's list and refreshes it. Each row shows the name from TextdescTool, and a tap opens
 * ChatMainActivity with that friend as the "data" extra.
 */
package com.renlario.im.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.TextView;

import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.ChatMainActivity;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact search of the friend list: the friends fetched by FriendListAction whose name holds
 * the text typed; tapping one opens the chat with that friend.
 */
public class CustomerVoAdapter extends SearchAdapter<CustomerVo> {
	private BaseActivity activity;

	public CustomerVoAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<CustomerVo> found = new ArrayList<CustomerVo>();
				List<CustomerVo> friends = activity.getShangwupanlvApplication().getFriendListAction().getFriendList();
				// Null or empty text, or no friend list yet, gives no matches, so clearing the
				// search empties the list instead of showing all friends. contains is
				// case-sensitive: "Li" matches "Li Ming" but not "li ming".
				if (friends != null && constraint != null && constraint.length() > 0) {
					for (CustomerVo vo : friends) {
						String name = TextdescTool.getCustomerName(vo);
						if (name != null && name.contains(constraint)) found.add(vo);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter runs this on the UI thread, so the inherited list is changed there and
				// refreshed at once.
				lists.clear();
				lists.addAll((List<CustomerVo>) results.values);
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(activity, ChatMainActivity.class);
		intent.putExtra("data", getItem(position));
		activity.startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below works because the root of simple_list_item_1 is a TextView.
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(TextdescTool.getCustomerName(getItem(position)));
		return convertView;
	}
}
