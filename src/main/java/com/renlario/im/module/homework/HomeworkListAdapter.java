/*
 * Renders homework rows in a list adapter and reuses each row's ViewHolder through the convertView
 * tag. Each bind fills in the name, content and date. The two constructor flags toggle the delete
 * button and the submitted/not-submitted counters. Up to three images show in a three-column grid.
 * Clicks on the content, the delete button and the images go to a Callback, which is a do-nothing
 * instance until setCallback supplies one. removeHomework deletes the first row whose id matches.
 */
package com.renlario.im.module.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.im.R;
import com.renlario.im.module.homework.list.HomeworkListVo;
import com.renlario.im.ui.BaseViewHolder;
import com.renlario.im.ui.adapter.BaseListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListAdapter extends BaseListViewAdapter<HomeworkListVo> {
    /**
     * Listener for row, delete and image clicks; it stays null until setCallback or getCallback
     * fills it.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Lazily creates an empty Callback so click handlers never need a null check. Clicks before
     * setCallback are ignored. A later setCallback replaces this default because it overwrites the
     * same field.
     */
    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onHomeworkClick(View v, HomeworkListVo entity, int position) {

                }

                @Override
                public void onHomeworkDeleteClick(View v, HomeworkListVo entity, int position) {

                }

                @Override
                public void onHomeworkImageClick(View view, SimplePhotoVo entity, List<SimplePhotoVo> entityList, int position) {

                }
            };
        }
        return this.mCallback;
    }

    /**
     * Whether rows show the submitted and not-submitted student counts.
     */
    private boolean showCommit;

    /**
     * Whether rows show the delete button and forward its clicks.
     */
    private boolean showDelete;

    public HomeworkListAdapter(Context context, boolean showCommit, boolean showDelete) {
        super(context);
        this.showCommit = showCommit;
        this.showDelete = showDelete;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so only new rows are inflated
        // and wired up.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_homework, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    /**
     * Scans rows in order and removes only the first row whose work id equals workId, then returns
     * true. False means no row matched and the list is unchanged. workId must be non-null because
     * equals is called on it.
     */
    public boolean removeHomework(String workId) {
        for (int i = 0; i < getCount(); i++) {
            if (workId.equals(getItem(i).getWorkId())) {
                removeObject(i);
                return true;
            }
        }
        return false;
    }

    class ViewHolder extends BaseViewHolder<HomeworkListVo> {
        private View contentView;

        private View deleteView;

        private View commitLayout;

        private TextView tvName;

        private TextView tvDate;

        private TextView tvContent;

        private TextView tvNumCommit;

        private TextView tvNumNotCommit;

        private RecyclerView rvImage;

        public ViewHolder(View root) {
            super(root);
            contentView = findViewById(R.id.fl_content);
            deleteView = findViewById(R.id.fl_delete);
            commitLayout = findViewById(R.id.ll_commit);
            tvName = (TextView) findViewById(R.id.tv_name);
            tvDate = (TextView) findViewById(R.id.tv_date);
            tvContent = (TextView) findViewById(R.id.tv_content);
            tvNumCommit = (TextView) findViewById(R.id.tv_num_commit);
            tvNumNotCommit = (TextView) findViewById(R.id.tv_num_not_commit);
            rvImage = (RecyclerView) findViewById(R.id.rv_image);
        }

        @Override
        public void bind(HomeworkListVo homeworkListVo, int position) {
            final HomeworkListVo entity = homeworkListVo;
            final int itemPosition = position;
            tvName.setText(entity.getCreateName());
            tvContent.setText(entity.getWorkContent());
            tvDate.setText(entity.getCreateTime());
            // INVISIBLE keeps the delete button's space in the row, while the commit counters
            // collapse with GONE.
            deleteView.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
            commitLayout.setVisibility(showCommit ? View.VISIBLE : View.GONE);
            if (showCommit) {

                tvNumCommit.setText(String.valueOf(entity.getHasPaidStudentNum()));

                tvNumNotCommit.setText(String.valueOf(entity.getNotPaidStudentNum()));
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onHomeworkClick(v, entity, itemPosition);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again so the delete callback fires only when the adapter was built
                    // with showDelete.
                    if (showDelete) {
                        getCallback().onHomeworkDeleteClick(v, entity, itemPosition);
                    }
                }
            });

            List<SimplePhotoVo> imageVoList = entity.getImgList();
            // A null or empty image list hides the grid.
            if (imageVoList != null && !imageVoList.isEmpty()) {
                rvImage.setVisibility(View.VISIBLE);
                // A new image adapter is built on each bind so the grid matches this item even on
                // a recycled row; its clicks go to the list Callback.
                HomeworkImageAdapter adapter = new HomeworkImageAdapter(HomeworkListAdapter.this.getContext()) {
                    @Override
                    public void onImageClick(View v, SimplePhotoVo entity, List<SimplePhotoVo> entityList, int position) {
                        HomeworkListAdapter.this.getCallback().onHomeworkImageClick(v, entity, entityList, position);
                    }
                };
                rvImage.setHasFixedSize(true);
                // With nested scrolling off, the grid sizes to its content inside the outer list
                // instead of scrolling by itself.
                rvImage.setNestedScrollingEnabled(false);
                rvImage.setLayoutManager(new GridLayoutManager(HomeworkListAdapter.this.getContext(), 3,
                        RecyclerView.VERTICAL, false));
                rvImage.setAdapter(adapter);
                // Previews at most one row of the three-column grid. With five images, only
                // indexes 0 to 2 are passed; with three or fewer, the original list is used.
                if (imageVoList.size() > 3) {
                    List<SimplePhotoVo> ivo = new ArrayList<>();
                    ivo.add(imageVoList.get(0));
                    ivo.add(imageVoList.get(1));
                    ivo.add(imageVoList.get(2));
                    adapter.setImageVoList(ivo);
                } else {
                    adapter.setImageVoList(imageVoList);
                }
            } else {
                rvImage.setVisibility(View.GONE);
            }
        }
    }

    public interface Callback {
        void onHomeworkClick(View v, HomeworkListVo entity, int position);

        void onHomeworkDeleteClick(View v, HomeworkListVo entity, int position);

        void onHomeworkImageClick(View v, SimplePhotoVo entity, List<SimplePhotoVo> entityList, int position);
    }
}
