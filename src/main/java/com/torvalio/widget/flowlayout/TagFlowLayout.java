/*
 * Rebuilds all tag views from the adapter whenever it reports a change, registering itself as the
 * adapter's change listener in setAdapter. Each tag's click listener captures its position.
 * Selection lives in mSelected, which every rebuild empties, so selections do not survive a data
 * change. The click handler reads the listener fields at tap time, so they may be set before or
 * after the adapter.
 */
package com.torvalio.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of the tags of a TagAdapter. A tap on a tag goes to the OnTagClickListener; with an
 * OnSelectListener set, the tap also toggles the tag's selected state and reports the positions
 * now selected.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mAdapter;
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;
    private final Set<Integer> mSelected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        // The adapter must be non-null; the rebuild runs at once, so the tags show without a
        // separate notifyDataChanged.
        adapter.setOnDataChangedListener(this);
        onChanged();
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged() {
        removeAllViews();
        mSelected.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View tag = mAdapter.getView(this, i, mAdapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSelectListener != null) {
                        // Set.remove returns false when the position was not selected, so this one
                        // test both deselects and, when falling through, selects.
                        if (!mSelected.remove(position)) {
                            mSelected.add(position);
                        }
                        tag.setSelected(mSelected.contains(position));
                        // The listener gets a copy, so changes it makes to the set leave mSelected
                        // as it was.
                        mOnSelectListener.onSelected(new HashSet<>(mSelected));
                    }
                    if (mOnTagClickListener != null) {
                        // Runs after the selection update, so a click listener sees the tag's new
                        // selected state.
                        mOnTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }
}
