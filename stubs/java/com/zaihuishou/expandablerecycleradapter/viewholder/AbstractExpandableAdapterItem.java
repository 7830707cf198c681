// Stand-in for ExpandableRecyclerAdapter's AbstractExpandableAdapterItem
// (com.zaihuishou.expandablerecycleradapter.viewholder): a parent row that shows or hides its
// model's child rows below it.
package com.zaihuishou.expandablerecycleradapter.viewholder;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

public abstract class AbstractExpandableAdapterItem extends AbstractAdapterItem<Object> {
    private ExpandableListItem expandableListItem;

    /** The shown model, or null when it is not an ExpandableListItem. */
    public ExpandableListItem getExpandableListItem() {
        return expandableListItem;
    }

    @Override
    public void onUpdateViews(Object model, int position) {
        expandableListItem = model instanceof ExpandableListItem ? (ExpandableListItem) model : null;
    }

    public void expandView() {
        if (adapter != null && holder.getAdapterPosition() >= 0) {
            adapter.expandParent(holder.getAdapterPosition());
            onExpansionToggled(true);
        }
    }

    public void collapseView() {
        if (adapter != null && holder.getAdapterPosition() >= 0) {
            adapter.collapseParent(holder.getAdapterPosition());
            onExpansionToggled(false);
        }
    }

    public abstract void onExpansionToggled(boolean expanded);
}
