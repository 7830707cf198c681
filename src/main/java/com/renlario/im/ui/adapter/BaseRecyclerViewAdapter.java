/*
 * Generic RecyclerView adapter base that owns the element list and follows every mutation with
 * notifyDataSetChanged and then an onDataChanged callback. Lookups go through getData(int), which
 * returns null outside the list, and through Judgment predicates that scan from the first element.
 * It also keeps the RecyclerView while attached and a single-selection index that subclasses can
 * read when binding.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装 RecyclerView 的 Adapter
 * <p/>
 * E is Element's data type
 * VH is RecyclerView.ViewHolder
 */
public abstract class BaseRecyclerViewAdapter<E, VH extends BaseRecyclerViewHolder<E>>
        extends RecyclerView.Adapter<VH> {


    private List<E> mDataList = new ArrayList<>();
    /**
     * Holds -1 when nothing is selected; changing it redraws the whole list.
     */
    private int mSingleSelectionPosition = POSITION_NONE;
    private Context mContext;
    /**
     * A no-op default listener lets every mutation call onDataChanged without a null check.
     */
    private onDataChangedListener<E> mOnDataChangedListener = new onDataChangedListener<E>() {
        @Override
        public void onDataChanged(List<E> data) {

        }
    };
    private RecyclerView mRecyclerView;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public void setOnDataChangedListener(onDataChangedListener<E> onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Held only between attach and detach; getRecyclerView returns null otherwise.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Context getContext() {
        return mContext;
    }

    public int getSingleSelectionPosition() {
        return mSingleSelectionPosition;
    }

    public void setSingleSelectionPosition(int singleSelectionPosition) {
        mSingleSelectionPosition = singleSelectionPosition;
        notifyDataSetChanged();
    }

    public List<E> getDataList() {
        return mDataList;
    }

    public void setDataList(List<E> dataList) {
        // A null list becomes an empty one; a non-null list is used as it is, so later add and
        // remove calls also change the caller's list.
        mDataList = dataList == null ? new ArrayList<E>() : dataList;
        notifyDataSetChanged();
        mOnDataChangedListener.onDataChanged(mDataList);
    }

    public int getSize() {
        return getDataList().size();
    }

    public boolean isEmpty() {
        return getDataList().isEmpty();
    }

    public boolean isExist(Judgment<E> j) {
        return getDataPosition(j) != -1;
    }

    public E getData(Judgment<E> j) {
        int position = getDataPosition(j);
        // getDataPosition returns -1 when nothing matches, the same value as POSITION_NONE, so a
        // miss yields null.
        if (POSITION_NONE == position) {
            return null;
        }
        return getData(position);
    }

    public int getDataPosition(Judgment<E> j) {
        // Returns the first matching index; with elements [a,b,b] and a test matching b, the
        // result is 1.
        for (int i = 0, size = getItemCount(); i < size; i++) {
            if (j.test(getData(i))) {
                return i;
            }
        }
        return -1;
    }

    public E getData(int position) {
        if (!isLegalPositionToGet(position))
            return null;
        else
            return getDataList().get(position);
    }

    @Override
    public int getItemCount() {
        return getSize();
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public boolean remove(int position) {
        if (!isLegalPositionToGet(position)) {
            return false;
        }
        mDataList.remove(position);
        notifyDataSetChanged();
        mOnDataChangedListener.onDataChanged(mDataList);
        return true;
    }

    public void removeAll() {
        mDataList.clear();
        notifyDataSetChanged();
        mOnDataChangedListener.onDataChanged(mDataList);
    }

    public void add(E data) {
        mDataList.add(data);
        notifyDataSetChanged();
        mOnDataChangedListener.onDataChanged(mDataList);
    }

    public void add(List<E> data) {
        // The argument must not be null, since addAll rejects it.
        mDataList.addAll(data);
        notifyDataSetChanged();
        mOnDataChangedListener.onDataChanged(mDataList);
    }

    protected boolean isLegalPositionToGet(int position) {
        // Accepts 0 through size-1; with 3 elements, -1 and 3 are rejected, and an empty list
        // rejects every position.
        return (position >= 0) && (position <= getSize() - 1);
    }


    public interface Judgment<E> {
        boolean test(E e);
    }

    public interface onDataChangedListener<E> {
        void onDataChanged(List<E> data);
    }

    public static final int POSITION_NONE = -1;
}
