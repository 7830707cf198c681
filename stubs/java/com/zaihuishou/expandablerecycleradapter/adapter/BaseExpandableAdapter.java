// Stand-in for ExpandableRecyclerAdapter's BaseExpandableAdapter
// (com.zaihuishou.expandablerecycleradapter.adapter): a RecyclerView adapter over a flat list of
// rows, where a parent row (an ExpandableListItem) can insert its children after itself or take
// them out again. Subclasses map each model to a row kind and each kind to an AbstractAdapterItem.
package com.zaihuishou.expandablerecycleradapter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The rows as shown: parents, each followed by its children while expanded. */
    protected List<Object> mDataList;
    private final List<Object> mTypes = new ArrayList<>();

    protected BaseExpandableAdapter(List<?> data) {
        mDataList = new ArrayList<>();
        if (data != null) {
            for (Object o : data) {
                mDataList.add(o);
                if (o instanceof ExpandableListItem && ((ExpandableListItem) o).isExpanded()
                        && ((ExpandableListItem) o).getChildItemList() != null) {
                    mDataList.addAll(((ExpandableListItem) o).getChildItemList());
                }
            }
        }
    }

    public abstract AbstractAdapterItem<Object> getItemView(Object type);

    public abstract Object getItemViewType(Object t);

    public List<Object> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemViewType(mDataList.get(position));
        int index = mTypes.indexOf(type);
        if (index < 0) {
            mTypes.add(type);
            index = mTypes.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbstractAdapterItem<Object> item = getItemView(mTypes.get(viewType));
        View root = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        ItemHolder holder = new ItemHolder(root, item);
        item.attach(this, holder);
        item.onBindViews(root);
        item.onSetViews();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).item.onUpdateViews(mDataList.get(position), position);
    }

    /** Number of rows after the parent at position that are its shown children. */
    private int shownChildren(int position) {
        List<?> children = ((ExpandableListItem) mDataList.get(position)).getChildItemList();
        int n = 0;
        while (children != null && n < children.size() && position + 1 + n < mDataList.size()
                && mDataList.get(position + 1 + n) == children.get(n)) {
            n++;
        }
        return n;
    }

    public void expandParent(int position) {
        if (!(mDataList.get(position) instanceof ExpandableListItem)) {
            return;
        }
        ExpandableListItem parent = (ExpandableListItem) mDataList.get(position);
        parent.setExpanded(true);
        List<?> children = parent.getChildItemList();
        if (children != null && !children.isEmpty() && shownChildren(position) == 0) {
            mDataList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
        notifyItemChanged(position);
    }

    public void collapseParent(int position) {
        if (!(mDataList.get(position) instanceof ExpandableListItem)) {
            return;
        }
        ((ExpandableListItem) mDataList.get(position)).setExpanded(false);
        int n = shownChildren(position);
        if (n > 0) {
            mDataList.subList(position + 1, position + 1 + n).clear();
            notifyItemRangeRemoved(position + 1, n);
        }
        notifyItemChanged(position);
    }

    /** Expands every parent row, so all child rows show. */
    public void expandAllParents() {
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (mDataList.get(i) instanceof ExpandableListItem) {
                expandParent(i);
            }
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final AbstractAdapterItem<Object> item;

        ItemHolder(View itemView, AbstractAdapterItem<Object> item) {
            super(itemView);
            this.item = item;
        }
    }
}
