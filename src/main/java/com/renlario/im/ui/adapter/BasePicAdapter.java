/*
 * Abstract ViewPager adapter for zoomable images that keys each page by the object getObject
 * returns rather than by its view. Views leaving the pager go into a pool and are reset before
 * reuse, so new PinchImageViews are created only when the pool is empty. Subclasses supply
 * getObject and onDisplayPic, and the tag set on each view ties a key back to its view.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torvalio.widget.PinchImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示图片的Adapter
 *
 */
public abstract class BasePicAdapter<T> extends PagerAdapter {
    private Context mContext;
    private List<T> mDataList;
    private LinkedList<PinchImageView> mCacheList;

    public BasePicAdapter(Context ctx, List<T> list) {
        mContext = ctx;
        if (list == null) {
            mDataList = new ArrayList<T>();
        } else {
            // The caller's list is kept, not copied, so remove also changes it.
            mDataList = list;
        }

        mCacheList = new LinkedList<PinchImageView>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public abstract Object getObject(int position);

    @Override
    public final boolean isViewFromObject(View v, Object obj) {
        // Every view gets a tag in instantiateItem, so the tag is set before this comparison runs.
        return v.getTag().equals(obj);
    }

    @Override
    public int getItemPosition(Object object) {
        // Linear scan for the key's current index; a key no longer returned by getObject yields
        // POSITION_NONE and its page is destroyed.
        for (int i = 0; i < getCount(); i++) {
            Object o = getObject(i);
            if (object.equals(o)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The view is found by the tag set in instantiateItem, then pooled for later reuse.
        PinchImageView img = (PinchImageView) container.findViewWithTag(object);
        container.removeView(img);
        mCacheList.add(img);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PinchImageView img = null;
        if (mCacheList.size() > 0) {
            img = mCacheList.remove();
            img.reset();
        } else {
            img = new PinchImageView(mContext);
        }
        //为每一个 imgView 设置tag
        //因为 destroyItem 用到了这个tag,所以必须设置,否则返回 null 抛出 NullPointException
        Object o = getObject(position);
        img.setTag(o);
        container.addView(img);

        onDisplayPic(img, o);
        return o;
    }

    public abstract void onDisplayPic(PinchImageView imgView, Object o);

    public final T remove(int position) {
        T t = mDataList.remove(position);
        notifyDataSetChanged();
        return t;
    }

}
