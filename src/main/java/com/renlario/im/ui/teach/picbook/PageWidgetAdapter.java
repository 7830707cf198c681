/*
 * Supplies PageWidget with one ImageView per picture-book page, loading each page's picture from
 * its url through xUtils. The list is held by reference, so its count and items are read again on
 * each call.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlario.im.vo.teach.picbook.ImgListVo;

import org.xutils.x;

import java.util.List;

/**
 * The pages of a picture book for PageWidget: each page shows its picture.
 */
public class PageWidgetAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ImgListVo> mList;

    public PageWidgetAdapter(Context context, List<ImgListVo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so PageWidget, which checks the count first, never
        // asks getItem or getView for a page.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ImgListVo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // PageWidget always passes null as convertView, so each page turn builds a fresh
        // ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        x.image().bind(imageView, getItem(position).getImgUrl());
        return imageView;
    }
}
