/*
 * Shows a teacher's own monthly attendance: a calendar coloured by day status, counters for the
 * month, and the check-in events of one selected day. A header view holds the calendar grid, the
 * month navigation and the counters, and it sits above a list of events. The previous-month,
 * next-month and picker actions each change the calendar adapter's month and then run the calendar
 * request. A successful calendar request can in turn request a day's events, and a successful
 * events request selects that day and reloads the calendar without requesting events again. The
 * calendar adapter's year, month and day are the only date state, and both requests share the
 * loading dialog.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.AppDatePicker;
import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.home.attendancenew.AttendanceCalendarAdapter;
import com.renlario.im.ui.home.attendancenew.AttendanceShiftBean;
import com.renlario.im.ui.home.attendancenew.repair.AttendanceRepairEditTeacherActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 教师考勤日历（我的考勤）
 */
@ContentView(R.layout.activity_attendance_teacher_self)
public class AttendanceTeacherSelfActivity extends BaseActivity {

    /**
     * Header views found in setupHeader; they stay null until onCreate has called it.
     */
    private RecyclerView mRvCalendar;
    private View mViewSkipMonthPrev;
    private View mViewSkipMonthNext;
    private View mViewPick;
    private TextView mTvShift;
    private TextView mTvNumberCheckIn;
    private TextView mTvNumberMiss;
    private TextView mTvNumberLate;
    private TextView mTvNumberLeaveEarly;
    private TextView mTvNumberAbsent;
    private TextView mTvCurrentYearMonth;

    /**
     * Holds the displayed year, month and selected day, which every request and the repair action
     * read back.
     */
    private AttendanceCalendarAdapter mCalendarAdapter;
    private AttendanceEventTeacherAdapter mCheckEventListAdapter;
    private XRecyclerView mXRVCheckEvent;

    public static void start(Context context) {
        context.startActivity(getStartIntent(context));
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AttendanceTeacherSelfActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        setTitleContent("我的考勤");

        // Pull-to-refresh and load-more are both switched off, because data loads only from
        // calendar taps and month changes.
        mXRVCheckEvent = (XRecyclerView) findViewById(R.id.xrv);
        mXRVCheckEvent.setPullRefreshEnabled(false);
        mXRVCheckEvent.setLoadingMoreEnabled(false);

        mXRVCheckEvent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCheckEventListAdapter = new AttendanceEventTeacherAdapter(this, true);
        mCheckEventListAdapter.setCallback(new AttendanceEventTeacherAdapter.Callback() {
            @Override
            public void onShotClick(View view, String imageUrl) {
                ImageDisplayActivity.start(getActivity(), imageUrl, true);
            }

            @Override
            public void onRepairClick(View view, AttendanceEventTeacherVo info, int position) {
                // Sends the adapter's selected date, which changes only after a day's events load,
                // together with the item's data type; the position argument is unused.
                AttendanceRepairEditTeacherActivity.start(getActivity(), info.getDataType(), mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), mCalendarAdapter.getDay());
            }
        });
        mXRVCheckEvent.setAdapter(mCheckEventListAdapter);
        // setupHeader creates mCalendarAdapter, so it must run before the first
        // updateAttendanceCalendar call, which reads the adapter's year and month.
        mXRVCheckEvent.addHeaderView(setupHeader());

