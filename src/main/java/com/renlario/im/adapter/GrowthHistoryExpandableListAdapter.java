/*
 * Serves fixed string arrays to an ExpandableListView. Counts and items are read straight from
 * group and child, and ids are positions, which stay stable because the arrays are never changed
 * here. Group and child rows are both built by text(), which inflates the given layout when no
 * view is recycled and sets the text of its text1 view.
 */
package com.renlario.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Two-level list of fixed texts: group[i] heads the row of child[i]. Each row layout shows its
 * text in a TextView with id android:id/text1.
 */
public class GrowthHistoryExpandableListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final String[] group;
	/**
	 * child needs a row for each group index. A group without one makes getChildrenCount and
	 * getChild throw ArrayIndexOutOfBoundsException.
	 */
	private final String[][] child;
	private final int groupLayout, childLayout;

	public GrowthHistoryExpandableListAdapter(Context context, String[] group, String[][] child,
			int groupLayout, int childLayout) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}

	@Override
	public int getGroupCount() { return group.length; }
	@Override
	public int getChildrenCount(int groupPosition) { return child[groupPosition].length; }
	@Override
	public Object getGroup(int groupPosition) { return group[groupPosition]; }
	@Override
	public Object getChild(int groupPosition, int childPosition) { return child[groupPosition][childPosition]; }
	@Override
	public long getGroupId(int groupPosition) { return groupPosition; }
	/**
	 * The child id is only the child's position, so the first child of every group has id 0.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }
	@Override
	public boolean hasStableIds() { return true; }
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, groupLayout, parent, group[groupPosition]);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return text(convertView, childLayout, parent, child[groupPosition][childPosition]);
	}

	private View text(View convertView, int layout, ViewGroup parent, String text) {
		// A recycled view is used as it is. Both layouts must contain android:id/text1, or the
		// next line throws NullPointerException.
		View v = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(text);
		return v;
	}
}
