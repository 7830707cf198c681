// Stand-in for ExpandableRecyclerAdapter's AbstractAdapterItem (com.zaihuishou.expandablerecycleradapter.viewholder):
// one row kind of a BaseExpandableAdapter: its layout, view lookup and binding of a model.
package com.zaihuishou.expandablerecycleradapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;

public abstract class AbstractAdapterItem<T> {
    BaseExpandableAdapter adapter;
    RecyclerView.ViewHolder holder;

    public abstract int getLayoutResId();

    /** Called once, with the row's inflated view. */
    public abstract void onBindViews(View root);

    /** Called once, after onBindViews. */
    public abstract void onSetViews();

    /** Called each time the row shows a model. */
    public abstract void onUpdateViews(T model, int position);

    /** Links the row to its adapter and holder; called by BaseExpandableAdapter. */
    public void attach(BaseExpandableAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
