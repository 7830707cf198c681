/*
 * Flattens a list of emoji page sets into one run of pager positions, with each set's pages
 * following the pages of the sets added before it. getCount adds up the sets' page counts, and
 * getPageEntity maps a flat position back to one page of one set. instantiateItem asks that page
 * to build its view, attaches the view to the container and returns the view itself as the page
 * key, which isViewFromObject then compares by identity.
 */
package com.renlario.im.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renlario.im.vo.emoji.PageEntity;
import com.renlario.im.vo.emoji.PageSetEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji pager's pages: the pages of each added set, one set after another. Each page builds
 * its own view (PageEntity.instantiateItem).
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private final List<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public void add(PageSetEntity pageSetEntity) {
        if (pageSetEntity != null) {
            mPageSetEntityList.add(pageSetEntity);
        }
    }

    public List<PageSetEntity> getPageSetEntityList() {
        return mPageSetEntityList;
    }

    /**
     * Subtracts each earlier set's count until the position falls inside a set: with sets of 3 and
     * 2 pages, position 4 skips the first set (4 - 3 = 1) and returns page 1 of the second.
     * Returns null past the last page.
     */
    private PageEntity getPageEntity(int position) {
        for (PageSetEntity set : mPageSetEntityList) {
            if (position < set.getPageCount()) {
                return (PageEntity) set.getPageEntityList().get(position);
            }
            position -= set.getPageCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            count += set.getPageCount();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageEntity page = getPageEntity(position);
        View view = page.instantiateItem(container, position, page);
        // A page may return a view that is already attached somewhere, so it is detached first;
        // addView throws for a view that still has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
