/*
 * Shows a teacher's daily attendance screen for one chosen date: a header with class totals and a
 * menu, above a paged list of student attendance events. The date is kept in mYear, mMonth and
 * mDay, and every date change goes through refreshData, which sends the class-statistic request
 * and the first page of the event list. Load-more asks for the next page, offset by the number of
 * rows already shown. When the launching intent carries no class id, the screen stays in a
 * no-class mode: both requests return at once and the date navigation is hidden.
 */
package com.renlario.im.ui.home.attendancenew.teacher;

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
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.home.attendancenew.ClassSelector;
import com.renlario.im.ui.home.attendancenew.classstatistic.AttendanceClassStatisticActivity;
import com.renlario.im.ui.home.attendancenew.classstatistic.AttendanceClassStatisticListAdapter;
import com.renlario.im.ui.home.attendancenew.classstatistic.AttendanceClassStatisticListVo;
import com.renlario.im.ui.home.attendancenew.classstatistic.AttendanceClassStatisticResponseVo;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceEventParentStudentAdapter;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceEventStudentVo;
import com.renlario.im.ui.home.attendancenew.record.AttendanceRecordActivity;
import com.renlario.im.ui.home.attendancenew.rollcall.AttendanceRollCallActivity;
import com.renlario.im.vo.ClassVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_teacher_home)
public class AttendanceTeacherHomeActivity extends BaseActivity {

    /**
     * The selected date starts at whatever DateUtil reports as today, and only the header's prev,
     * next and picker controls change it.
     */
    private int mYear = DateUtil.getCurrentYear();
    private int mMonth = DateUtil.getCurrentMonth();
    private int mDay = DateUtil.getCurrentDay();

    private View mViewSkipPrev, mViewSkipNext;
    private View mViewPick;
    private View mViewAllStatistic;
    private View mViewMenuRecord, mViewMenuRollCall, mViewMenuApproval, mViewMenuMine;
    private View mViewSelectClass;

    private XRecyclerView mXRVCheckEvent;
    private AttendanceEventParentStudentAdapter mCheckEventListAdapter;
    private TextView mTextViewDateClass;

    private RecyclerView mRVStatistic;

    private TextView mTextViewDate, mTextViewNumberTotal, mTextViewNumberActual;
    private AttendanceClassStatisticListAdapter mStatisticListAdapter;

    /**
     * Class id from the launching intent, replaced later by a non-empty pick from the class
     * selector; the menu entries and the title lookup use it.
     */
    private String mClassIdInit;
    /**
     * Class id sent with the event-list request; it stays null until a class is picked in the
     * selector, and it is assigned even when the picked id is empty.
     */
    private String mClassIdList;

    /**
     * Fixed in onCreate and never reset, so picking a class later does not leave no-class mode.
     */
    private boolean mNoClass;

    public static void start(Context context, String classId) {
        context.startActivity(getStartIntent(context, classId));
    }

