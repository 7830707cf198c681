/*
 * Binds a two-level checklist of AbsGroupVo groups and their child entries to an
 * ExpandableListView. The selection state lives on the VOs themselves. Each checkbox listener
 * updates a child's select flag and the group's checked flag, then calls notifyDataSetChanged, so
 * every row, including the group's selected-count label, is redrawn from that state. The adapter
 * is also its own OnChildClickListener, so tapping anywhere on a child row toggles it as its
 * checkbox would. selectAll and isSelectAll work across every group at once.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.exlv.AbsGroupVo;

import java.util.List;

public class SelectExListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    private Context mContext;
    private List<? extends AbsGroupVo> mGroupList;

    public SelectExListAdapter(Context ctx, List<? extends AbsGroupVo> groupList) {
        mContext = ctx;
        mGroupList = groupList;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as zero groups, so the view can be built before data is
        // supplied.
        return mGroupList!=null ? mGroupList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList==null ? 0 : mGroupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList!=null ? mGroupList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. They stay stable only while the group list and child lists are
        // not reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_select_group, groupPosition);
        final AbsGroupVo vo = mGroupList.get(groupPosition);
        TextView tvGroupName = holder.getView(R.id.tv_group_name);
        ImageView ivFoldArrow = holder.getView(R.id.iv_fold_arrow);
        CheckBox cbChecked = holder.getView(R.id.cb_group);
        TextView tvCheckedNum = holder.getView(R.id.tv_checked_num);


        tvGroupName.setText(vo.getGroupName());
        if(isExpanded)
            ivFoldArrow.setImageResource(R.drawable.ic_exlv_unfold);
        else
            ivFoldArrow.setImageResource(R.drawable.ic_exlv_fold);

        cbChecked.setChecked(vo.isChecked());

        List<AbsGroupVo.AbsChildVo> data = vo.getChildList();
        int selectCount = 0;
        // Counts the selected children for the group's "selected N" label. For example, 2 of 5
        // selected shows 2.
        for(AbsGroupVo.AbsChildVo childVo : data) {
            if(childVo.isSelect())
                selectCount++;
        }
        final List<AbsGroupVo.AbsChildVo> childList = data;
        // Ticking the group checkbox pushes its new state onto every child, which selects or
        // clears the whole group.
        cbChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                boolean isCheck = cb.isChecked();
                vo.setChecked(isCheck);
                for(AbsGroupVo.AbsChildVo childVo : childList) {
                    childVo.setSelect(isCheck);
                    notifyDataSetChanged();
                }
            }
        });
        tvCheckedNum.setText("已选" + selectCount + "人");

        return holder.getConvertView();
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_select_child, childPosition);
        View itemView = holder.getConvertView();
        TextView tvChildName = holder.getView(R.id.tv_child_name);
        CheckBox cbChild = holder.getView(R.id.cb_child);

        final AbsGroupVo.AbsChildVo childVo = (AbsGroupVo.AbsChildVo) getChild(groupPosition, childPosition);
        String uname = childVo.getChildName();

        // The listener is attached before setChecked, so a state change fired by setChecked on a
        // recycled view reaches this row's childVo and not the one it was bound to before.
        cbChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                childVo.setSelect(isChecked);
                final AbsGroupVo groupVo = (AbsGroupVo) getGroup(groupPosition);
                // Unticking a child always clears the group. Ticking one sets the group only when
                // every child is now selected. For example, with 3 children of which 2 are already
                // selected, ticking the third checks the group.
                if(! isChecked) {
                    // 如果自己不是选中状态，则组必然不是选中状态
                    groupVo.setChecked(false);
                } else {

                    // 如果自己是选中状态，则需要判断组内其它数据是否都为选中状态，如果是则组即为选中状态，否则组不会变为选中状态
                    List<AbsGroupVo.AbsChildVo> childList = groupVo.getChildList();
                    for(AbsGroupVo.AbsChildVo child : childList) {
                        if(! child.isSelect()) {
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    groupVo.setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
        cbChild.setChecked(childVo.isSelect());
        tvChildName.setText(uname);

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 全选/全不选
     */
    public boolean selectAll(boolean isSelect) {
        // Returns the opposite of the flag passed, e.g. selectAll(true) returns false, so a caller
        // can keep it as the action for the next press.
        for(AbsGroupVo groupVo : mGroupList) {
            groupVo.setChecked(isSelect);
            List<AbsGroupVo.AbsChildVo> childVoList = groupVo.getChildList();
            for(AbsGroupVo.AbsChildVo childVo : childVoList) {
                childVo.setSelect(isSelect);
            }
        }
        notifyDataSetChanged();
        return !isSelect;
    }

    public boolean isSelectAll() {
        // Returns true only when every child of every group is selected. Groups with no children
        // never make it false.
        for(AbsGroupVo groupVo : mGroupList) {
            List<AbsGroupVo.AbsChildVo> childVoList = groupVo.getChildList();
            for(AbsGroupVo.AbsChildVo childVo : childVoList) {
                if(! childVo.isSelect())
                    return false;
            }
        }
        return true;
    }

    public List<? extends AbsGroupVo> getGroupList() {
        return mGroupList;
    }

    // 点击子成员
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_child);
        final AbsGroupVo.AbsChildVo childVo = (AbsGroupVo.AbsChildVo) getChild(groupPosition, childPosition);
        // The checkbox has not changed yet, so the child takes the opposite of its current display
        // state.
        childVo.setSelect(! cb.isChecked());
        // If any other child in the group is unselected, the group flag is left alone and only a
        // redraw follows.
        for(int i=0; i<getChildrenCount(groupPosition); i++) {
            AbsGroupVo.AbsChildVo vo = (AbsGroupVo.AbsChildVo) getChild(groupPosition, i);
            if(i == childPosition)
                continue;
            if(! vo.isSelect()) {
                notifyDataSetChanged();
                return true;
            }
        }
        // cb still shows the old state here. Old checked means the child was just deselected, so
        // the group clears; old unchecked means it was just selected and all others are selected
        // too, so the group checks.
        if (cb.isChecked()) {
            mGroupList.get(groupPosition).setChecked(false);
        } else {
            mGroupList.get(groupPosition).setChecked(true);
        }
        notifyDataSetChanged();
        // Returns true to mark the click as handled.
        return true;
    }

}
