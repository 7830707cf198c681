/*
 * Lists students who have not checked in as avatar-and-name rows, inflated from
 * item_attendance_student_not_check_in. Tapping a row flips a mark stored on the student itself
 * through setSelected. The adapter then redraws all rows and reports the new state to the
 * subclass's onItemClick. The selection count, the all-selected test and the bulk select and clear
 * methods all rescan the current data list.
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

public abstract class AttendanceRollCallNotCheckInListAdapter extends BaseRecyclerViewAdapter<AttendanceRollCallStudentVo, AttendanceRollCallNotCheckInListAdapter.VH> {
    public AttendanceRollCallNotCheckInListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_student_not_check_in, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Invoked after the mark has been flipped and a redraw requested; isSelected carries the new
     * value.
     */
    public abstract void onItemClick(View view, AttendanceRollCallStudentVo student, int index, boolean isSelected);

    public int getSelectedStudentsNum() {
        return getSelectedStudents().size();
    }

    /**
     * Scans in data order and returns a new list each time; getSelectedStudentsNum is the size of
     * this list.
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
     * Empty data gives false because no student is marked, even though the count equals the size
     * of 0.
     */
    public boolean isAllSelected() {
        return isSelectedAtLeastOne() && getSelectedStudentsNum() == getSize();
    }

    public boolean isSelectedAtLeastOne() {
        return getSelectedStudentsNum() > 0;
    }

    /**
     * With 6 students and 5 marked this marks the sixth; only when all 6 are marked does it clear
     * them.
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
            ImageLoader.load(AttendanceRollCallNotCheckInListAdapter.this.getContext(), entity.getHeadPic(), ivAvatar, R.drawable.pic_default_avatar_attendance, R.drawable.pic_default_avatar_attendance, false);
            viewSelected.setVisibility(entity.isSelected() ? View.VISIBLE : View.GONE);
            tvName.setText(entity.getStudentName());

            // The click toggles the student captured at bind time; the listener is reset on each
            // bind, so a recycled row follows its current student.
            itemView.setOnClickListener(v -> {
                entity.setSelected(!entity.isSelected());
                notifyDataSetChanged();
                onItemClick(v, entity, index, entity.isSelected());
            });
        }
    }
}
