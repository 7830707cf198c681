/*
 * Lists comments on a submitted homework, each with an avatar, name, time, emoji-rendered text and
 * an optional image grid. getView reuses each row's ViewHolder through the view tag. bind resets
 * every field and listener so recycled rows show the new item. Tapping a row calls the abstract
 * onCommentClick. Tapping an image opens ImageDisplayActivity over the comment's image list at the
 * tapped index, loading each photo from its URL.
 */
package com.renlario.im.module.homework.detail.finished;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.common.EmojiUtil;
import com.torvalio.image.ImageLoader;
import com.torvalio.widget.KeywordHighLightTextView;
import com.renlario.im.R;
import com.renlario.im.module.homework.HomeworkImageAdapter;
import com.renlario.im.module.homework.SimplePhotoVo;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.adapter.BaseListViewAdapter;

import java.io.IOException;
import java.util.List;

/**
 * 已提交评论列表适配器
 */
public abstract class HomeworkDetailCommitCommentListAdapter extends BaseListViewAdapter<HomeworkDetailFinishedCommentListVo> {
    public HomeworkDetailCommitCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate the layout; recycled rows carry their holder in the tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_comment_homework_detail_commit, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    class ViewHolder extends BaseViewHolder<HomeworkDetailFinishedCommentListVo> {

        ImageView ivAvatar;

        TextView tvName;

        TextView tvDate;

        KeywordHighLightTextView tvContent;

        RecyclerView rvImage;

        public ViewHolder(View root) {
            super(root);
            ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
            tvName = (TextView) findViewById(R.id.tv_name);
            tvDate = (TextView) findViewById(R.id.tv_date);
            tvContent = (KeywordHighLightTextView) findViewById(R.id.tv_content);
            rvImage = (RecyclerView) findViewById(R.id.rv_image);
        }

        @Override
        public void bind(final HomeworkDetailFinishedCommentListVo entity, final int position) {
            // The default avatar is both the placeholder and the error image, so a missing or
            // failed head URL still shows a picture.
            ImageLoader.load(HomeworkDetailCommitCommentListAdapter.this.getContext(), entity.getHead(), ivAvatar,
                    R.drawable.default_avatar, R.drawable.default_avatar, false);
            String commentContent;
            commentContent = entity.getCommentContent();
            // EmojiUtil turns emoji codes into spans; if it throws IOException, the content is
            // cleared instead of keeping a recycled row's old text.
            try {
                SpannableStringBuilder spannableStringBuilder =
                        EmojiUtil.getEmojiText(commentContent, HomeworkDetailCommitCommentListAdapter.this.getContext());
                tvContent.setText(spannableStringBuilder);
            } catch (IOException e) {
                e.printStackTrace();
                tvContent.setText("");
            }
            tvName.setText(entity.getUserName());
            tvDate.setText(entity.getPubTime());
            // Set again on every bind so the listener reports this item and its position;
            // onCommentClick takes position before entity.
            getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCommentClick(view, position, entity);
                }
            });
            setUpImage(entity.getImgList());
        }

        /**
         * A null or empty list hides the grid. Otherwise a new image adapter is built on each
         * bind, and unlike the homework list, every image is shown rather than only the first
         * three.
         */
        private void setUpImage(List<SimplePhotoVo> imageVoList) {
            if (imageVoList != null && !imageVoList.isEmpty()) {
                rvImage.setVisibility(View.VISIBLE);
                HomeworkImageAdapter adapter = new HomeworkImageAdapter(HomeworkDetailCommitCommentListAdapter.this.getContext()) {
                    @Override
                    public void onImageClick(View v, SimplePhotoVo entity, List<SimplePhotoVo> entityList, int position) {
                        // The converter makes the viewer load each photo from its URL, and
                        // position selects which image opens first.
                        ImageDisplayActivity.start(getContext(), entityList, new ImageDisplayActivity.ImagePathConverter<SimplePhotoVo>() {
                            @Override
                            public String getPath(SimplePhotoVo photo) {
                                return photo.getUrl();
                            }
                        }, position, true);
                    }
                };
                rvImage.setHasFixedSize(true);
                // With nested scrolling off, the three-column grid sizes to its content inside the
                // outer list.
                rvImage.setNestedScrollingEnabled(false);
                rvImage.setLayoutManager(new GridLayoutManager(HomeworkDetailCommitCommentListAdapter.this.getContext(), 3,
                        RecyclerView.VERTICAL, false));
                rvImage.setAdapter(adapter);
                adapter.setImageVoList(imageVoList);
            } else {
                rvImage.setVisibility(View.GONE);
            }
        }
    }


    public abstract void onCommentClick(View v, int position, HomeworkDetailFinishedCommentListVo entity);
}
