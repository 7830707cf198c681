/*
 * Shows a teacher's attendance events as RecyclerView rows. setDataList first drops entries whose
 * isNotCheckTime is true, then hands the rest to the base adapter. Each VH.bind turns a Vo's type,
 * opType and dataType codes into the in/out icon, the abnormal-status label, the check-type label
 * and the repair button. Photo and repair clicks go through getCallback, which falls back to a
 * do-nothing Callback when none was set, so setCallback may come before or after binding. isSelf
 * is fixed at construction and only decides whether missing-card rows offer the repair button.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import android.content.Context;
import android.text.TextUtils;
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

public class AttendanceEventTeacherAdapter extends BaseRecyclerViewAdapter<AttendanceEventTeacherVo, AttendanceEventTeacherAdapter.VH> {

    private Callback mCallback;
    /**
     * Read only when binding the repair button: true shows it on missing-card rows, false hides it
     * on every row.
     */
    private boolean isSelf;

    public AttendanceEventTeacherAdapter(Context context, boolean isSelf) {
        super(context);
        this.isSelf = isSelf;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while the RecyclerView attaches it itself.
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_event_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    @Override
    public void setDataList(List<AttendanceEventTeacherVo> dataList) {
        List<AttendanceEventTeacherVo> finalList = new ArrayList<>();
        if (dataList != null && !dataList.isEmpty()) {
            final int size = dataList.size();
            for (int i = 0; i < size; i++) {
                AttendanceEventTeacherVo vo = dataList.get(i);
                // isNotCheckTime is true only for type "0" with an empty opType, so just those
                // rows are left out.
                if (vo.isNotCheckTime() == false) {
                    finalList.add(vo);
                }
            }
        }
        super.setDataList(finalList);
    }

    class VH extends BaseRecyclerViewHolder<AttendanceEventTeacherVo> {

        /**
         * Field initializers run after the super constructor has stored itemView, which is why
         * findViewById can be called here.
         */
        private ImageView ivCheckIndicator = (ImageView) findViewById(R.id.iv_check_indicator);
        private ImageView ivCheckShot = (ImageView) findViewById(R.id.iv_check_shot);
        private TextView tvCheckName = (TextView) findViewById(R.id.tv_check_name);
        private TextView tvCheckTime = (TextView) findViewById(R.id.tv_check_time);
        private TextView tvCheckStatusAbnormal = (TextView) findViewById(R.id.tv_check_status_abnormal);
        private TextView tvCheckType = (TextView) findViewById(R.id.tv_check_type);
        private TextView tvRepair = (TextView) findViewById(R.id.tv_repair);

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final AttendanceEventTeacherVo entity, final int position) {
            // Rows are recycled, so visibility is set in both branches; a null or empty URL hides
            // the photo, and anything else shows it and loads the image.
            if (TextUtils.isEmpty(entity.getAttachUrl())) {
                ivCheckShot.setVisibility(View.GONE);
            } else {
                ivCheckShot.setVisibility(View.VISIBLE);
                ImageLoader.load(AttendanceEventTeacherAdapter.this.getContext(), entity.getAttachUrl(), ivCheckShot);
            }
            tvCheckName.setText(entity.getName());
            tvCheckTime.setText(entity.getAttTime());
            // Set again on every bind so the click reports this row's URL, not one left from a
            // recycled row.
            ivCheckShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onShotClick(v, entity.getAttachUrl());
                }
            });
            if (entity.isCheckIn()) {
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_check_in);
            } else if (entity.isCheckOut()) {
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_check_out);
            }
            // Only type "0" hides the label; any other value, null included, shows it.
            if (entity.isStatusNormal()) {
                tvCheckStatusAbnormal.setVisibility(View.GONE);
            } else {
                tvCheckStatusAbnormal.setVisibility(View.VISIBLE);
                if (entity.isStatusAskOff()) {
                    // 请假
                    tvCheckStatusAbnormal.setText("请假");
                } else if (entity.isStatusLate()) {
                    // 迟到
                    tvCheckStatusAbnormal.setText("迟到");
                } else if (entity.isStatusLeaveEarly()) {
                    // 早退
                    tvCheckStatusAbnormal.setText("早退");
                } else if (entity.isStatusMiss()) {
                    // 缺卡
                    tvCheckStatusAbnormal.setText("缺卡");
                }
            }
            // Needs both type "4" and isSelf; for example, a missing-card row with isSelf false
            // stays without the button.
            if (entity.isStatusMiss() && isSelf) {
                tvRepair.setVisibility(View.VISIBLE);
            } else {
                tvRepair.setVisibility(View.GONE);
            }
            // Set even when the button is hidden; a GONE view gets no clicks, so the callback
            // fires only on visible buttons.
            tvRepair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value bound at bind time, and the callback receives it
                    // unchanged.
                    getCallback().onRepairClick(v, entity, position);
                }
            });
            // opType "0" and "1" each show their own label; any other value, null included, hides
            // the label.
            if (entity.isCheckByCard()) {
                // 刷卡
                tvCheckType.setVisibility(View.VISIBLE);
                tvCheckType.setText("刷卡");
            } else if (entity.isCheckByRepair()) {
                // 补卡
                tvCheckType.setVisibility(View.VISIBLE);
                tvCheckType.setText("补卡");
            } else {
                tvCheckType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click hooks the host sets through setCallback; with none set, clicks reach a no-op
     * implementation.
     */
    public interface Callback {

        /**
         * 点击补卡按钮回调方法
         */
        void onRepairClick(View view, AttendanceEventTeacherVo entity, int position);

        /**
         * 点击查看签到照片回调方法
         */
        void onShotClick(View view, String photoUrl);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Creates the no-op fallback once and stores it in mCallback, so bind never hits a null
     * callback and a later setCallback still replaces it.
     */
    private Callback getCallback() {
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onRepairClick(View view, AttendanceEventTeacherVo entity, int position) {

                }

                @Override
                public void onShotClick(View view, String photoUrl) {

                }
            };
        }
        return mCallback;
    }
}
