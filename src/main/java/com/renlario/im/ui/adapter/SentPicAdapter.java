/*
 * Backs a photo grid whose last cell is always an add button, seeded by the constructor's
 * CommentPicUploadVo(true). addList inserts new items ahead of that cell, and removeAll restores
 * it alone. getView sizes every cell as a square from the grid's width and draws the add button at
 * the last position. getImageList and getImageCount skip the add item and report only real
 * pictures.
 */
package com.renlario.im.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.vo.circle.CommentPicUploadVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class SentPicAdapter extends ObjectBaseAdapter<CommentPicUploadVo> {

    public static final int MAX_COUNT = 9;
    private OnSpecifiedItemListener mListener;
    private int mPhotoSize = 0 ;

    public SentPicAdapter() {
        lists.add(new CommentPicUploadVo(true));
    }



    public interface OnSpecifiedItemListener {
        void onPicLongClick(CommentPicUploadVo vo);

        void onAddPicClick(int picSize);
    }

    @Override
    public void addList(List<CommentPicUploadVo> list) {
        // Inserts at lists.size() - 1 so the add button stays last. For example, with only the
        // button present, the new pictures go in at index 0.
        super.addList(list, lists.size() - 1);
    }

    @Override
    public void addObject(CommentPicUploadVo object) {
        super.addObject(object);
    }

    @Override
    public void removeAll() {
        // Clearing drops the add button too, so it is put back before the redraw.
        lists.clear();
        lists.add(new CommentPicUploadVo(true));
        notifyDataSetChanged();
    }

    public void setOnSpecifiedItemListener(OnSpecifiedItemListener listener) {
        mListener = listener;
    }

    public String getJSONString() {
        String jsonStr = JSON.toJSONString(lists);
        Logger.d("xdyLog.Show", "jsonStr: " + jsonStr);
        return jsonStr;
    }

    /**
     * Returns the first item with a local path but no URL, or null. The add item never matches
     * while its path is empty.
     */
    public CommentPicUploadVo getCurUploadVo() {
        for(CommentPicUploadVo vo : lists) {
            if(vo == null)
                continue;
            String localPath = vo.getPhotoAbsPath();
            String url = vo.getPhotoUrl();
            if(TextUtils.isEmpty(localPath) == false && TextUtils.isEmpty(url))
                return vo;
        }
        return null;
    }

    /**
     * 获取显示图片的长宽
     */
    private void getPhotoSize(ViewGroup parent) {
        // Computed once and cached while nonzero. For example, a 1080 px wide screen with 20 px
        // padding on each side and 4 columns spaced 10 px apart gives (1080 - 40 - 30) / 4 = 252
        // px.
        if(mPhotoSize == 0) {
            // 计算图片的长宽
            int col = 4;
            int allPadding = parent.getPaddingLeft() + parent.getPaddingRight();
            if(parent instanceof GridView) {
                GridView gv = (GridView) parent;
                col = gv.getNumColumns();
                int hSpace = gv.getHorizontalSpacing();
                allPadding += hSpace * (col - 1);
            }
            int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            mPhotoSize = (screenWidth - allPadding) / col;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        getPhotoSize(parent);
        ViewHolder holder = ViewHolder.get(ctx, convertView, parent, R.layout.item_add_photo, position);
        View itemView = holder.getConvertView();
        itemView.setBackgroundColor(Color.WHITE);
        ImageView ivContent = holder.getView(R.id.iv_content);
        // Fixed square layout params keep every cell, including the add button, the same size.
        itemView.setLayoutParams(new AbsListView.LayoutParams(mPhotoSize, mPhotoSize));

        ImageView ivDelBtn = holder.getView(R.id.iv_del_pic);

        CommentPicUploadVo vo = getItem(position);

        // The last position is drawn as the add button whatever item sits there.
        if(position == getCount()-1) { // 最后一个为添加按钮
            ivContent.setImageResource(R.drawable.btn_kb_sel_pic);
        } else {
            ImageOptions imageOptions = XUtilsBitmapFactory.getImageOptions(ctx);
            XUtilsBitmapFactory.display(ivContent, vo.getPhotoAbsPath(), imageOptions);
        }

        return itemView;
    }

    public int getImageCount() {
        List<CommentPicUploadVo> list = getImageList();
        return list==null ? 0 : list.size();
    }

    public List<CommentPicUploadVo> getImageList() {
        List<CommentPicUploadVo> list = new ArrayList<CommentPicUploadVo>();
        if(isEmpty())
            return list;

        int cnt = getCount();
        for(int i=0; i<cnt; i++) {
            CommentPicUploadVo vo = getItem(i);
            // Only non-add items are collected, so a list holding just the button yields an empty
            // list and a count of 0.
            if(vo.isAdd() == false)
                list.add(vo);
        }
        return list;
    }



}