        // init
        updateAttendanceCalendar(true);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
    }

    private View setupHeader() {
        View viewHeader = LayoutInflater.from(this).inflate(R.layout.header_attendance_teacher_self, null);
        viewHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 日历组件
        mRvCalendar = (RecyclerView) viewHeader.findViewById(R.id.rv_calendar);
        mViewSkipMonthPrev = viewHeader.findViewById(R.id.view_skip_month_prev);
        mViewSkipMonthNext = viewHeader.findViewById(R.id.view_skip_month_next);
        mViewPick = viewHeader.findViewById(R.id.view_pick);
        mTvCurrentYearMonth = (TextView) viewHeader.findViewById(R.id.tv_year_month);

        mCalendarAdapter = new AttendanceCalendarAdapter(this);
        mCalendarAdapter.setCallback(new AttendanceCalendarAdapter.Callback() {
            @Override
            public void onYearMonthChanged(int year, int month) {
                // The title reads as the year, then 年, then the month number, then 月.
                mTvCurrentYearMonth.setText(year + "年" + month + "月");
            }

            @Override
            public void onClickDay(int day, int year, int month) {
                // Tapping a day only requests that day's events; the highlighted day moves once
                // the request succeeds.
                requestAttendanceCheckEvent(year, month, day);
            }
        });
        mRvCalendar.setAdapter(mCalendarAdapter);

        // The adapter is set to today's month and day before onCreate's first request, so that
        // request asks for the current month.
        mCalendarAdapter.setYearMonthToday();
        mCalendarAdapter.selectToday();
        // 注册点击事件
        mViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickYear();
            }
        });
        mViewSkipMonthPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter moves the month first, so updateAttendanceCalendar reads the new
                // year and month and then loads that month's events.
                mCalendarAdapter.skpToPrevMonth();
                updateAttendanceCalendar(true);
            }
        });
        mViewSkipMonthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarAdapter.skpToNextMonth();
                updateAttendanceCalendar(true);
            }
        });

        mTvShift = (TextView) viewHeader.findViewById(R.id.tv_shift);
        mTvNumberCheckIn = (TextView) viewHeader.findViewById(R.id.tv_number_check_in);
        mTvNumberLate = (TextView) viewHeader.findViewById(R.id.tv_number_late);
        mTvNumberLeaveEarly = (TextView) viewHeader.findViewById(R.id.tv_number_leave_early);
        mTvNumberMiss = (TextView) viewHeader.findViewById(R.id.tv_number_miss_check);
        mTvNumberAbsent = (TextView) viewHeader.findViewById(R.id.tv_number_absent);

        return viewHeader;
    }

    // 更新考勤日历数据
    private void updateAttendanceCalendar(boolean autoUpdateCheckEvent) {
        int year = mCalendarAdapter.getYear();
        int month = mCalendarAdapter.getMonth();
        requestAttendanceCalendar(year, month, autoUpdateCheckEvent);
    }

    // 请求考勤日历数据
    private void requestAttendanceCalendar(final int year, final int month, final boolean autoUpdateCheckEvent) {
        // The data is looked up by getUserId_2 plus the given year and month; the loading dialog
        // opens in onStart and closes in both outcomes.
        PaintApi.getInstance().getAttendanceCalendarTeacherSelf(getActivity(), getUserId_2(), year, month, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoadingDialog();
                // Called in both outcomes so the list never stays in a refreshing state.
                mXRVCheckEvent.refreshComplete();
                AttendanceCalendarTeacherResponseVo resultBean = JSON.parseObject(json, AttendanceCalendarTeacherResponseVo.class);
                if (resultBean != null && resultBean.isOk()) {
                    AttendanceCalendarTeacherResponseVo.DataBean data = resultBean.getData();
                    // Passes the month's per-day attendance list to the adapter so each cell shows
                    // its status.
                    mCalendarAdapter.updateAttendanceStatus(data.getAttCalendar());

                    if (autoUpdateCheckEvent) {
                        // Picks the day whose events are loaded: today inside the current month,
                        // otherwise day 1. For example, stepping back one month requests day 1 of
                        // that month.
                        int currentDay = 1;
                        if (DateUtil.isCurrentMonth(year, month)) {
                            currentDay = DateUtil.getCurrentDay();
                        }
                        // Reads year and month from the adapter rather than the captured
                        // arguments, so the adapter's values are used if they differ.
                        requestAttendanceCheckEvent(mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), currentDay);
                    }
                    AttendanceCalendarTeacherResponseVo.DataBean.SatisticBean satistic = data.getSatistic();
                    // Days present and days absent end in 天; late, leave-early and missed check
                    // counts end in 次.
                    mTvNumberCheckIn.setText(satistic.getDy() + "天");
                    mTvNumberLate.setText(satistic.getCd() + "次");
                    mTvNumberLeaveEarly.setText(satistic.getZt() + "次");
                    mTvNumberMiss.setText(satistic.getQk() + "次");
                    mTvNumberAbsent.setText(satistic.getKg() + "天");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                hideLoadingDialog();
                mXRVCheckEvent.refreshComplete();
            }
        });
    }

    // 请求考勤事件
    private void requestAttendanceCheckEvent(final int year, final int month, final int day) {
        PaintApi.getInstance().getAttendanceEventTeacherSelf(getActivity(), getUserId_2(), year, month, day, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                hideLoadingDialog();
                AttendanceEventTeacherResponseVo resultBean = JSON.parseObject(json, AttendanceEventTeacherResponseVo.class);
                if (resultBean != null && resultBean.isOk()) {
                    // The day is selected only after a successful reply, so a failed request
                    // leaves the earlier selection in place.
                    mCalendarAdapter.selectDate(year, month, day);
                    AttendanceEventTeacherResponseVo.DataBean data = resultBean.getData();
                    // The list is replaced rather than appended, and an empty result shows a toast
                    // instead of leaving the screen silent.
                    mCheckEventListAdapter.setDataList(data.getList());
                    if (mCheckEventListAdapter.isEmpty()) {
                        showToast("暂无考勤信息");
                    }
                    AttendanceShiftBean shifts = data.getShifts();
                    // Shows the morning and afternoon shifts on one line, separated by two spaces.
                    mTvShift.setText(shifts.getAm() + "  " + shifts.getPm());

                    // Passing false stops the loop. A month change runs the calendar request with
                    // true, which loads one day's events, and those events reload the calendar
                    // with false, which then ends.
                    updateAttendanceCalendar(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On failure the list, counters and selected day keep their previous values.
                hideLoadingDialog();
            }
        });
    }

    // 选择年月
    private void pickYear() {
        int year = mCalendarAdapter.getYear();
        int month = mCalendarAdapter.getMonth();
        // The picker starts at the displayed year and month; the day and date string it returns
        // are ignored.
        AppDatePicker.pickYearMonth(getActivity(), year, month, new AppDatePicker.DatePickCallback() {
            @Override
            public void onDatePicked(int year, int month, int day, String date) {
                // Setting the new month and then reloading with true loads today's events if the
                // picked month is the current one, otherwise day 1.
                mCalendarAdapter.setYearMonth(year, month);
                updateAttendanceCalendar(true);
            }
        });
    }

}
