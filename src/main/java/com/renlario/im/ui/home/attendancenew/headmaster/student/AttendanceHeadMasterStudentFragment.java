/*
 * Shows a head teacher's view of one day's attendance: a header with per-class statistics and date
 * controls above a paged list of student check-in events. onInit builds the list and header, then
 * refreshData fires two independent requests for the shared mYear/mMonth/mDay: class statistics
 * fill the header, and student events fill or extend the list. The date buttons, the picker and
 * pull-to-refresh all change or reuse that date and call refreshData again, while picking a class
 * re-requests only the events. Both callbacks hide the shared loading dialog and end the refresh
 * spinner, so whichever reply arrives first clears them.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.student;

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
import com.renlario.im.ui.BaseFragment;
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
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherStudentResponseVo;
import com.renlario.im.vo.ClassVo;

import java.util.ArrayList;
import java.util.List;

public class AttendanceHeadMasterStudentFragment extends BaseFragment {

    private View mViewSkipPrev, mViewSkipNext, mViewPick, mViewAllStatistic, mViewMenuRecord, mViewMenuRollCall, mViewSelectClass;

    private XRecyclerView mXRVCheckEvent;
    private RecyclerView mRVStatistic;
    private TextView mTextViewDate, mTextViewNumberTotal, mTextViewNumberActual, mTextViewDateClass;

    /**
     * The selected day starts as today and is the one date every request and label reads; any
     * change must be followed by refreshData for the screen to match it.
     */
    private int mYear = DateUtil.getCurrentYear();
    private int mMonth = DateUtil.getCurrentMonth();
    private int mDay = DateUtil.getCurrentDay();
    private AttendanceEventParentStudentAdapter mCheckEventListAdapter;
    private AttendanceClassStatisticListAdapter mStatisticListAdapter;
    private BaseActivity mBaseActivity;

    /**
     * mClassId comes from the creation arguments and feeds only the record and roll-call screens;
     * mClassIdList is what the event request sends, and it stays null until a class is chosen in
     * selectClass.
     */
    private String mClassId;
    private String mClassIdList;

    /**
     * Stores the class id under "classId", the key onInit reads back; creating the fragment any
     * other way leaves getArguments() null and onInit throws on its first line.
     */
    public static AttendanceHeadMasterStudentFragment newInstance(String classId) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        AttendanceHeadMasterStudentFragment fragment = new AttendanceHeadMasterStudentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_attendance_headmaster_student;
    }

    @Override
    protected void onInit() {
        mClassId = getArguments().getString("classId");
        // The host must be a BaseActivity, since it supplies the user id, the class list and the
        // loading dialog used by every request below.
        mBaseActivity = (BaseActivity) getActivity();

        mXRVCheckEvent = (XRecyclerView) findViewById(R.id.xrv);
        mXRVCheckEvent.setPullRefreshEnabled(true);
        mXRVCheckEvent.setLoadingMoreEnabled(true);
        mXRVCheckEvent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Pull-down reloads both the header and the first page of events, while reaching the end
        // asks only for the next page of events.
        mXRVCheckEvent.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                requestAttendanceCheckEvent(true);
            }
        });
        mCheckEventListAdapter = new AttendanceEventParentStudentAdapter(getActivity());
        mCheckEventListAdapter.setCallback(new AttendanceEventParentStudentAdapter.Callback() {
            @Override
            public void onShotClick(View view, String imageUrl) {
                ImageDisplayActivity.start(getActivity(), imageUrl, true);
            }
        });
        mXRVCheckEvent.setAdapter(mCheckEventListAdapter);
        // setupHeader runs before the first refreshData, so the text views and statistics adapter
        // that the request callbacks write into already exist.
        mXRVCheckEvent.addHeaderView(setupHeader());

        refreshData();
    }

    private View setupHeader() {
        // Inflated with no parent, so no layout params come from the XML; match-parent width and
        // wrap-content height are set explicitly.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_attendance_headmaster_student, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRVStatistic = (RecyclerView) view.findViewById(R.id.rv_statistic);
        mRVStatistic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mStatisticListAdapter = new AttendanceClassStatisticListAdapter(getActivity());
        mRVStatistic.setAdapter(mStatisticListAdapter);

        mTextViewDate = (TextView) view.findViewById(R.id.tv_date);
        mTextViewNumberTotal = (TextView) view.findViewById(R.id.tv_number_total);
        mTextViewNumberActual = (TextView) view.findViewById(R.id.tv_number_actual);
        mViewSkipPrev = view.findViewById(R.id.view_skip_prev);
        mViewSkipNext = view.findViewById(R.id.view_skip_next);
        mViewPick = view.findViewById(R.id.view_pick);
        mViewAllStatistic = view.findViewById(R.id.view_all_statistic);

        mViewSkipPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned array holds year, month and day in slots 0 to 2; all three fields
                // are replaced before reloading so the requests never mix old and new parts.
                int[] yearAndMonth = DateUtil.getPrevDay(mYear, mMonth, mDay);
                mYear = yearAndMonth[0];
                mMonth = yearAndMonth[1];
                mDay = yearAndMonth[2];
                refreshData();
            }
        });
        mViewSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-day handler but moving forward one day through getNextDay.
                int[] yearAndMonth = DateUtil.getNextDay(mYear, mMonth, mDay);
                mYear = yearAndMonth[0];
                mMonth = yearAndMonth[1];
                mDay = yearAndMonth[2];
                refreshData();
            }
        });
        mViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current selection; its desc text is ignored and only the
                // three numbers are stored.
                AppDatePicker.pickYearMonthDay(getActivity(), mYear, mMonth, mDay,
                        new AppDatePicker.DatePickCallback() {
                            @Override
                            public void onDatePicked(int year, int month, int day, String desc) {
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
                // Opens the all-classes statistics screen for the same day, passing the date parts
                // but no class id.
                AttendanceClassStatisticActivity.start(getActivity(), mYear, mMonth, mDay);
            }
        });

        mViewMenuRecord = view.findViewById(R.id.view_menu_attendance_record);
        mViewMenuRollCall = view.findViewById(R.id.view_menu_attendance_roll_call);
        mViewMenuRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only year and month are passed here; the selected day is not.
                AttendanceRecordActivity.start(getActivity(), mClassId, mYear, mMonth);
            }
        });
        mViewMenuRollCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceRollCallActivity.start(getActivity(), mClassId);
            }
        });

        mTextViewDateClass = (TextView) view.findViewById(R.id.tv_date_class);


        mViewSelectClass = view.findViewById(R.id.view_select_class);
        // Forced visible in code regardless of the layout's own setting.
        mViewSelectClass.setVisibility(View.VISIBLE);
        mViewSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClass();
            }
        });

        return view;
    }

    /**
     * Starts the statistics request and the first-page event request side by side; neither waits
     * for the other, and each shows the loading dialog on start.
     */
    private void refreshData() {
        requestAttendanceClassStatistic();
        requestAttendanceCheckEvent(false);
    }


    private void selectClass() {
        ClassSelector classSelector = ClassSelector.newInstance(false, true);
        classSelector.setCallback(new ClassSelector.Callback() {
            @Override
            public void onClassSelected(ClassVo classVo) {
                String classId = classVo.getClsId();
                // mClassIdList takes the picked id even when it is empty, while mClassId keeps its
                // previous value in that case, so an empty id is sent with the event request but
                // record and roll-call keep using the old class.
                mClassIdList = classVo.getClsId();
                if (!TextUtils.isEmpty(classId)) {
                    mClassId = classVo.getClsId();

                }

                // Only the event list reloads, from offset 0; the statistics request takes no
                // class id and is not repeated.
                requestAttendanceCheckEvent(false);
            }

            @Override
            public void onDismiss() {

            }
        });
        // The choices are the host activity's class list for the current user.
        classSelector.setClassVos(mBaseActivity.getUserClassList());
        classSelector.show(getActivity());
    }

    /**
     * 请求 班级考勤统计
     */
    private void requestAttendanceClassStatistic() {
        // The date key is the year followed by the month and day each passed through
        // DateUtil.getDoubleDigits, joined as strings; requestAttendanceCheckEvent builds the same
        // key so both requests ask about the same day.
        String date = mYear + DateUtil.getDoubleDigits(mMonth) + DateUtil.getDoubleDigits(mDay);
        PaintApi.getInstance().getAttendanceClassStatistic(getActivity(),
                mBaseActivity.getUserId_2(), date, 0, 2,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mBaseActivity.showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        mBaseActivity.hideLoadingDialog();
                        // Ends a pull-to-refresh spinner because a pull triggers this request too;
                        // the load-more state is left to the event request on success.
                        mXRVCheckEvent.refreshComplete();

                        AttendanceClassStatisticResponseVo responseVo = JSON.parseObject(t, AttendanceClassStatisticResponseVo.class);

                        // When parsing yields null or isOk is false, the header keeps its previous
                        // contents, including the date label, even though the day may already have
                        // changed.
                        if (responseVo != null && responseVo.isOk()) {
                            List<AttendanceClassStatisticListVo> dataList = responseVo.getData().getList();
                            mStatisticListAdapter.setDataList(dataList);
                            // getYd goes to the total view and getSd to the actual view.
                            int yd = responseVo.getData().getTotal().getYd();
                            int sd = responseVo.getData().getTotal().getSd();
                            mTextViewDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");
                            mTextViewNumberTotal.setText(String.valueOf(yd));
                            mTextViewNumberActual.setText(String.valueOf(sd));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // Both spinners are ended on failure; the header keeps whatever it showed
                        // before.
                        mBaseActivity.hideLoadingDialog();
                        mXRVCheckEvent.refreshComplete();
                        mXRVCheckEvent.loadMoreComplete();
                    }
                });
    }

    /**
     * 请求 学生考勤事件
     *
     * @param loadMore 是否为加载更多
     */
    private void requestAttendanceCheckEvent(final boolean loadMore) {
        String date = mYear + DateUtil.getDoubleDigits(mMonth) + DateUtil.getDoubleDigits(mDay);
        // On load more the offset is the adapter's current item count, so with 20 events shown the
        // next request starts at 20; a refresh starts at 0, and every page asks for 10.
        PaintApi.getInstance().getAttendanceEventTeacherStudent(getActivity(),
                mBaseActivity.getUserId_2(), mClassIdList, date,
                loadMore ? mCheckEventListAdapter.getItemCount() : 0, 10,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Load more uses the list's own footer, so the blocking dialog is shown
                        // only for a refresh, though success and failure hide it in both cases.
                        if (!loadMore) {
                            mBaseActivity.showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        mBaseActivity.hideLoadingDialog();
                        mXRVCheckEvent.refreshComplete();

                        AttendanceEventTeacherStudentResponseVo responseVo = JSON.parseObject(t, AttendanceEventTeacherStudentResponseVo.class);

                        if (responseVo != null && responseVo.isOk()) {
                            List<AttendanceEventStudentVo> dataList = responseVo.getData().getList();
                            // A missing list is treated as empty, so a refresh clears the list and
                            // the check below sees size 0.
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // Load more appends after the items already shown; a refresh replaces
                            // them, which also resets the offset the next load more computes.
                            if (loadMore) {
                                mCheckEventListAdapter.add(dataList);
                            } else {
                                mCheckEventListAdapter.setDataList(dataList);
                            }
                            // A short page ends paging: a reply of 4 items marks the list
                            // finished, while exactly 10 leaves load more enabled, and the
                            // following request may then return an empty page that finishes it.
                            mXRVCheckEvent.setNoMore(dataList.size() < 10);
                            // The list title is set only after a successful event reply, so if one
                            // request fails it can show a different day from the header date
                            // label.
                            mTextViewDateClass.setText(mYear + "年" + mMonth + "月" + mDay + "日学生考勤");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // Both spinners are ended regardless of loadMore; the list and its title
                        // keep their previous contents.
                        mBaseActivity.hideLoadingDialog();
                        mXRVCheckEvent.refreshComplete();
                        mXRVCheckEvent.loadMoreComplete();
                    }
                });
    }
}
