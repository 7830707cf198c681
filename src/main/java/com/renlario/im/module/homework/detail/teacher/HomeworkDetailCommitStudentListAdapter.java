/*
 * Shows students as rows that display each student's name, for the teacher's homework detail. Each
 * row's click is forwarded to the abstract onStudentClick, so a concrete subclass decides what a
 * tap does.
 */
package com.renlario.im.module.homework.detail.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

/**
 * 老师端：作业详情；作业提交的学生列表适配器
 */

public abstract class HomeworkDetailCommitStudentListAdapter extends BaseRecyclerViewAdapter<HomeworkDetailCommitStudentVo, HomeworkDetailCommitStudentListAdapter.VH> {

    public HomeworkDetailCommitStudentListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.item_homework_detail_commit_student, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The holder binds the entity at this position, taken from the base adapter's data.
        holder.bind(getData(position), position);
    }

    class VH extends BaseRecyclerViewHolder<HomeworkDetailCommitStudentVo> {

        private TextView tvName;

        public VH(View itemView) {
            super(itemView);

            // The name view is looked up once per holder and reused on every bind.
            tvName = (TextView) findViewById(R.id.tv_name);
        }

        @Override
        public void bind(final HomeworkDetailCommitStudentVo entity, final int position) {

            tvName.setText(entity.getStudentName());

            // The listener is replaced on every bind, so a recycled row reports its current entity
            // and position rather than those of an earlier bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStudentClick(v, entity, position);
                }
            });

        }
    }

    /**
     * Receives the tapped row view, its entity, and the position captured when that row was last
     * bound.
     */
    public abstract void onStudentClick(View view, HomeworkDetailCommitStudentVo vo, int position);
}
