/*
 * Shows one student's attendance: a month calendar in the list header and, below it, the events of
 * the selected day. Loading happens in two linked requests. The calendar request marks each day's
 * status and, when asked to, starts the event request for today (if the shown month is the current
 * one) or for day 1. The event request selects that day, fills the list and the shift text, then
 * refetches the calendar with chaining turned off, which stops the pair from looping. The calendar
 * adapter holds the year, month and selection that both requests and the header controls read and
 * change, and parent users also get title buttons for a photo screen and a camera-based QR
 * scanner.
 */
package com.renlario.im.ui.home.attendancenew.parent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.torvalio.common.PermissionUtils;
import com.torvalio.qrcode.view.QrCodeActivity;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.home.attendancenew.AttendanceCalendarAdapter;
import com.renlario.im.ui.home.attendancenew.AttendanceShiftBean;
import com.renlario.im.ui.me.MePhotoActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_student)
public class AttendanceStudentActivity extends BaseActivity {
    /**
     * Request code for the QR scanner started from the second right-hand title button.
     */
    private static final int PHOTO_PIC = 1;

    private XRecyclerView mXRVCheckEvent;
    private RecyclerView mRvCalendar;
    private TextView mTvShift;
    private View mViewSkipMonthPrev;
    private View mViewSkipMonthNext;
    private View mViewPick;
    private TextView mTvCurrentYearMonth;

    private AttendanceEventParentStudentAdapter mCheckEventListAdapter;
    private AttendanceCalendarAdapter mCalendarAdapter;

    /**
     * The student id is used by every request; the name is optional and only sets the title.
     */
    public static void start(Context context, String studentId, String studentName) {
        context.startActivity(getStartIntent(context, studentId, studentName));
    }

    public static Intent getStartIntent(Context context, String studentId, String studentName) {
        Intent intent = new Intent(context, AttendanceStudentActivity.class);
        intent.putExtra("studentId", studentId);
        intent.putExtra("studentName", studentName);
        return intent;
    }

