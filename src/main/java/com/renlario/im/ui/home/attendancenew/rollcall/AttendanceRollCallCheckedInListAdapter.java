/*
 * Lists checked-in students, inflated from item_attendance_student_checked_in. Each row shows an
 * avatar, a name, a time and one badge per check-in flag. Tapping a row flips a mark stored on the
 * student object through setSelected. VH.bind then triggers a full redraw and calls the subclass's
 * onItemClick with the new state. The count, all-selected and toggle methods recompute from the
 * data list each time, so they stay consistent with taps and bulk changes.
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

public abstract class AttendanceRollCallCheckedInListAdapter extends BaseRecyclerViewAdapter<AttendanceRollCallStudentVo, AttendanceRollCallCheckedInListAdapter.VH> {
    public AttendanceRollCallCheckedInListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_student_checked_in, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Called after the toggle, so isSelected is the state the row now shows; index comes from the
     * last bind of that row.
     */
    public abstract void onItemClick(View view, AttendanceRollCallStudentVo student, int index, boolean isSelected);

    public int getSelectedStudentsNum() {
        return getSelectedStudents().size();
    }

    /**
     * Returns a newly built list in data order and leaves the stored list untouched; an empty
     * adapter yields an empty list.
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
     * Requires at least one mark so that an empty list is not reported as fully selected; with 4
     * students and 4 marked it returns true, and with 3 marked it returns false.
     */
    public boolean isAllSelected() {
        return isSelectedAtLeastOne() && getSelectedStudentsNum() == getSize();
    }

    public boolean isSelectedAtLeastOne() {
        return getSelectedStudentsNum() > 0;
    }

    /**
     * A partial selection, such as 1 of 4, is completed to 4 rather than cleared; only a full
     * selection is cleared.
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
        private TextView tvTime;
        private View viewSelected;
        private View viewTypeCard;
        private View viewTypeRollCall;

        public VH(View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            viewSelected = itemView.findViewById(R.id.view_selected);
            viewTypeCard = itemView.findViewById(R.id.tv_type_card);
            viewTypeRollCall = itemView.findViewById(R.id.tv_type_roll_call);
        }

        @Override
        public void bind(AttendanceRollCallStudentVo entity, int index) {
            // The same default avatar drawable is passed for both drawable arguments.
            ImageLoader.load(AttendanceRollCallCheckedInListAdapter.this.getContext(), entity.getHeadPic(), ivAvatar, R.drawable.pic_default_avatar_attendance, R.drawable.pic_default_avatar_attendance, false);
            viewSelected.setVisibility(entity.isSelected() ? View.VISIBLE : View.GONE);
            tvName.setText(entity.getStudentName());
            tvTime.setText(entity.getTime());
            // The two badges are set independently, so a student with both flags shows both, and
            // one with neither shows none.
            viewTypeCard.setVisibility(entity.isCheckInByCard() ? View.VISIBLE : View.GONE);
            viewTypeRollCall.setVisibility(entity.isCheckInByRollCall() ? View.VISIBLE : View.GONE);

            // Rebinding replaces the listener, so recycled rows never act on a student they no
            // longer show.
            itemView.setOnClickListener(v -> {
                entity.setSelected(!entity.isSelected());
                notifyDataSetChanged();
                onItemClick(v, entity, index, entity.isSelected());
            });
        }
    }
}