    /**
     * The id goes under the "classId" extra; a missing or empty value puts the screen into
     * no-class mode.
     */
    public static Intent getStartIntent(Context context, String classId) {
        Intent intent = new Intent(context, AttendanceTeacherHomeActivity.class);
        intent.putExtra("classId", classId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();

        // This must be read before the list and header are set up, because both consult mNoClass.
        mClassIdInit = getIntent().getStringExtra("classId");
        mNoClass = TextUtils.isEmpty(mClassIdInit);

        setTitleContent("考勤");

        mXRVCheckEvent = findViewById(R.id.xrv);
        // In no-class mode pull-to-refresh is off, and setNoMore(true) means the enabled load-more
        // never fires.
        mXRVCheckEvent.setPullRefreshEnabled(!mNoClass);
        mXRVCheckEvent.setLoadingMoreEnabled(true);
        mXRVCheckEvent.setNoMore(mNoClass);
        mXRVCheckEvent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mXRVCheckEvent.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // Load-more sends only the event request and leaves the statistics header as it
                // is.
                requestAttendanceCheckEvent(true);
            }
        });

        mCheckEventListAdapter = new AttendanceEventParentStudentAdapter(this);
        mCheckEventListAdapter.setCallback(new AttendanceEventParentStudentAdapter.Callback() {
            @Override
            public void onShotClick(View view, String url) {
                ImageDisplayActivity.start(getActivity(), url, true);
            }
        });

        mXRVCheckEvent.setAdapter(mCheckEventListAdapter);

        // The header is built here, before the first refreshData, so the header views already
        // exist when the request callbacks write to them.
        mXRVCheckEvent.addHeaderView(setupHeader());

        refreshData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
    }

    private View setupHeader() {
        // The header is inflated without a parent, so its layout params are set by hand to fill
        // the width.
        View view = LayoutInflater.from(this).inflate(R.layout.header_attendance_teacher_home, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRVStatistic = view.findViewById(R.id.rv_statistic);
        mRVStatistic.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mStatisticListAdapter = new AttendanceClassStatisticListAdapter(getActivity());
        mRVStatistic.setAdapter(mStatisticListAdapter);

        mTextViewDate = view.findViewById(R.id.tv_date);
        mTextViewNumberTotal = view.findViewById(R.id.tv_number_total);
        mTextViewNumberActual = view.findViewById(R.id.tv_number_actual);

        mViewSkipPrev = view.findViewById(R.id.view_skip_prev);
        mViewSkipNext = view.findViewById(R.id.view_skip_next);
        mViewPick = view.findViewById(R.id.view_pick);
        mViewAllStatistic = view.findViewById(R.id.view_all_statistic);
        mViewSkipPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DateUtil returns the new date as an array of {year, month, day}, copied field by
                // field before reloading.
                int[] prev = DateUtil.getPrevDay(mYear, mMonth, mDay);
                mYear = prev[0];
                mMonth = prev[1];
                mDay = prev[2];
                refreshData();
            }
        });
        mViewSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] next = DateUtil.getNextDay(mYear, mMonth, mDay);
                mYear = next[0];
                mMonth = next[1];
                mDay = next[2];
                refreshData();
            }
        });

        mViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In no-class mode tapping the date does nothing, since no request could use the
                // new date.
                if (mNoClass) {
                    return;
                }

                AppDatePicker.pickYearMonthDay(getActivity(), mYear, mMonth, mDay, new AppDatePicker.DatePickCallback() {
                    @Override
                    public void onDatePicked(int year, int month, int day, String formatText) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        refreshData();
                    }
                });
            }
        });

        mViewAllStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the full statistics screen for the current date only; it is not class
                // specific.
                AttendanceClassStatisticActivity.start(getActivity(), mYear, mMonth, mDay);
            }
        });

        mViewMenuRecord = view.findViewById(R.id.view_menu_attendance_record);
        mViewMenuRollCall = view.findViewById(R.id.view_menu_attendance_roll_call);
        mViewMenuApproval = view.findViewById(R.id.view_menu_attendance_approval);
        mViewMenuMine = view.findViewById(R.id.view_menu_attendance_mine);

        mViewMenuRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both class-bound menu entries refuse with a toast while there is no class id.
                if (mNoClass) {
                    showToast("暂无班级");
                    return;
                }
                // Only year and month are passed, so the record screen opens on the month that
                // contains the selected day.
                AttendanceRecordActivity.start(getActivity(), mClassIdInit, mYear, mMonth);
            }
        });

        mViewMenuRollCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoClass) {
                    showToast("暂无班级");
                    return;
                }
                AttendanceRollCallActivity.start(getActivity(), mClassIdInit);
            }
        });

        mViewMenuApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other user types get no response from this entry. For the allowed ones it builds
                // a web page URL that carries the user id, token and user type as query
                // parameters.
                if (isUserTypeTeacher() || isUserExecutiveTeacher()) {
                    String url = "https://www.school-portal.example/SchoolPage/module/reCheckList.html#/?userId="
                            + getUserId_2() + "&token=" + getToken() + "&userType=" + getUserTypeString();
                    startH5Activity(url);
                }
            }
        });

        mViewMenuMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceTeacherSelfActivity.start(getActivity());
            }
        });

        mTextViewDateClass = view.findViewById(R.id.tv_date_class);

        mViewSelectClass = view.findViewById(R.id.view_select_class);
        mViewSelectClass.setVisibility(View.VISIBLE);
        mViewSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClass();
            }
        });

        // No-class mode hides every date and class control and the statistics link. It shows the
        // date as static text and reveals the placeholder view, because the requests that normally
        // fill the date text will not run.
        if (mNoClass) {
            mViewSkipNext.setVisibility(View.GONE);
            mViewSkipPrev.setVisibility(View.GONE);
            mViewAllStatistic.setVisibility(View.GONE);
            mViewSelectClass.setVisibility(View.GONE);
            mTextViewDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");
            view.findViewById(R.id.view_no_class).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The statistics request is sent first, then the first page of events. Each shows and hides
     * the loading dialog on its own.
     */
    private void refreshData() {
        requestAttendanceClassStatistic();
        requestAttendanceCheckEvent(false);
    }

    private void selectClass() {
        // Once a class is picked, only the event list is reloaded from the first page. The
        // statistics header is left alone, since its request does not take a class id.
        ClassSelector selector = ClassSelector.newInstance(false, true);
        selector.setCallback(new ClassSelector.Callback() {
            @Override
            public void onClassSelected(ClassVo classVo) {
                String classId = classVo.getClsId();
                mClassIdList = classVo.getClsId();
                // An empty pick still clears the class filter through mClassIdList, but it keeps
                // the previous mClassIdInit for the title and the menu.
                if (!TextUtils.isEmpty(classId)) {
                    mClassIdInit = classVo.getClsId();
                }
                requestAttendanceCheckEvent(false);
            }

            @Override
            public void onDismiss() {

            }
        });
        selector.setClassVos(getUserClassList());
        selector.show(getActivity());
    }

    private void requestAttendanceClassStatistic() {
        if (mNoClass) {
            return;
        }
        // The date is sent as one run of digits with no separators: the year, then the month and
        // day as formatted by DateUtil.getDoubleDigits.
        String date = "" + mYear + "" + DateUtil.getDoubleDigits(mMonth) + "" + DateUtil.getDoubleDigits(mDay);
        PaintApi.getInstance().getAttendanceClassStatistic(getActivity(), getUserId_2(), date, 0, 2, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                hideLoadingDialog();

                // This also ends a pull-to-refresh spinner, since a pull reloads both requests.
                mXRVCheckEvent.refreshComplete();

                AttendanceClassStatisticResponseVo responseVo = JSON.parseObject(s, AttendanceClassStatisticResponseVo.class);
                // A null or not-ok response changes nothing on screen. The old totals, title and
                // date text stay as they were.
                if (responseVo != null && responseVo.isOk()) {
                    List<AttendanceClassStatisticListVo> list = responseVo.getData().getList();
                    mStatisticListAdapter.setDataList(list);

                    // The two totals fill the header's total and actual count fields, in that
                    // order.
                    int yd = responseVo.getData().getTotal().getYd();
                    int sd = responseVo.getData().getTotal().getSd();

                    setTitleContent(getUserClassName(mClassIdInit) + " 考勤");
                    mTextViewDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");

                    mTextViewNumberTotal.setText("" + yd);
                    mTextViewNumberActual.setText("" + sd);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                hideLoadingDialog();

                mXRVCheckEvent.refreshComplete();
                mXRVCheckEvent.loadMoreComplete();

            }
        });
    }

    private void requestAttendanceCheckEvent(final boolean isLoadMore) {
        if (mNoClass) {
            return;
        }
        String date = "" + mYear + "" + DateUtil.getDoubleDigits(mMonth) + "" + DateUtil.getDoubleDigits(mDay);
        // Paging works by offset with a page size of 10. A fresh load starts at 0, and load-more
        // starts at the adapter's current item count. For example, with 10 rows shown, load-more
        // requests offset 10.
        PaintApi.getInstance().getAttendanceEventTeacherStudent(getActivity(), getUserId_2(), mClassIdList, date, isLoadMore ? mCheckEventListAdapter.getItemCount() : 0, 10, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // Load-more shows only the list's own footer spinner, not the modal loading
                // dialog.
                if (!isLoadMore) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                hideLoadingDialog();

                mXRVCheckEvent.refreshComplete();

                AttendanceEventTeacherStudentResponseVo responseVo = JSON.parseObject(s, AttendanceEventTeacherStudentResponseVo.class);
                if (responseVo != null && responseVo.isOk()) {
                    List<AttendanceEventStudentVo> list = responseVo.getData().getList();
                    // A missing list is treated as an empty page. A fresh load then clears the
                    // rows, and the no-more check below gets a size of 0.
                    if (list == null) {
                        list = new ArrayList<AttendanceEventStudentVo>();
                    }

                    // Load-more appends to the adapter, while a fresh load replaces its contents.
                    if (isLoadMore) {
                        mCheckEventListAdapter.add(list);
                    } else {
                        mCheckEventListAdapter.setDataList(list);
                    }
                    // A short page marks the end of the data. If 4 rows come back when 10 were
                    // asked for, load-more is switched off until the next fresh load returns a
                    // full page.
                    mXRVCheckEvent.setNoMore(list.size() < 10);

                    // The title is set again here because a class pick refreshes only this
                    // request, so this is where the newly picked class name appears.
                    setTitleContent(getUserClassName(mClassIdInit) + " 考勤");
                    mTextViewDateClass.setText(mYear + "年" + mMonth + "月" + mDay + "日" + "学生考勤");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                hideLoadingDialog();

                // Both spinners are stopped, because it is not tracked whether a pull or a
                // load-more was in progress.
                mXRVCheckEvent.refreshComplete();
                mXRVCheckEvent.loadMoreComplete();
            }
        });
    }
}
