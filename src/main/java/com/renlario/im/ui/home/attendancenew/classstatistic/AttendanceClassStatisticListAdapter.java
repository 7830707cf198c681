/*
 * Turns each AttendanceClassStatisticListVo into one row with the class name, expected count,
 * actual count and attendance rate. onBindViewHolder takes the item at the given position from the
 * base adapter's data and passes it to VH.bind.
 */
package com.renlario.im.ui.home.attendancenew.classstatistic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

public class AttendanceClassStatisticListAdapter extends BaseRecyclerViewAdapter<AttendanceClassStatisticListVo, AttendanceClassStatisticListAdapter.VH> {

    public AttendanceClassStatisticListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_class_statistic, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Looks up the four TextViews once, when the holder is created, so binding a row only sets
     * their text.
     */
    class VH extends BaseRecyclerViewHolder<AttendanceClassStatisticListVo> {
        private TextView tvClassName;
        private TextView tvNumTotal;
        private TextView tvNumActual;
        private TextView tvPercent;

        public VH(View itemView) {
            super(itemView);

            tvClassName = (TextView) findViewById(R.id.tv_class_name);
            tvNumTotal = (TextView) findViewById(R.id.tv_number_total);
            tvNumActual = (TextView) findViewById(R.id.tv_number_actual);
            tvPercent = (TextView) findViewById(R.id.tv_percent);
        }

        @Override
        public void bind(AttendanceClassStatisticListVo entity, int position) {
            // All four views are set on every bind, so a recycled holder never keeps text from the
            // row it showed before.
            tvClassName.setText(entity.getClassName());
            // 应到人数
            tvNumTotal.setText(entity.getYd());
            // 实到人数
            tvNumActual.setText(entity.getSd());
            // 出勤率
            tvPercent.setText(entity.getPercentage());
        }
    }
}