    private String mStudentId;
    private String mStudentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        mStudentId = getIntent().getStringExtra("studentId");
        mStudentName = getIntent().getStringExtra("studentName");
        // Falls back to a lookup by id when no name was passed in the intent.
        setTitleContent(TextUtils.isEmpty(mStudentName) ? getStudentName(mStudentId) : mStudentName);
        mXRVCheckEvent = findViewById(R.id.xrv);
        // Pull-to-refresh and load-more are both off, so the list only changes through calendar
        // taps, the month arrows and the picker.
        mXRVCheckEvent.setPullRefreshEnabled(false);
        mXRVCheckEvent.setLoadingMoreEnabled(false);
        mXRVCheckEvent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCheckEventListAdapter = new AttendanceEventParentStudentAdapter(this);
        mCheckEventListAdapter.setCallback(new AttendanceEventParentStudentAdapter.Callback() {
            @Override
            public void onShotClick(View v, String pic) {
                ImageDisplayActivity.start(getActivity(), pic, true);
            }
        });
        mXRVCheckEvent.setAdapter(mCheckEventListAdapter);
        // The header has to be added before updateAttendanceCalendar runs, because that method
        // reads mCalendarAdapter, which setupHeader creates.
        mXRVCheckEvent.addHeaderView(setupHeader());
        updateAttendanceCalendar(true);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Both right-hand title buttons appear only for parent users, and the click handlers below
        // check the same condition, so other users get no action.
        if (isUserParent()) {
            setTitleRightBackground(R.drawable.ic_add);
            setTitleRightBackgound1(R.drawable.home_sweep);
        }
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        if (isUserParent()) {
            MePhotoActivity.start(getActivity(), mStudentId);
        }
    }

    @Override
    protected void titleBtnRight2() {
        super.titleBtnRight2();
        if (isUserParent()) {
            // Starts the scanner only after the camera permission is granted; a refusal just shows
            // the returned tip.
            PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionUtils.CheckResult() {
                @Override
                public void success() {
                    Intent cameraIntent = new Intent(AttendanceStudentActivity.this, QrCodeActivity.class);
                    startActivityForResult(cameraIntent, PHOTO_PIC);
                }

                @Override
                public void fail(String errorTips) {
                    showToast(errorTips);
                }
            });
        }
    }


    private View setupHeader() {
        // Inflates without a parent, so layout params are set by hand to make the header span the
        // full width and wrap its height.
        View view = LayoutInflater.from(this).inflate(R.layout.header_attendance_student, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRvCalendar = view.findViewById(R.id.rv_calendar);
        mViewSkipMonthPrev = view.findViewById(R.id.view_skip_month_prev);
        mViewSkipMonthNext = view.findViewById(R.id.view_skip_month_next);
        mViewPick = view.findViewById(R.id.view_pick);
        mTvCurrentYearMonth = view.findViewById(R.id.tv_year_month);
        mCalendarAdapter = new AttendanceCalendarAdapter(this);
        // A year-month change rewrites the header label, e.g. 2024 and 3 become "2024年3月". A
        // tapped day loads only that day's events and skips the auto-selection path.
        mCalendarAdapter.setCallback(new AttendanceCalendarAdapter.Callback() {
            @Override
            public void onYearMonthChanged(int year, int month) {
                mTvCurrentYearMonth.setText(year + "年" + month + "月");
            }

            @Override
            public void onClickDay(int day, int year, int month) {
                requestAttendanceCheckEvent(year, month, day);
            }
        });
        mRvCalendar.setAdapter(mCalendarAdapter);
        // Sets the shown month and the selection to today before the listeners are wired; onCreate
        // then loads this month.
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
                // After moving one month, reloads the calendar with auto-selection, so the list
                // switches to today in the current month or to day 1 in any other month.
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

        mTvShift = view.findViewById(R.id.tv_shift);
        return view;
    }

    /**
     * Passing true chains an event load after the calendar arrives; passing false only refreshes
     * the day markers.
     */
    private void updateAttendanceCalendar(boolean autoUpdateCheckEvent) {
        requestAttendanceCalendar(mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), autoUpdateCheckEvent);
    }

    private void requestAttendanceCalendar(final int year, final int month, final boolean autoUpdateCheckEvent) {
        // Builds the month key from the year followed by the two-digit month text, e.g. year 2024
        // with "03" gives "202403".
        String yearMonth = year + DateUtil.getDoubleDigits(month);
        PaintApi.getInstance().getAttendanceCalendarStudent(
                getActivity(), getUserId_2(), mStudentId, yearMonth,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        hideLoadingDialog();
                        mXRVCheckEvent.refreshComplete();
                        AttendanceCalendarStudentResponseVo vo = JSON.parseObject(result, AttendanceCalendarStudentResponseVo.class);
                        // On a null or not-ok response only the dialog is hidden, so the previous
                        // day markers stay.
                        if (vo != null && vo.isOk()) {
                            mCalendarAdapter.updateAttendanceStatus(vo.getData().getList());
                            if (autoUpdateCheckEvent) {
                                int day;
                                // Chooses the day from the month this request was made for, e.g. a
                                // request for a past month selects day 1.
                                if (DateUtil.isCurrentMonth(year, month)) {
                                    day = DateUtil.getCurrentDay();
                                } else {
                                    day = 1;
                                }
                                requestAttendanceCheckEvent(mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), day);
                            }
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

    private void requestAttendanceCheckEvent(final int year, final int month, final int day) {
        // Computes isToday from the requested date and sends it along with the request.
        boolean isToday = DateUtil.isToday(year, month, day);
        // Extends the month key with a two-digit day, e.g. 2024, "03" and "07" give "20240307".
        String yearMonthDay = year + DateUtil.getDoubleDigits(month) + DateUtil.getDoubleDigits(day);
        PaintApi.getInstance().getAttendanceEventStudent(
                getActivity(), getUserId_2(), mStudentId, yearMonthDay, isToday,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        hideLoadingDialog();
                        AttendanceEventParentStudentResponseVo vo = JSON.parseObject(result, AttendanceEventParentStudentResponseVo.class);
                        if (vo != null && vo.isOk()) {
                            // Moves the calendar highlight only after the day's events have
                            // loaded. On failure or a not-ok response, both the highlight and the
                            // list keep the previous day.
                            mCalendarAdapter.selectDate(year, month, day);
                            mCheckEventListAdapter.setDataList(vo.getData().getList());
                            if (mCheckEventListAdapter.isEmpty()) {
                                showToast("暂无考勤信息");
                            }
                            AttendanceShiftBean shiftBean = vo.getData().getShifts();
                            // Joins the two shift strings with two spaces, assuming every ok
                            // response carries a shifts object.
                            mTvShift.setText(shiftBean.getAm() + "  " + shiftBean.getPm());
                            // Refetches the calendar with chaining off, so its success does not
                            // call back here and the two requests cannot loop.
                            updateAttendanceCalendar(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        hideLoadingDialog();
                    }
                });
    }

    private void pickYear() {
        // Opens the picker at the shown year and month. Picking sets the calendar to the chosen
        // month and reloads with auto-selection, so the picked day value is not used.
        AppDatePicker.pickYearMonth(getActivity(), mCalendarAdapter.getYear(), mCalendarAdapter.getMonth(), new AppDatePicker.DatePickCallback() {
            @Override
            public void onDatePicked(int year, int month, int day, String pickDate) {
                mCalendarAdapter.setYearMonth(year, month);
                updateAttendanceCalendar(true);
            }
        });
    }
}
