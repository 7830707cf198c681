/*
 * Backs a RecyclerView of weekly schedule rows, each with a day header and a collapsible card
 * holding morning and afternoon text. setScheduleList marks today's rows and expands only them,
 * bind draws every row from those flags, and tapping a header flips a row's flag through toggle.
 * When built with edit enabled, text watchers write typed text straight back into the row objects,
 * so getJsonArrayString serializes the edited list. The next-week variants serialize copies whose
 * dates are moved seven days forward.
 */
package com.renlario.im.ui.home.schedule;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleListAdapter extends BaseRecyclerViewAdapter<ScheduleListVo, ScheduleListAdapter.VH> {

    /**
     * When true, the content fields are enabled and empty content shows as blank text instead of
     * the placeholder; it is set only at construction.
     */
    private boolean mEdit = false;

    public ScheduleListAdapter(Context context) {
        super(context);
    }

    public ScheduleListAdapter(Context context, boolean edit) {
        super(context);
        mEdit = edit;
    }

    @NonNull
    @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_schedule, parent, false));
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only at the position it was created for.
     */
    @Override public int getItemViewType(int position) {
        return position;
    }

    @Override public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(getData(position), position);
    }

    /**
     * 打开/关闭对应展开区域
     */
    public void toggle(int position) {
        // Out-of-range positions are ignored; otherwise the row's expand flag is flipped, and the
        // next bind shows or hides the detail card and turns the arrow to match.
        if (!isLegalPositionToGet(position)) {
            return;
        }

        ScheduleListVo entity = getData(position);
        entity.setExpend(!entity.isExpend());
        notifyItemChanged(position + 1);
    }

    /**
     * 设置数据
     */
    public void setScheduleList(List<ScheduleListVo> list) {
        // A null list is replaced with an empty one, so the adapter never holds null.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Every call recomputes the flags, so earlier toggles are discarded. A row whose non-empty
        // date DateUtil.isToday accepts (called with "-") is marked today and expanded, and every
        // other row is collapsed.
        for (ScheduleListVo entity : list) {
            boolean isToday = false;
            if (!TextUtils.isEmpty(entity.getCourseDate()) && DateUtil.isToday(entity.getCourseDate(), "-")) {
                isToday = true;
            }

            entity.setToday(isToday);
            entity.setExpend(isToday);
        }

        setDataList(list);
        notifyDataSetChanged();
    }

    /**
     * 获取日程表 下一周
     */
    public List<ScheduleListVo> getScheduleListNextWeek() {
        // Builds new row objects rather than changing the adapter's rows. The week label and both
        // contents are copied, the date moves seven days later, and the today and expand flags are
        // worked out again for the new date, so the displayed list is left unchanged.
        List<ScheduleListVo> list = new ArrayList<>();

        int size = getDataList().size();
        for (int i = 0; i < size; i++) {
            ScheduleListVo entity = getData(i);
            ScheduleListVo nextItem = new ScheduleListVo();
            nextItem.setCourseWeek(entity.getCourseWeek());
            nextItem.setMorningContent(entity.getMorningContent());
            nextItem.setAfternoonContent(entity.getAfternoonContent());
            nextItem.setCourseDate(getDateNextWeek(entity.getCourseDate()));

            boolean isToday = false;
            if (!TextUtils.isEmpty(nextItem.getCourseDate()) && DateUtil.isToday(nextItem.getCourseDate(), "-")) {
                isToday = true;
            }

            nextItem.setToday(isToday);
            nextItem.setExpend(isToday);
            list.add(nextItem);
        }

        return list;
    }

    /**
     * 字符化表格内容
     */
    public String getJsonArrayString() {
        return getJsonArrayString(getDataList());
    }

    /**
     * 字符化表格内容 下一周
     */
    public String getJsonArrayStringNextWeek() {
        return getJsonArrayString(getScheduleListNextWeek());
    }

    private String getJsonArrayString(List<ScheduleListVo> list) {
        // Joins each row's fastjson output with commas inside square brackets. An empty list
        // yields "[]", and two rows give "[{...},{...}]".
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ScheduleListVo entity = list.get(i);
            if (i != 0) {
                builder.append(",");
            }

            builder.append(JSON.toJSONString(entity));
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * The field initializers run after super(itemView) has completed, so each view lookup resolves
     * against the item view passed to the constructor.
     */
    class VH extends BaseRecyclerViewHolder<ScheduleListVo> {

        private TextView tvWeek = (TextView) findViewById(R.id.tv_week);
        private TextView tvDate = (TextView) findViewById(R.id.tv_date);
        private TextView tvToday = (TextView) findViewById(R.id.tv_today);
        private ImageView ivArrow = (ImageView) findViewById(R.id.iv_arrow);
        private CardView cardTitle = (CardView) findViewById(R.id.card_title);
        private CardView cardDetail = (CardView) findViewById(R.id.card_detail);
        private EditText etContentMorning = (EditText) findViewById(R.id.et_content_morning);
        private EditText etContentAfternoon = (EditText) findViewById(R.id.et_content_afternoon);

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final ScheduleListVo entity, final int position) {
            // Today's row hides the week and date labels and shows only the today label; the
            // detail card follows the expand flag.
            cardDetail.setVisibility(entity.isExpend() ? View.VISIBLE : View.GONE);
            tvToday.setVisibility(entity.isToday() ? View.VISIBLE : View.GONE);
            tvWeek.setVisibility(entity.isToday() ? View.GONE : View.VISIBLE);
            tvDate.setVisibility(entity.isToday() ? View.GONE : View.VISIBLE);

            tvWeek.setText(entity.getCourseWeek());
            tvDate.setText(entity.getCourseDate());
            etContentMorning.setEnabled(mEdit);
            etContentAfternoon.setEnabled(mEdit);

            String contentMorning = entity.getMorningContent();
            String contentAfternoon = entity.getAfternoonContent();

            // Read-only mode disables both fields and shows a placeholder for empty content. Edit
            // mode shows empty content as blank and attaches watchers that copy each change into
            // this row's morning or afternoon field.
            if (!mEdit) {   // 不可编辑
                etContentMorning.setText(TextUtils.isEmpty(contentMorning) ? "未安排课程..." : contentMorning);
                etContentAfternoon.setText(TextUtils.isEmpty(contentAfternoon) ? "未安排课程..." : contentAfternoon);
            } else {    // 可编辑
                etContentMorning.setText(TextUtils.isEmpty(contentMorning) ? "" : contentMorning);
                etContentAfternoon.setText(TextUtils.isEmpty(contentAfternoon) ? "" : contentAfternoon);
                etContentMorning.addTextChangedListener(new MyCustomEditTextListener(position, true));
                etContentAfternoon.addTextChangedListener(new MyCustomEditTextListener(position, false));
            }

            // The arrow turns 180 degrees while the card is expanded.
            ivArrow.setRotation(entity.isExpend() ? 180 : 0);
            // The click handler captures the bound position and passes it to toggle.
            cardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
        }
    }

    /**
     * Writes the field's whole current text into the row at the stored position: to the morning
     * content when isMorning is true and to the afternoon content otherwise. The before and after
     * callbacks do nothing.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;
        private boolean isMorning = false;  // 默认下午

        public MyCustomEditTextListener(int position, boolean isMorning) {
            this.position = position;
            this.isMorning = isMorning;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            ScheduleListVo entity = getData(position);
            String content = charSequence.toString();
            if (isMorning) {
                entity.setMorningContent(content);
            } else {
                entity.setAfternoonContent(content);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * 获取传入日期的下一周同一天
     */
    public String getDateNextWeek(String date) {
        return getDateNextWeek(date, "yyyy-MM-dd");
    }

    public String getDateNextWeek(String date, String format) {
        // A null or empty date returns an empty string without parsing.
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        Calendar c = Calendar.getInstance();
        Date parsed = null;
        try {
            parsed = new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(parsed);
        // Adding seven to the day of month relies on Calendar's default lenient mode to roll over.
        // Day 28 of a 30-day month becomes day 35, which is normalized to day 5 of the next month,
        // and a late-December date moves likewise into January of the next year.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 7);

        // Formats with the same pattern it parsed with, so the output keeps the input's shape,
        // e.g. yyyy-MM-dd in and yyyy-MM-dd out.
        return new SimpleDateFormat(format).format(c.getTime());
    }
}
