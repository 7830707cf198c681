/*
 * Recycler adapter that renders each Integer item as the background drawable of the image view in
 * item_image and passes every row tap to the subclass through onDiySortClick, which subclasses
 * must implement.
 */
package com.renlario.im.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

/**
 * 自定义分类
 *
 */
public abstract class DiySortAdapter extends BaseRecyclerViewAdapter<Integer, DiySortAdapter.ViewHolder> {
    public DiySortAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row take the parent's layout
        // params while the RecyclerView attaches it itself.
        final View view = getLayoutInflater().inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Called on a row tap with the tapped view, the bound Integer and the adapter position
     * captured at bind time.
     */
    public abstract void onDiySortClick(View view, Integer entity, int position);

    class ViewHolder extends BaseRecyclerViewHolder<Integer> {
        DynamicHeightImageView mDhiv;

        public ViewHolder(View itemView) {
            super(itemView);
            mDhiv = (DynamicHeightImageView) itemView.findViewById(R.id.dhiv);
        }

        @Override
        public void bind(final Integer entity, final int position) {
            // The Integer item is used directly as a drawable resource id for the background.
            mDhiv.setBackgroundResource(getData(position));

            // The listener is replaced on every bind, so a recycled row always reports the entity
            // and position it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDiySortClick(v, entity, position);
                }
            });
        }
    }
}
