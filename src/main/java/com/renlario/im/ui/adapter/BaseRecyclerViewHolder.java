package com.renlario.im.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one BaseRecyclerViewAdapter row; bind fills it for the element at position.
 */
public abstract class BaseRecyclerViewHolder<E> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(E element, int position);

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
