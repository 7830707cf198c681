package com.renlario.im.vo.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of pages (e.g. one emoji set) shown in the emoji pager; subclasses' builders fill
 * pageCount and pageEntityList.
 */
public class PageSetEntity<T extends PageEntity> {
    protected final int mPageCount;
    protected final List<T> mPageEntityList;

    public PageSetEntity(Builder builder) {
        mPageCount = builder.pageCount;
        mPageEntityList = builder.pageEntityList;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public List<T> getPageEntityList() {
        return mPageEntityList;
    }

    public static class Builder<T extends PageEntity> {
        protected int pageCount;
        protected List<T> pageEntityList = new ArrayList<>();

        public PageSetEntity<T> build() {
            pageCount = pageEntityList.size();
            return new PageSetEntity<>(this);
        }
    }
}
