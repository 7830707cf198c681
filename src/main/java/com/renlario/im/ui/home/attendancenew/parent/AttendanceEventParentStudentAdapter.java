/*
 * Binds a list of AttendanceEventStudentVo records into RecyclerView rows, one row per attendance
 * event of a student. Each row shows the name, class and time, an optional photo, an icon and
 * label chosen from the record's status, and an optional sender block built from the parent
 * fields. Taps on the photo go out through the Callback interface. The host sets it with
 * setCallback, and when it has not, a do-nothing callback is created on the first tap so the click
 * handler always has a target.
 */
package com.renlario.im.ui.home.attendancenew.parent;

import android.annotation.SuppressLint;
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

public class AttendanceEventParentStudentAdapter extends
        BaseRecyclerViewAdapter<AttendanceEventStudentVo, AttendanceEventParentStudentAdapter.VH> {
    /**
     * Receives photo taps. It stays null until setCallback is called, and getCallback replaces it
     * with a no-op instance if it is still null when a photo is tapped.
     */
    private Callback mCallback;

    public AttendanceEventParentStudentAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, so the row takes its layout params from
        // the RecyclerView while the RecyclerView does the attaching itself.
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_event_student, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Lazily substitutes an empty Callback so the click listener in VH can call through without a
     * null check. Once created, the no-op stays in mCallback until setCallback replaces it.
     */
    private Callback getCallback() {
        if (null == mCallback) {
            mCallback = new Callback() {
                @Override
                public void onShotClick(View v, String pic) {

                }
            };
        }
        return mCallback;
    }

    public interface Callback {
        void onShotClick(View v, String pic);
    }

    /**
     * Looks up all views once in the constructor and reuses them on every bind. Because a recycled
     * row keeps whatever the previous record set, bind sets visibility explicitly on each branch
     * it handles.
     */
    class VH extends BaseRecyclerViewHolder<AttendanceEventStudentVo> {
        private ImageView ivCheckIndicator;
        private ImageView ivCheckShot;
        private TextView tvCheckName;
        private TextView tvClassName;
        private TextView tvCheckTime;
        private TextView tvCheckStatusAbnormal;
        private TextView tvCheckStatusNormalType;
        private TextView tvCheckType;

        private ImageView ivSenderAvatar;
        private TextView tvSenderName;
        private TextView tvSenderRelationship;
        private View layoutSender;

        public VH(View itemView) {
            super(itemView);
            ivCheckIndicator = (ImageView) findViewById(R.id.iv_check_indicator);
            ivCheckShot = (ImageView) findViewById(R.id.iv_check_shot);
            tvCheckName = (TextView) findViewById(R.id.tv_check_name);
            tvClassName = (TextView) findViewById(R.id.tv_class_name);
            tvCheckTime = (TextView) findViewById(R.id.tv_check_time);
            tvCheckStatusAbnormal = (TextView) findViewById(R.id.tv_check_status_abnormal);
            tvCheckStatusNormalType = (TextView) findViewById(R.id.tv_check_status_normal_type);
            tvCheckType = (TextView) findViewById(R.id.tv_check_type);

            ivSenderAvatar = (ImageView) findViewById(R.id.iv_avatar_sender);
            tvSenderName = (TextView) findViewById(R.id.tv_sender_name);
            tvSenderRelationship = (TextView) findViewById(R.id.tv_sender_relationship);
            layoutSender = findViewById(R.id.layout_sender);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(final AttendanceEventStudentVo entity, int position) {
            // Hides the photo for a null or empty picture string and loads it only when one is
            // present.
            if (TextUtils.isEmpty(entity.getAttPic())) {
                ivCheckShot.setVisibility(View.GONE);
            } else {
                ivCheckShot.setVisibility(View.VISIBLE);
                ImageLoader.load(AttendanceEventParentStudentAdapter.this.getContext(), entity.getAttPic(), ivCheckShot);
            }
            tvCheckName.setText(entity.getStuName());
            // Wraps the class name in parentheses, e.g. class "3A" shows as "(3A)".
            tvClassName.setText("(" + entity.getClassName() + ")");
            tvCheckTime.setText(entity.getAttTime());
            // Sets a new listener on each bind that captures this row's entity, so a recycled view
            // reports the current record's picture.
            ivCheckShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onShotClick(v, entity.getAttPic());
                }
            });

            // Chooses the icon and labels from the status. The in and out cases hide both labels,
            // roll call shows the normal label, and ask-off and miss show the abnormal label
            // instead. At most one predicate can be true, because each compares the status to a
            // different code.
            if (entity.isCheckTypeIn()) {
                tvCheckStatusNormalType.setVisibility(View.GONE);
                tvCheckStatusAbnormal.setVisibility(View.GONE);
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_check_in);
            } else if (entity.isCheckTypeOut()) {
                tvCheckStatusNormalType.setVisibility(View.GONE);
                tvCheckStatusAbnormal.setVisibility(View.GONE);
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_check_out);
            } else if (entity.isCheckTypeRollCall()) {
                tvCheckStatusNormalType.setVisibility(View.VISIBLE);
                tvCheckStatusAbnormal.setVisibility(View.GONE);
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_roll_call);
                tvCheckStatusNormalType.setText("点名");
            } else if (entity.isCheckTypeAskOff()) {
                tvCheckStatusNormalType.setVisibility(View.GONE);
                tvCheckStatusAbnormal.setVisibility(View.VISIBLE);
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_ask_off);
                tvCheckStatusAbnormal.setText("请假");
            } else if (entity.isCheckTypeMiss()) {
                tvCheckStatusNormalType.setVisibility(View.GONE);
                tvCheckStatusAbnormal.setVisibility(View.VISIBLE);
                ivCheckIndicator.setImageResource(R.drawable.ic_attendance_event_miss);
                tvCheckStatusAbnormal.setText("缺勤");
            }

            // Shows the sender block only when parents is non-empty. The avatar URL is not
            // checked, so an empty picture is left to ImageLoader together with the default avatar
            // drawable.
            if (TextUtils.isEmpty(entity.getParents())) {
                layoutSender.setVisibility(View.GONE);
            } else {
                layoutSender.setVisibility(View.VISIBLE);
                ImageLoader.load(AttendanceEventParentStudentAdapter.this.getContext(), entity.getParntePic(), ivSenderAvatar,
                        R.drawable.pic_default_avatar_attendance,
                        R.drawable.pic_default_avatar_attendance, false);
                tvSenderName.setText(entity.getParents());
                // Treats the relationship label as optional within the sender block, e.g.
                // speakName "Mother" shows as "(Mother)".
                if (TextUtils.isEmpty(entity.getSpeakName())) {
                    tvSenderRelationship.setVisibility(View.GONE);
                } else {
                    tvSenderRelationship.setVisibility(View.VISIBLE);
                    tvSenderRelationship.setText("(" + entity.getSpeakName() + ")");
                }
            }
        }
    }

}
