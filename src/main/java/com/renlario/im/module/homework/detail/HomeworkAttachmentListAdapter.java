/*
 * Shows a homework's attachments in a RecyclerView, one row per file with its name and an icon
 * chosen by file type. setAttachment replaces the whole list, while addAttachment appends only
 * files whose URL is not already present. Row clicks go to the abstract onFileClick. When the
 * adapter is built with showDelete, each row also gets a delete icon that removes it.
 */
package com.renlario.im.module.homework.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.util.List;

public abstract class HomeworkAttachmentListAdapter extends BaseRecyclerViewAdapter<HomeworkFileVo, HomeworkAttachmentListAdapter.VH> {

    /**
     * Defaults to false, so the one-argument constructor builds a list without delete icons.
     */
    private boolean showDelete;

    public HomeworkAttachmentListAdapter(Context context) {
        super(context);
    }

    public HomeworkAttachmentListAdapter(Context context, boolean showdelete) {
        super(context);
        this.showDelete = showdelete;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_homework_detail_attachment,
                parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    public void setAttachment(List<HomeworkFileVo> list) {
        setDataList(list);
        notifyDataSetChanged();
    }

    /**
     * Returns false and adds nothing if any existing file has the same URL; getUrl is called on
     * both files, so URLs must be non-null.
     */
    public boolean addAttachment(final HomeworkFileVo entity) {
        if(isExist(new Judgment<HomeworkFileVo>() {
            @Override
            public boolean test(HomeworkFileVo obj) {
                return obj.getUrl().equals(entity.getUrl());
            }
        })) {
            return false;
        }

        add(entity);

        return true;
    }

    public abstract void onFileClick(View v, HomeworkFileVo entity, int position);

    class VH extends BaseRecyclerViewHolder<HomeworkFileVo> {

        private TextView tvFileName;

        private ImageView ivIcon;

        private ImageView ivDelete;

        public VH(View itemView) {
            super(itemView);
            tvFileName = (TextView) findViewById(R.id.tv_file_name);
            ivIcon = (ImageView) findViewById(R.id.iv_file_icon);
            ivDelete = (ImageView) findViewById(R.id.iv_delete);
        }

        @Override
        public void bind(final HomeworkFileVo entity, final int position) {
            tvFileName.setText(entity.getName());
            // Audio is checked before video, and any file that is neither gets the document icon.
            ivIcon.setImageResource(entity.isAudio() ? R.drawable.ic_file_audio :
                    (entity.isVideo() ? R.drawable.ic_file_video : R.drawable.ic_file_doc));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFileClick(itemView, entity, position);
                }
            });
            // The delete listener is attached only when deleting is allowed; it removes the row at
            // the position captured during this bind.
            ivDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            if (showDelete) {
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(position);
                    }
                });
            }
        }
    }
}
