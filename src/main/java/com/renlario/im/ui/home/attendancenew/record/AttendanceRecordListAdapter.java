/*
 * Binds attendance records to rows showing an avatar, the student name and the attendance-day
 * count. A row shows a letter header only when its first letter differs from the row above,
 * ignoring case and treating an empty letter as "#". Grouping follows the list order as given; the
 * adapter does no sorting. getPositionByFirstLetter finds the first row with a letter for the
 * activity's side bar. Row taps go to the registered Callback, or to a do-nothing one if none is
 * set.
 */
package com.renlario.im.ui.home.attendancenew.record;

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

public class AttendanceRecordListAdapter extends BaseRecyclerViewAdapter<AttendanceRecordListVo, AttendanceRecordListAdapter.VH> {

    /**
     * Null until setCallback is called; getCallback fills it lazily.
     */
    private Callback mCallback;

    public AttendanceRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_atendance_record, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * 根据拼音首字母获取对应Item位置
     *
     * @param firstLetter 字母
     * @return item位置
     */
    public int getPositionByFirstLetter(String firstLetter){
        // Null or empty input, anything other than one character, and an empty list all give -1.
        if(TextUtils.isEmpty(firstLetter)){
            return -1;
        }

        if(firstLetter.length() != 1){
            return -1;
        }

        if(isEmpty()){
            return -1;
        }

        for(int i = 0; i < getItemCount(); i++){
            // Linear scan that returns the first match, ignoring case, so "a" finds a row whose
            // first letter is "A"; the raw getFirstPY value is compared, without the "#"
            // substitution used in bind.
            if(firstLetter.equalsIgnoreCase(getData(i).getFirstPY())){
                return i;
            }
        }

        return -1;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Substitutes a do-nothing callback, so a tap before setCallback does nothing instead of
     * failing on null.
     */
    private Callback getCallback(){
        if(null == mCallback){
            mCallback = new Callback() {
                @Override
                public void onItemClick(View view, AttendanceRecordListVo record, int position) {

                }
            };
        }
        return mCallback;
    }

    class VH extends BaseRecyclerViewHolder<AttendanceRecordListVo> {

        private TextView tvFirstLetter;
        private TextView tvName;
        private TextView tvNumber;
        private ImageView ivAvatar;

        public VH(View itemView) {
            super(itemView);

            tvFirstLetter = itemView.findViewById(R.id.tv_first_letter);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number_check_in);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        public void bind(final AttendanceRecordListVo entity, final int position) {

            // The default avatar serves as both the placeholder and the image shown on failure.
            ImageLoader.load(getContext(), entity.getHeadPic(), ivAvatar, R.drawable.pic_default_avatar_attendance, R.drawable.pic_default_avatar_attendance, false);

            // show the letter header only on the first item of each letter group
            String firstLetter = TextUtils.isEmpty(entity.getFirstPY()) ? "#" : entity.getFirstPY();
            if (position > 0) {
                AttendanceRecordListVo record = getData(position - 1);
                // For example, if the row above has "b" and this row has "B", the header text is
                // cleared; the row above is compared the same way, with empty treated as "#".
                if (firstLetter.equalsIgnoreCase(TextUtils.isEmpty(record.getFirstPY()) ? "#" : record.getFirstPY())) {
                    firstLetter = "";
                }
            }

            tvFirstLetter.setText(firstLetter);
            tvName.setText(entity.getStuName());

            tvNumber.setText(entity.getAttDays());

            // The listener is replaced on every bind, so it always reports the entity and position
            // this holder currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onItemClick(v, entity, position);
                }
            });
        }
    }

    public interface Callback {

        void onItemClick(View view, AttendanceRecordListVo record, int position);

    }
}
