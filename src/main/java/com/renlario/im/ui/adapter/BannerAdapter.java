/*
 * Feeds a ViewPager with rounded image pages, one per item in an internal list, and reports
 * showing, clicking, selection and list replacement to a single OnDataChangeListener. Each page
 * starts as a blank ShapedImageView that the listener fills in onShow, both when the page is
 * created and again when it becomes the primary item. The adapter must also be registered as the
 * pager's page-change listener for onPageSelected to be reported.
 */
package com.renlario.im.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvalio.widget.ShapedImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Backing list; addList replaces its contents rather than appending to it.
     */
    private List<T> mAdList = new ArrayList<>();
    public static final float CENTER_ITEM_RATIO = 0.9f;
    private OnDataChangeListener mOnDataChangeListener;

    public interface OnDataChangeListener<T>{
        void onPageSelected(int position, T vo);
        void onClick(int position, T vo,List<T> list);
        void onShow(ShapedImageView shapeImg, T vo);
        void onAddList(List<T> list);

    }
    public void addList(List<T> adlist){

        // A list already wholly contained in the current one is ignored. Example: with [A,B,C]
        // shown, [B] changes nothing, while [B,D] replaces the list with [B,D].
        if (adlist!=null &&!mAdList.containsAll(adlist)) {
            mAdList.clear();
            mAdList.addAll(adlist);
            notifyDataSetChanged();
            // The listener receives the adapter's own list, not the argument.
            if (mOnDataChangeListener!=null) {
                mOnDataChangeListener.onAddList(mAdList);
            }
        }
    }

    public void removeAll(){
        mAdList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages capture their item when created, so they are rebuilt whenever the list changes.
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ShapedImageView view = new ShapedImageView(container.getContext());
        view.setShapeMode(1);
        view.setRadius(15);//圆角半径
        // The item and position are captured for the click handler, so a page shows stale data
        // unless it is rebuilt after the list changes.
        final T curVo = mAdList.get(position);
        if (mOnDataChangeListener!=null) {
            mOnDataChangeListener.onShow(view,curVo);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDataChangeListener!=null) {
                    mOnDataChangeListener.onClick(position,curVo,mAdList);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // Skips a primary-item callback for a position that no longer exists after the list
        // shrank.
        if (position >= mAdList.size()) {
            return;
        }
        final T curVo2 = mAdList.get(position);
        if (mOnDataChangeListener!=null) {
            mOnDataChangeListener.onShow((ShapedImageView) object,curVo2);
        }
    }

    @Override
    public float getPageWidth(int position) {
        T curVo2 = mAdList.get(position);
        return 1f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (getCount() != 0) {
            // Folds the pager position back into the list range; with 4 items, position 6 maps to
            // 2.
            position = position % getCount();
        }
        if (mOnDataChangeListener!=null) {
            mOnDataChangeListener.onPageSelected(position,mAdList.get(position));
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setOnDataChangeListener(OnDataChangeListener listener){
        mOnDataChangeListener = listener;
    }
}
