/*
 * Shows students as avatar-and-name rows that the user marks by tapping, inflated from
 * item_attendance_student_asked_off. Each mark is kept on the student object through setSelected,
 * not in the adapter. VH.bind fills a row and sets its tap handler. The selection queries rescan
 * the data list on every call, so they reflect marks made by taps and by the bulk methods alike.
 * Subclasses supply onItemClick.
 */
package com.renlario.im.ui.home.attendancenew.rollcall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.image.ImageLoader;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AttendanceRollCallAskedOffListAdapter extends BaseRecyclerViewAdapter<AttendanceRollCallStudentVo, AttendanceRollCallAskedOffListAdapter.VH> {
    public AttendanceRollCallAskedOffListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_student_asked_off, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Runs after the tap has flipped the mark, so isSelected is the new state; index is the
     * position captured when the row was last bound.
     */
    public abstract void onItemClick(View view, AttendanceRollCallStudentVo student, int index, boolean isSelected);

    public int getSelectedStudentsNum() {
        return getSelectedStudents().size();
    }

    /**
     * Builds a fresh list in data-list order on each call; with 5 students of whom 2 are marked it
     * returns those 2.
     */
    public List<AttendanceRollCallStudentVo> getSelectedStudents() {
        List<AttendanceRollCallStudentVo> selectedStudents = new ArrayList<>();

        if (isEmpty()) return selectedStudents;

        for (AttendanceRollCallStudentVo student : getDataList()) {
            if (student.isSelected()) {
                selectedStudents.add(student);
            }
        }

        return selectedStudents;
    }

    /**
     * The at-least-one test keeps an empty list from counting as all selected, since 0 == 0 would
     * otherwise pass.
     */
    public boolean isAllSelected() {
        return isSelectedAtLeastOne() && getSelectedStudentsNum() == getSize();
    }

    public boolean isSelectedAtLeastOne() {
        return getSelectedStudentsNum() > 0;
    }

    /**
     * With 3 students and 2 marked this marks all 3, and with all 3 marked it clears them. On an
     * empty list it calls selectAll, which changes nothing.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            unselectAll();
        } else {
            selectAll();
        }
    }

    public void selectAll() {
        for (AttendanceRollCallStudentVo student : getDataList()) {
            student.setSelected(true);
        }

        notifyDataSetChanged();
    }

    public void unselectAll() {
        for (AttendanceRollCallStudentVo student : getDataList()) {
            student.setSelected(false);
        }

        notifyDataSetChanged();
    }

    class VH extends BaseRecyclerViewHolder<AttendanceRollCallStudentVo> {
        private ImageView ivAvatar;
        private TextView tvName;
        private View viewSelected;

        public VH(View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            viewSelected = itemView.findViewById(R.id.view_selected);
        }

        @Override
        public void bind(AttendanceRollCallStudentVo entity, int index) {
            ImageLoader.load(AttendanceRollCallAskedOffListAdapter.this.getContext(), entity.getHeadPic(), ivAvatar, R.drawable.pic_default_avatar_attendance, R.drawable.pic_default_avatar_attendance, false);
            viewSelected.setVisibility(entity.isSelected() ? View.VISIBLE : View.GONE);
            tvName.setText(entity.getStudentName());

            // The listener is replaced on each bind, so a recycled row acts on the student it now
            // shows. notifyDataSetChanged redraws every row, not just the tapped one.
            itemView.setOnClickListener(v -> {
                entity.setSelected(!entity.isSelected());
                notifyDataSetChanged();
                onItemClick(v, entity, index, entity.isSelected());
            });
        }
    }
}
