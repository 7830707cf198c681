/*
 * Builds a month grid of day cells for a seven-column calendar and lays attendance statuses over
 * it. Changing the month through setYearMonth, selectDate or the skip methods rebuilds the cell
 * list in fillCalendarData and reports the new year and month through Callback. Statuses given to
 * updateAttendanceStatus are copied onto cells by day number and kept, so selectDate can reapply
 * them after its rebuild. VH draws each cell from the shared mYear, mMonth and
 * mCurrentSelectedDate, highlighting the selected date, dimming weekends and passing taps on as
 * onClickDay.
 */
package com.renlario.im.ui.home.attendancenew;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.BaseRecyclerViewAdapter;
import com.renlario.im.ui.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤日历适配器
 */
public class AttendanceCalendarAdapter extends BaseRecyclerViewAdapter<AttendanceCalendarVo, AttendanceCalendarAdapter.VH> {
    /**
     * The month on show; every cell is built and bound against these, so VH reads them instead of
     * storing a date per cell.
     */
    private int mYear;
    private int mMonth;
    /**
     * Day last passed to selectDate; it is only read back through getDay and does not drive the
     * highlight.
     */
    private int mDay;
    /**
     * Selected date in generateDateString form, compared with each cell's string in VH.bind; null
     * until selectDate runs, so nothing is highlighted before then.
     */
    private String mCurrentSelectedDate;

    // 考勤状态
    private List<AttendanceCalendarVo> mAttendanceStatus;

