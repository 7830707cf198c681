/*
 * Adapter for a list of teachers' monthly attendance statistics. Each row shows an avatar, a name
 * and five counters, and a letter header appears only where a row's letter differs from the row
 * above. For each letter to head a single group, rows must be ordered by letter. Subclasses decide
 * what a row tap does by implementing onItemClick, which every bound row calls.
 * getPositionByFirstLetter lets a caller find the first row for a letter, for example to scroll
 * there.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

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

public abstract class AttendanceMonthStatisticTeacherAdapter extends BaseRecyclerViewAdapter<AttendanceMonthStatisticTeacherVo, AttendanceMonthStatisticTeacherAdapter.VH> {

    public AttendanceMonthStatisticTeacherAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, and RecyclerView attaches the view itself.
        View layout = getLayoutInflater().inflate(R.layout.item_attendance_teacher_month_statistic, parent, false);
        return new VH(layout);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * Called from each row's click listener with the entity and position captured when that row
     * was last bound.
     */
    public abstract void onItemClick(View view, AttendanceMonthStatisticTeacherVo entity, int position);

    class VH extends BaseRecyclerViewHolder<AttendanceMonthStatisticTeacherVo> {
        private ImageView ivAvatar;
        private TextView tvFirstLetter;
        private TextView tvName;
        private TextView tvDY;
        private TextView tvCD;
        private TextView tvZT;
        private TextView tvQK;
        private TextView tvKG;

        public VH(View itemView) {
            super(itemView);
            ivAvatar=((ImageView) findViewById(R.id.iv_avatar));
            tvFirstLetter = (TextView) findViewById(R.id.tv_first_letter);
            tvName = (TextView) findViewById(R.id.tv_name);
            tvDY = ((TextView) findViewById(R.id.tv_dy));
            tvCD = ((TextView) findViewById(R.id.tv_cd));
            tvZT = ((TextView) findViewById(R.id.tv_zt));
            tvQK = ((TextView) findViewById(R.id.tv_qk));
            tvKG = ((TextView) findViewById(R.id.tv_kg));
        }

        @Override
        public void bind(final AttendanceMonthStatisticTeacherVo entity, final int position) {
            // The default avatar drawable serves both as the placeholder while loading and as the
            // image shown when loading fails.
            ImageLoader.load(AttendanceMonthStatisticTeacherAdapter.this.getContext(), entity.getPicAddr(),ivAvatar,R.drawable.pic_default_avatar_attendance,R.drawable.pic_default_avatar_attendance,false);
            tvName.setText(entity.getTrueName());
            // The day counters get a day unit suffix and the event counters a times suffix,
            // appended straight after the number.
            tvDY.setText(entity.getDy()+"天");
            tvCD.setText(entity.getCd()+"次");
            tvZT.setText(entity.getZt()+"次");
            tvQK.setText(entity.getQk()+"次");
            tvKG.setText(entity.getKg()+"天");
            // A null or empty letter is shown as "#", so entries without a letter form one group.
            String firstLetter = TextUtils.isEmpty(entity.getLetter()) ? "#" : entity.getLetter();
            // Row 0 always shows its header. A later row blanks it when the previous row's letter
            // matches ignoring case, so "a" after "A" shows nothing.
            if (position > 0) {
                AttendanceMonthStatisticTeacherVo preEntity = AttendanceMonthStatisticTeacherAdapter.this.getData(position - 1);

                String preFirstLetter = TextUtils.isEmpty(preEntity.getLetter()) ? "#" : preEntity.getLetter();
                if (preFirstLetter.equalsIgnoreCase(firstLetter)) firstLetter = "";
            }
            tvFirstLetter.setText(firstLetter);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, entity, position);
                }
            });
        }
    }

    /**
     * Returns the index of the first row whose stored letter equals the argument ignoring case. It
     * returns -1 for a null, empty or multi-character argument, an empty list or no match. Rows
     * with an empty letter are displayed as "#" but are not found by "#".
     */
    public int getPositionByFirstLetter(String firstLetter) {
        if (TextUtils.isEmpty(firstLetter)) return -1;
        if (firstLetter.length() != 1) return -1;
        if (isEmpty()) return -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (firstLetter.equalsIgnoreCase(getData(i).getLetter())) return i;
        }
        return -1;
    }
}
