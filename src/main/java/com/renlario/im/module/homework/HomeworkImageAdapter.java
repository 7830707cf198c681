/*
 * Abstract RecyclerView adapter for homework photos, backed by the base adapter's data list. It
 * chooses a horizontal or default item layout and can show a delete button on each image.
 * Subclasses decide what a tap does by implementing onImageClick, which receives the whole list
 * and the tapped index. addImage skips a photo whose URL is already listed, and the delete button
 * removes the item at the position the row was bound with.
 */
package com.renlario.im.module.homework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 作业晒图适配器
 * <p>
 * 子类需重写{@link HomeworkImageAdapter#onImageClick(View, SimplePhotoVo, List, int)}方法
 */

public abstract class HomeworkImageAdapter extends BaseRecyclerViewAdapter<SimplePhotoVo, HomeworkImageAdapter.VH> {

    // 是否横向
    private boolean horizontal;
    /**
     * With the one-argument constructor both flags stay false, giving the default layout and no
     * delete button.
     */
    private boolean showDelete;

    public HomeworkImageAdapter(Context context) {
        super(context);
    }

    public HomeworkImageAdapter(Context context, boolean horizontal, boolean showDelete) {
        super(context);
        this.horizontal = horizontal;
        this.showDelete = showDelete;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The flag only swaps the layout resource, so both layouts must contain the iv and
        // fl_delete views that VH looks up.
        return new VH(getLayoutInflater().inflate(horizontal? R.layout.item_homework_image_h: R.layout.item_homework_image, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getImageVoList().get(position), position);
    }

    @Override
    public int getItemCount() {
        return getImageVoList().size();
    }

    /**
     * 子类点击图片事件
     *
     * @param v     点击view
     * @param item  图片Vo
     * @param all   全部图片
     * @param index 点击位置
     */
    public abstract void onImageClick(View v, SimplePhotoVo item, List<SimplePhotoVo> all, int index);

    /**
     * 获取图片Vo列表
     *
     * @return Vo
     */
    public List<SimplePhotoVo> getImageVoList() {
        return getDataList();
    }

    /**
     * 设置图片,清除原来的图片
     *
     * @param imageVos 图片列表
     */
    public void setImageVoList(List<SimplePhotoVo> imageVos) {
        setDataList(imageVos);
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * 添加图片
     *
     * @param imageVo 图片
     * @return 返回true表示添加成功, false表示已存在
     */
    public boolean addImage(final SimplePhotoVo imageVo) {

        // 如果已经存在这个路径图片则不添加
        if (isExist(new Judgment<SimplePhotoVo>() {
            @Override
            public boolean test(SimplePhotoVo element) {
                // Duplicates are found by equal URL strings; the URL of each listed element must
                // be non-null for this comparison.
                return element.getUrl().equals(imageVo.getUrl());
            }
        })) {
            return false;
        }

        add(imageVo);
        return true;
    }

    class VH extends BaseRecyclerViewHolder<SimplePhotoVo> {

        ImageView iv;
        View delete;

        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            delete = itemView.findViewById(R.id.fl_delete);
        }

        @Override
        public void bind(final SimplePhotoVo vo, final int position) {

            // Loads by URL on each bind, so a recycled row gets the new item's image.
            ImageLoader.load(HomeworkImageAdapter.this.getContext(), vo.getUrl(), iv);

            delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image view, not the whole row, is passed as the clicked view, together
                    // with the full list.
                    onImageClick(iv, vo, getImageVoList(), position);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the position captured when this row was bound.
                    HomeworkImageAdapter.this.remove(position);
                }
            });

        }
    }
}