    public AttendanceCalendarAdapter(Context context) {
        super(context);
        // Runs before setCallback can be called, so the month change reported here goes to the
        // no-op default callback.
        setYearMonth(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forces seven columns, one per weekday, replacing any layout manager the host set; the
        // blank padding in fillCalendarData relies on this width.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7, RecyclerView.VERTICAL, false));
    }

    public interface Callback {
        void onYearMonthChanged(int year, int month);

        void onClickDay(int day, int year, int month);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(getLayoutInflater().inflate(R.layout.item_attendance_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(getData(position), position);
    }

    public void setYearMonthToday() {
        setYearMonth(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
    }

    public void setYearMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        fillCalendarData(year, month);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    /**
     * Rolls over the year: month 12 becomes 13 and is reset to 1 of the next year. The fresh list
     * drops earlier statuses and mAttendanceStatus is not reapplied here.
     */
    public int skpToNextMonth() {
        mMonth++;
        if (mMonth > 12) {
            mYear++;
            mMonth = 1;
        }
        fillCalendarData(mYear, mMonth);
        return mMonth;
    }

    /**
     * Month 1 goes back to 12 of the previous year. The selection string is left alone, so the
     * highlight comes back only when its month is shown again.
     */
    public int skpToPrevMonth() {
        mMonth--;
        if (mMonth < 1) {
            mYear--;
            mMonth = 12;
        }
        fillCalendarData(mYear, mMonth);
        return mMonth;
    }

    public void selectToday() {
        selectDate(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());
    }

    public void selectDate(int year, int month, int day) {
        mDay = day;
        // setYearMonth builds fresh cells without statuses, which is why the stored list is
        // reapplied below.
        setYearMonth(year, month);
        mCurrentSelectedDate = generateDateString(year, month, day);
        // 重新应用已有的考勤状态
        updateAttendanceStatus(mAttendanceStatus);
    }

    /**
     * 设置考勤状态
     */
    public void updateAttendanceStatus(List<AttendanceCalendarVo> attendanceCalendarVos) {
        // The list is kept even when null; a null list skips both the loop and the notify, leaving
        // cells as they are.
        mAttendanceStatus = attendanceCalendarVos;
        if (attendanceCalendarVos != null) {
            for (AttendanceCalendarVo attendanceCalendarVo : attendanceCalendarVos) {
                for (AttendanceCalendarVo calendarVo : getDataList()) {
                    // Matches by day number only, so the list must belong to the month on show;
                    // later entries for the same day overwrite earlier ones.
                    if (calendarVo.getDayInt() == attendanceCalendarVo.getDayInt()) {
                        calendarVo.setStatus(attendanceCalendarVo.getStatus());
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    private void fillCalendarData(int year, int month) {
        List<AttendanceCalendarVo> calendarVoList = new ArrayList<>();
        int dayOfMonth = DateUtil.getDayOfMonth(year, month);
        int firstDayOfMonthWeek = DateUtil.getDayOfWeek(year, month, 1);
        // Leading blanks push day 1 into its weekday column: a getDayOfWeek value of 2 gives 0
        // blanks, 7 gives 5, and 1 gives -1, which wraps to 6.
        int blankSize = firstDayOfMonthWeek - 2;
        // -1 表示周日 周一始
        if (blankSize < 0) blankSize = 7 + blankSize;
        for (int i = 0; i < blankSize; i++) {
            // No day is set, so VH.bind shows the cell empty and unclickable because getDayInt is
            // not positive.
            calendarVoList.add(new AttendanceCalendarVo());
        }
        for (int i = 1; i <= dayOfMonth; i++) {
            AttendanceCalendarVo calendarVo = new AttendanceCalendarVo();
            calendarVo.setDay("" + i);
            calendarVoList.add(calendarVo);
        }
        setDataList(calendarVoList);
        // Reports the fields, not the parameters; every caller sets the fields to the same values
        // first.
        getCallback().onYearMonthChanged(mYear, mMonth);
    }

    class VH extends BaseRecyclerViewHolder<AttendanceCalendarVo> {
        private TextView tvDay;
        private View indicatorNormal;
        private View indicatorAbnormal;

        public VH(View itemView) {
            super(itemView);
            tvDay = (TextView) findViewById(R.id.tv_day);
            indicatorNormal = findViewById(R.id.view_indicator_calendar_attendance_normal);
            indicatorAbnormal = findViewById(R.id.view_indicator_calendar_attendance_abnormal);
        }

        @Override
        public void bind(final AttendanceCalendarVo entity, int position) {
            int day = entity.getDayInt();
            // Padding cells take the else branch, which also clears listeners and indicators left
            // behind by a recycled day cell.
            if (day > 0) {
                tvDay.setText(String.valueOf(day));
                int textColor = DateUtil.isSaturday(mYear, mMonth, entity.getDayInt()) || DateUtil.isSunday(mYear, mMonth, entity.getDayInt())
                        ? ContextCompat.getColor(getContext(), R.color.textTertiary)
                        : ContextCompat.getColor(getContext(), R.color.textcolor);

                // 是否是选中日期
                boolean isToday = generateDateString(mYear, mMonth, day).equals(mCurrentSelectedDate);
                // The selected date gets white text on a primary-colour circle; other days reset
                // to a transparent background so recycled views lose an old highlight.
                tvDay.setTextColor(isToday ? Color.WHITE : textColor);
                tvDay.setBackgroundResource(isToday ? R.drawable.shape_circle_color_primary : R.drawable.shape_transparent);
                indicatorNormal.setVisibility(entity.isNormal() ? View.VISIBLE : View.INVISIBLE);
                indicatorAbnormal.setVisibility(entity.isAbnormal() ? View.VISIBLE : View.INVISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports the tap; the host must call selectDate to move the
                        // highlight.
                        getCallback().onClickDay(entity.getDayInt(), mYear, mMonth);
                    }
                });
            } else {
                tvDay.setText("");
                tvDay.setBackgroundResource(R.drawable.shape_transparent);
                itemView.setOnClickListener(null);
                indicatorAbnormal.setVisibility(View.INVISIBLE);
                indicatorNormal.setVisibility(View.INVISIBLE);
            }
        }
    }

    private String generateDateString(int year, int month, int day) {
        // No zero padding: month 3, day 5 ends in -3-5. Both sides of the comparison in bind come
        // from here, so they always agree.
        return year + "-" + month + "-" + day;
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private Callback getCallback() {
        // A lazily built no-op callback lets fillCalendarData and clicks call through without null
        // checks; a later setCallback replaces it.
        if (mCallback == null) {
            mCallback = new Callback() {
                @Override
                public void onYearMonthChanged(int year, int month) {

                }

                @Override
                public void onClickDay(int day, int year, int month) {

                }
            };
        }
        return mCallback;
    }
}
