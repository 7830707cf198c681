/*
 * Shows one teacher's attendance: a month calendar in the list header and that teacher's check
 * events for the selected day below it. Month changes call requestAttendanceCalendar with
 * reloadEventAfter true. On success it requests the events for today, or for day 1 in other
 * months. When the events arrive, the day is selected, the list and shift times are filled, and
 * the calendar is fetched again with false, which ends the chain. setupHeader creates the calendar
 * adapter, so it must run before anything in onCreate reads mCalendarAdapter.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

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
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceCalendarTeacherResponseVo;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherAdapter;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherResponseVo;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherVo;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_teacher_other)
public class AttendanceTeacherOtherActivity extends BaseActivity {

    public static void start(Context context, String teacherId,String teacherName,int year,int month) {
        context.startActivity(getStartIntent(context,teacherId,teacherName,year,month));
    }

    /**
     * The keys written here are the ones onCreate reads. A year or month of 0 means no month was
     * given, and the screen then opens on today's month.
     */
    public static Intent getStartIntent(Context context, String teacherId,String teacherName,int year,int month) {
        Intent intent = new Intent(context, AttendanceTeacherOtherActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", teacherName);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        return intent;
    }

    private  String mTeacherId;
    private String mTeacherName;
    private RecyclerView mRvCalendar;
    /**
     * Created in setupHeader. Its current year, month and selected day drive every request and the
     * repair screen's arguments.
     */
    private AttendanceCalendarAdapter mCalendarAdapter;
    private TextView mTvCurrentYearMonth;
    private View mViewSkipMonthPrev;
    private View mViewSkipMonthNext;
    private View mViewPick;
    private TextView mTvShift;

    private XRecyclerView mXRVCheckEvent;
    private AttendanceEventTeacherAdapter mCheckEventListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();

        mTeacherId =getIntent().getStringExtra("teacherId");
        mTeacherName =getIntent().getStringExtra("teacherName");
        setTitleContent(mTeacherName);

        mXRVCheckEvent = (XRecyclerView) findViewById(R.id.xrv);
        mXRVCheckEvent.setPullRefreshEnabled(false);
        mXRVCheckEvent.setLoadingMoreEnabled(false);
        mXRVCheckEvent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The flag is true only when the viewed teacher's id equals the current user's id.
        // getUserId_2 must not return null, since equals is called on it.
        mCheckEventListAdapter = new AttendanceEventTeacherAdapter(this, getUserId_2().equals(mTeacherId));
        mCheckEventListAdapter.setCallback(new AttendanceEventTeacherAdapter.Callback() {
            @Override
            public void onShotClick(View view, String url) {
                ImageDisplayActivity.start(getActivity(), url, true);
            }

            @Override
            public void onRepairClick(View view, AttendanceEventTeacherVo entity, int position) {
                // The repair screen gets the calendar's selected date, not a date taken from the
                // clicked event.
                AttendanceRepairEditTeacherActivity.start(getActivity(),
                        entity.getDataType(),
                        mCalendarAdapter.getYear(),
                        mCalendarAdapter.getMonth(),
                        mCalendarAdapter.getDay()
                );
            }
        });

        mXRVCheckEvent.setAdapter(mCheckEventListAdapter);

        mXRVCheckEvent.addHeaderView(setupHeader());


        int year=getIntent().getIntExtra("year",0);
        int month=getIntent().getIntExtra("month",0);
        // Both extras must be nonzero to override the month. Otherwise the today setting from
        // setupHeader stays.
        if(year!=0&&month!=0){
            mCalendarAdapter.setYearMonth(year,month);
        }

        updateAttendanceCalendar(true);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
    }

    private View setupHeader() {
        // It is inflated with no root, so layout params are set explicitly to make the header span
        // the list's width.
        View layout = LayoutInflater.from(this).inflate(R.layout.header_attendance_teacher_others, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);

        mRvCalendar = (RecyclerView) layout.findViewById(R.id.rv_calendar);
        mViewSkipMonthPrev = layout.findViewById(R.id.view_skip_month_prev);
        mViewSkipMonthNext = layout.findViewById(R.id.view_skip_month_next);
        mViewPick = layout.findViewById(R.id.view_pick);
        mTvCurrentYearMonth = (TextView) layout.findViewById(R.id.tv_year_month);
        mCalendarAdapter = new AttendanceCalendarAdapter(this);
        mCalendarAdapter.setCallback(new AttendanceCalendarAdapter.Callback() {
            @Override
            public void onYearMonthChanged(int year, int month) {
                // Writes the year and month followed by the year and month characters, each time
                // the adapter reports a month change.
                mTvCurrentYearMonth.setText(year + "年" + month + "月");
            }

            @Override
            public void onClickDay(int day, int year, int month) {
                requestAttendanceCheckEvent(year, month, day);
            }
        });
        mRvCalendar.setAdapter(mCalendarAdapter);

        // The calendar starts on today with today selected, so it has a valid date even before the
        // first request returns.
        mCalendarAdapter.setYearMonthToday();
        mCalendarAdapter.selectToday();

        mViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickYear();
            }
        });

        mViewSkipMonthPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the month then reloads with events, so the list switches to the new
                // month's default day.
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

        mTvShift=(TextView)layout.findViewById(R.id.tv_shift);// 考勤时间

        return layout;
    }

    /**
     * Uses whatever month the calendar adapter currently holds, so callers change the adapter
     * first and then call this.
     */
    private void updateAttendanceCalendar(boolean autoUpdateCheckEvent) {
        requestAttendanceCalendar(mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), autoUpdateCheckEvent);
    }

    /**
     * @param reloadEventAfter 自动刷新考勤事件
     */
    private void requestAttendanceCalendar(final int year, final int mouth, final boolean reloadEventAfter) {
        PaintApi.getInstance().getAttendanceCalendarTeacherOther(getActivity(), getUserId_2(), mTeacherId,year, mouth, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                mXRVCheckEvent.refreshComplete();
                AttendanceCalendarTeacherResponseVo responseVo = JSON.parseObject(t, AttendanceCalendarTeacherResponseVo.class);
                if (responseVo != null && responseVo.isOk()) {
                    // Assumes the data payload is present whenever the response reports ok.
                    mCalendarAdapter.updateAttendanceStatus(responseVo.getData().getAttCalendar());

                    if (reloadEventAfter) {
                        // For the current month the day is today. For any other month it is 1, so
                        // moving to the previous month loads day 1's events.
                        int day = DateUtil.isCurrentMonth(year, mouth) ? DateUtil.getCurrentDay() : 1;
                        mTvCurrentYearMonth.setText(year + "年" + mouth + "月");
                        // Reads the year and month from the adapter rather than the captured
                        // arguments. These are the same unless the month changed while the request
                        // was in flight.
                        requestAttendanceCheckEvent(mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), day);
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                hideLoadingDialog();
                mXRVCheckEvent.refreshComplete();
            }
        });
    }

    private void requestAttendanceCheckEvent(final int year, final int month, final int day) {
        PaintApi.getInstance().getAttendanceEventTeacherOther(getActivity(), getUserId_2(), mTeacherId, year, month, day, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                AttendanceEventTeacherResponseVo responseVo = JSON.parseObject(t, AttendanceEventTeacherResponseVo.class);
                if (responseVo != null && responseVo.isOk()) {

                    // The day is highlighted only after its events load, so on failure the
                    // previous selection stays.
                    mCalendarAdapter.selectDate(year, month, day);
                    mCheckEventListAdapter.setDataList(responseVo.getData().getList());
                    if (mCheckEventListAdapter.isEmpty()) {
                        // Shows a short toast saying there is no attendance information when the
                        // day has no events.
                        showToast("暂无考勤信息");
                    }
                    AttendanceShiftBean shiftBean = responseVo.getData().getShifts();
                    // The morning and afternoon shift times are joined with two spaces. getShifts
                    // is assumed non-null whenever the response is ok.
                    mTvShift.setText(shiftBean.getAm()+"  "+shiftBean.getPm());

                    // Passing false refreshes the calendar statuses without requesting events
                    // again. Passing true here would loop between the two requests.
                    updateAttendanceCalendar(false);
                }
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                // On failure the list keeps the previous day's events and the calendar keeps its
                // selection.
                hideLoadingDialog();
            }
        });
    }

    private void pickYear() {
        // The picker is seeded with the calendar's month. The picked day and date string are
        // ignored, and only the year and month are applied.
        AppDatePicker.pickYearMonth(getActivity(), mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(),
                new AppDatePicker.DatePickCallback() {
            @Override
            public void onDatePicked(int year, int month, int dayOfMonth, String date) {
                mCalendarAdapter.setYearMonth(year, month);
                updateAttendanceCalendar(true);

            }
        });
    }
}
