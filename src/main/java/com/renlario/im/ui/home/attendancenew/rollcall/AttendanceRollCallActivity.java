/*
 * Runs a roll-call screen for one class, where students are split into three server-side lists
 * (not checked in, checked in, on leave), each in its own paged XRecyclerView behind a tab.
 * onCreate reads the class id from the intent, wires the lists and buttons, then refreshData loads
 * the class name and the first page of all three lists; every list response also carries the three
 * totals that rebuild the tab titles. The tab listener stores the position in mTabIndex and shows
 * only that tab's list and action buttons, and select-all uses mTabIndex to pick the adapter. Each
 * action gathers the selected student ids, asks for confirmation and sends one operation code, and
 * a successful reply calls refreshData so students move between lists.
 */
package com.renlario.im.ui.home.attendancenew.rollcall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.home.attendancenew.ClassSelector;
import com.renlario.im.vo.BaseResponseVo;
import com.renlario.im.vo.ClassVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_roll_call)
public class AttendanceRollCallActivity extends BaseActivity {

    /**
     * Tab positions are used both as insert positions in addTab and as the values compared with
     * tab.getPosition(), so they must stay 0, 1, 2 in the order the tabs are added.
     */
    private final static int TAB_INDEX_NOT_CHECK_IN = 0;
    private final static int TAB_INDEX_CHECKED_IN = 1;
    private final static int TAB_INDEX_ASK_OFF = 2;
    /**
     * Page size for the not-checked-in list only; the checked-in and on-leave requests pass a
     * literal 10 instead.
     */
    private final static int PAGE_SIZE = 100;
    /**
     * Operation codes are passed unchanged as operationType to attendanceCheckIn; note that asking
     * off is 4 and cancelling leave is 3, so the values do not follow declaration order.
     */
    private final static int OPERATION_TYPE_CHECK_IN = 1;
    private final static int OPERATION_TYPE_CHECK_IN_CANCEL = 2;
    private final static int OPERATION_TYPE_ASK_OFF = 4;
    private final static int OPERATION_TYPE_ASK_OFF_CANCEL = 3;

    /**
     * Read from the "classId" extra and replaced by selectClass; every list request and
     * updateClassName read it, so a change must be followed by refreshData.
     */
    private String mClassId;
    /**
     * Starts at the first tab to match the tab that initOperation adds as selected; updateTabs
     * also reads it to keep the same tab selected after rebuilding.
     */
    private int mTabIndex = TAB_INDEX_NOT_CHECK_IN;
    private AttendanceRollCallNotCheckInListAdapter mNotCheckInListAdapter;
    private AttendanceRollCallCheckedInListAdapter mCheckedInListAdapter;
    private AttendanceRollCallAskedOffListAdapter mAskedOffListAdapter;

    private TextView mTextViewClassName;
    private View mViewSelectClass;
    private TabLayout mTabLayout;
    private ImageView mViewSelectAll;
    private TextView mTextViewNumberSelected;
    private View mViewAskOff;
    private View mViewAskOffCancel;
    private View mViewCheckIn;
    private View mViewCheckInAgain;
    private View mViewCheckInCancel;
    private XRecyclerView mXRVNotCheckIn;
    private XRecyclerView mXRVCheckedIn;
    private XRecyclerView mXRVAskedOff;

    /**
     * Convenience wrapper that starts the screen from any Context with the intent built below.
     */
    public static void start(final Context context, final String classId) {
        context.startActivity(getStartIntent(context, classId));
    }

    public static Intent getStartIntent(final Context context, final String classId) {
        final Intent intent = new Intent(context, AttendanceRollCallActivity.class);
        // The key "classId" must match the one read in onCreate.
        intent.putExtra("classId", classId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();
        // May be null if the caller did not put the extra; it is then passed as-is to the requests
        // and the class-name lookup.
        mClassId = getIntent().getStringExtra("classId");
        setTitleContent("签到");
        setBtnBack();

        mTextViewClassName = (TextView) findViewById(R.id.tv_class_name);
        mViewSelectClass = findViewById(R.id.view_select_class);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout_check_in);
        mViewSelectAll = (ImageView) findViewById(R.id.view_select_all);
        mTextViewNumberSelected = (TextView) findViewById(R.id.tv_number_selected);
        mViewAskOff = findViewById(R.id.view_ask_off);
        mViewAskOffCancel = findViewById(R.id.view_ask_off_cancel);
        mViewCheckIn = findViewById(R.id.view_check_in);
        mViewCheckInCancel = findViewById(R.id.view_check_in_cancel);
        mViewCheckInAgain = findViewById(R.id.view_check_in_again);
        mXRVNotCheckIn = (XRecyclerView) findViewById(R.id.xrv_not_check_in);
        mXRVCheckedIn = (XRecyclerView) findViewById(R.id.xrv_checked_in);
        mXRVAskedOff = (XRecyclerView) findViewById(R.id.xrv_asked_off);

        // Order matters: the lists and adapters must exist before initOperation wires buttons that
        // use them, and refreshData must come last because its callbacks fill those adapters.
        initList();
        initOperation();
        refreshData();
    }

    private void initList() {
        // The not-checked-in and on-leave lists are grids of 5 columns, while the checked-in list
        // is a single vertical column.
        mXRVNotCheckIn.setLayoutManager(new GridLayoutManager(getActivity(),5, LinearLayoutManager.VERTICAL, false));
        mXRVCheckedIn.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mXRVAskedOff.setLayoutManager(new GridLayoutManager(getActivity(),5,LinearLayoutManager.VERTICAL,false));


        // Pull-to-refresh reloads from offset 0 and replaces the data; load-more asks for the next
        // page starting at the adapter's item count and appends it.
        mXRVNotCheckIn.setPullRefreshEnabled(true);
        mXRVNotCheckIn.setLoadingMoreEnabled(true);
        mXRVNotCheckIn.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestNotCheckIn(false);
            }

            @Override
            public void onLoadMore() {
                requestNotCheckIn(true);
            }
        });
        // The adapter is subclassed only to mirror its selection into the header after each tap,
        // reading the adapter's own all-selected flag and count after the click has been applied.
        mNotCheckInListAdapter = new AttendanceRollCallNotCheckInListAdapter(getActivity()) {
            @Override
            public void onItemClick(View v, AttendanceRollCallStudentVo vo, int position, boolean isSelected) {
                AttendanceRollCallActivity.this.updateSelected(mNotCheckInListAdapter.isAllSelected(), mNotCheckInListAdapter.getSelectedStudentsNum());
            }

        };
        mXRVNotCheckIn.setAdapter(mNotCheckInListAdapter);


        mXRVCheckedIn.setPullRefreshEnabled(true);
        mXRVCheckedIn.setLoadingMoreEnabled(true);
        mXRVCheckedIn.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestCheckedIn(false);
            }

            @Override
            public void onLoadMore() {
                requestCheckedIn(true);
            }
        });
        mCheckedInListAdapter = new AttendanceRollCallCheckedInListAdapter(getActivity()) {
            @Override
            public void onItemClick(View v, AttendanceRollCallStudentVo vo, int position, boolean isSelected) {
                AttendanceRollCallActivity.this.updateSelected(mCheckedInListAdapter.isAllSelected(), mCheckedInListAdapter.getSelectedStudentsNum());
            }

        };
        mXRVCheckedIn.setAdapter(mCheckedInListAdapter);

        mXRVAskedOff.setPullRefreshEnabled(true);
        mXRVAskedOff.setLoadingMoreEnabled(true);
        mXRVAskedOff.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestAskedOff(false);
            }

            @Override
            public void onLoadMore() {
                requestAskedOff(true);
            }
        });
        mAskedOffListAdapter = new AttendanceRollCallAskedOffListAdapter(getActivity()) {
            @Override
            public void onItemClick(View v, AttendanceRollCallStudentVo vo, int position, boolean isSelected) {
                AttendanceRollCallActivity.this.updateSelected(mAskedOffListAdapter.isAllSelected(), mAskedOffListAdapter.getSelectedStudentsNum());
            }

        };
        mXRVAskedOff.setAdapter(mAskedOffListAdapter);
    }

    private void initOperation() {
        mViewSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClass();
            }
        });

        // The tabs are added before the listener is registered, so this first selection does not
        // run showNotCheckIn; the starting visibility of lists and buttons comes from the layout.
        mTabLayout.addTab(mTabLayout.newTab().setText("未签到"), TAB_INDEX_NOT_CHECK_IN, true);
        mTabLayout.addTab(mTabLayout.newTab().setText("已签到"), TAB_INDEX_CHECKED_IN, false);
        mTabLayout.addTab(mTabLayout.newTab().setText("请假"), TAB_INDEX_ASK_OFF, false);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored first so select-all and updateTabs see the new tab even before the show
                // method runs.
                final int position = tab.getPosition();
                mTabIndex = position;
                if (position == TAB_INDEX_NOT_CHECK_IN) {
                    showNotCheckIn();
                } else if (position == TAB_INDEX_CHECKED_IN) {
                    showCheckedIn();
                } else if (position == TAB_INDEX_ASK_OFF) {
                    showAskedOff();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Toggles selection only on the adapter of the visible tab, then copies that adapter's
        // state into the shared header checkbox and counter.
        mViewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabIndex == TAB_INDEX_NOT_CHECK_IN) {
                    mNotCheckInListAdapter.toggleSelectAll();
                    updateSelected(mNotCheckInListAdapter.isAllSelected(), mNotCheckInListAdapter.getSelectedStudentsNum());
                }else if (mTabIndex == TAB_INDEX_CHECKED_IN) {
                    mCheckedInListAdapter.toggleSelectAll();
                    updateSelected(mCheckedInListAdapter.isAllSelected(), mCheckedInListAdapter.getSelectedStudentsNum());
                }else if (mTabIndex == TAB_INDEX_ASK_OFF) {
                    mAskedOffListAdapter.toggleSelectAll();
                    updateSelected(mAskedOffListAdapter.isAllSelected(), mAskedOffListAdapter.getSelectedStudentsNum());
                }
            }
        });

        // Each action button below only starts its flow; the selection check and confirmation
        // happen in the called method.
        mViewCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });

        mViewCheckInAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInAgain();
            }
        });

        mViewCheckInCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInCancel();
            }
        });

        mViewAskOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askOff();
            }
        });

        mViewAskOffCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askOffCancel();
            }
        });
    }

    /**
     * Drives the shared header: a filled checkbox when everything in the current list is selected,
     * an empty one otherwise, and the selected count as text.
     */
    private void updateSelected(boolean allSelected, int numberSelected) {
        mViewSelectAll.setImageResource(allSelected ? R.drawable.ic_check_box :
                R.drawable.ic_check_box_outline_blank);
        mTextViewNumberSelected.setText(String.valueOf(numberSelected));
    }

    /**
     * Fires all three list requests at once; each reply rewrites the tab titles, so the titles
     * show the totals of whichever reply arrives last.
     */
    private void refreshData() {
        updateClassName();
        requestNotCheckIn(false);
        requestCheckedIn(false);
        requestAskedOff(false);
    }

    private void updateClassName() {
        mTextViewClassName.setText(getUserClassName(mClassId));
    }

    /**
     * Rebuilds the tabs to put counts in the titles, for example totals 12, 30 and 2 give
     * "未签到(12)", "已签到(30)" and "请假(2)"; the selected flag comes from mTabIndex so the same tab
     * stays selected.
     */
    private void updateTabs(int numNotCheckIn, int numCheckedIn, int numAskedOff) {
        mTabLayout.removeAllTabs();
        mTabLayout.addTab(mTabLayout.newTab().setText("未签到(" + numNotCheckIn + ")"), TAB_INDEX_NOT_CHECK_IN, mTabIndex == TAB_INDEX_NOT_CHECK_IN);
        mTabLayout.addTab(mTabLayout.newTab().setText("已签到(" + numCheckedIn + ")"), TAB_INDEX_CHECKED_IN, mTabIndex == TAB_INDEX_CHECKED_IN);
        mTabLayout.addTab(mTabLayout.newTab().setText("请假(" + numAskedOff + ")"), TAB_INDEX_ASK_OFF, mTabIndex == TAB_INDEX_ASK_OFF);
    }

    private void requestNotCheckIn(final boolean loadMore) {
        // Status argument 1 selects this list; the offset is 0 on refresh and the adapter's item
        // count on load-more, so after one full page of 100 the next request starts at 100.
        PaintApi.getInstance().getAttendanceRollCallStudent(getActivity(), getUserId_2(), mClassId,
                1,
                loadMore ? mNotCheckInListAdapter.getItemCount() : 0, PAGE_SIZE,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only a fresh load shows the blocking dialog; a load-more relies on the
                        // list's own footer indicator.
                        if (!loadMore) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        mXRVNotCheckIn.refreshComplete();

                        AttendanceRollCallStudentResponseVo vo = JSON.parseObject(t, AttendanceRollCallStudentResponseVo.class);
                        // An unparsable or not-ok reply leaves the list untouched; only the dialog
                        // and refresh indicator are stopped above.
                        if (vo != null && vo.isOk()) {
                            List<AttendanceRollCallStudentVo> list = vo.getData().getList();
                            // A missing list is treated as empty, so a refresh clears the adapter
                            // and setNoMore below gets a size of 0.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (loadMore) {
                                mNotCheckInListAdapter.add(list);
                            }else {
                                mNotCheckInListAdapter.setDataList(list);
                                // The adapter was handed a fresh list, so the header is reset to
                                // unselected with a count of 0.
                                updateSelected(false, 0);
                            }

                            // A short page ends paging: 37 students returned means no more, while
                            // exactly 100 lets another load-more run.
                            mXRVNotCheckIn.setNoMore(list.size() < PAGE_SIZE);

                            // Every list reply carries the totals for all three tabs, so any one
                            // request keeps all tab titles current.
                            AttendanceRollCallStudentResponseVo.DataBean.TotalBean total = vo.getData().getTotal();
                            updateTabs(total.getWqd(), total.getYqd(), total.getQj());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        // Both refresh and load-more indicators are stopped because the failure
                        // may come from either kind of request.
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                        mXRVNotCheckIn.refreshComplete();
                        mXRVNotCheckIn.loadMoreComplete();
                    }
                });
    }

    /**
     * Same flow as requestNotCheckIn but with status argument 2 and a page size of 10, so a second
     * page starts at offset 10.
     */
    private void requestCheckedIn(final boolean loadMore) {
        PaintApi.getInstance().getAttendanceRollCallStudent(getActivity(), getUserId_2(), mClassId,
                2,
                loadMore ? mCheckedInListAdapter.getItemCount() : 0, 10,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!loadMore) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        mXRVCheckedIn.refreshComplete();

                        AttendanceRollCallStudentResponseVo vo = JSON.parseObject(t, AttendanceRollCallStudentResponseVo.class);
                        if (vo != null && vo.isOk()) {
                            List<AttendanceRollCallStudentVo> list = vo.getData().getList();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (loadMore) {
                                mCheckedInListAdapter.add(list);
                            }else {
                                mCheckedInListAdapter.setDataList(list);
                                updateSelected(false, 0);
                            }

                            // Here a page of fewer than 10, such as 7, ends paging for the
                            // checked-in list.
                            mXRVCheckedIn.setNoMore(list.size() < 10);

                            AttendanceRollCallStudentResponseVo.DataBean.TotalBean total = vo.getData().getTotal();
                            updateTabs(total.getWqd(), total.getYqd(), total.getQj());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                        mXRVCheckedIn.refreshComplete();
                        mXRVCheckedIn.loadMoreComplete();
                    }
                });
    }

    /**
     * Same flow as requestNotCheckIn but with status argument 3 and a page size of 10.
     */
    private void requestAskedOff(final boolean loadMore) {
        PaintApi.getInstance().getAttendanceRollCallStudent(getActivity(), getUserId_2(), mClassId,
                3,
                loadMore ? mAskedOffListAdapter.getItemCount() : 0, 10,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!loadMore) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        mXRVAskedOff.refreshComplete();

                        AttendanceRollCallStudentResponseVo vo = JSON.parseObject(t, AttendanceRollCallStudentResponseVo.class);
                        if (vo != null && vo.isOk()) {
                            List<AttendanceRollCallStudentVo> list = vo.getData().getList();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (loadMore) {
                                mAskedOffListAdapter.add(list);
                            }else {
                                mAskedOffListAdapter.setDataList(list);
                                updateSelected(false, 0);
                            }

                            // Paging for the on-leave list ends when fewer than 10 students come
                            // back.
                            mXRVAskedOff.setNoMore(list.size() < 10);

                            AttendanceRollCallStudentResponseVo.DataBean.TotalBean total = vo.getData().getTotal();
                            updateTabs(total.getWqd(), total.getYqd(), total.getQj());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                        mXRVAskedOff.refreshComplete();
                        mXRVAskedOff.loadMoreComplete();
                    }
                });
    }

    /**
     * The not-checked-in tab offers check-in and ask-off, and both read the selection of this
     * tab's adapter.
     */
    private void showNotCheckIn() {
        mXRVNotCheckIn.setVisibility(View.VISIBLE);
        mXRVCheckedIn.setVisibility(View.GONE);
        mXRVAskedOff.setVisibility(View.GONE);

        mViewAskOff.setVisibility(View.VISIBLE);
        mViewAskOffCancel.setVisibility(View.GONE);
        mViewCheckIn.setVisibility(View.VISIBLE);
        mViewCheckInCancel.setVisibility(View.GONE);
        mViewCheckInAgain.setVisibility(View.GONE);
        updateSelected(mNotCheckInListAdapter.isAllSelected(), mNotCheckInListAdapter.getSelectedStudentsNum());
    }

    /**
     * The checked-in tab offers cancel and check-in-again, both reading the checked-in adapter's
     * selection.
     */
    private void showCheckedIn() {
        mXRVNotCheckIn.setVisibility(View.GONE);
        mXRVCheckedIn.setVisibility(View.VISIBLE);
        mXRVAskedOff.setVisibility(View.GONE);

        mViewAskOff.setVisibility(View.GONE);
        mViewAskOffCancel.setVisibility(View.GONE);
        mViewCheckIn.setVisibility(View.GONE);
        mViewCheckInCancel.setVisibility(View.VISIBLE);
        mViewCheckInAgain.setVisibility(View.VISIBLE);
        updateSelected(mCheckedInListAdapter.isAllSelected(), mCheckedInListAdapter.getSelectedStudentsNum());
    }

    /**
     * The on-leave tab offers only cancelling leave.
     */
    private void showAskedOff() {
        mXRVNotCheckIn.setVisibility(View.GONE);
        mXRVCheckedIn.setVisibility(View.GONE);
        mXRVAskedOff.setVisibility(View.VISIBLE);

        mViewAskOff.setVisibility(View.GONE);
        mViewAskOffCancel.setVisibility(View.VISIBLE);
        mViewCheckIn.setVisibility(View.GONE);
        mViewCheckInCancel.setVisibility(View.GONE);
        mViewCheckInAgain.setVisibility(View.GONE);
        updateSelected(mAskedOffListAdapter.isAllSelected(), mAskedOffListAdapter.getSelectedStudentsNum());
    }

    /**
     * The selector is filled from the user's class list; picking a class replaces mClassId and
     * reloads the name and all three lists.
     */
    private void selectClass() {
        //显示选择班级列表
        ClassSelector mClassSelector = ClassSelector.newInstance(true, false);
        mClassSelector.setCallback(new ClassSelector.Callback() {
            @Override
            public void onClassSelected(ClassVo classVo) {
                mClassId = classVo.getClsId();
                refreshData();
            }

            @Override
            public void onDismiss() {

            }
        });
        mClassSelector.setClassVos(getUserClassList());
        mClassSelector.show(getActivity());
    }

    /**
     * Sends the check-in code for the students selected in the not-checked-in list; an empty
     * selection shows the "select at least one student" toast and sends nothing.
     */
    private void checkIn() {
        final String stuIds = getStuIds(mNotCheckInListAdapter.getSelectedStudents());
        if (TextUtils.isEmpty(stuIds)) {
            showToast("请至少选择一位学生");
            return;
        }
        showOperationConfirm("学生签到", "是否对所有已选学生进行签到操作？", new Runnable() {
            @Override
            public void run() {
                requestCheckOperation(OPERATION_TYPE_CHECK_IN, stuIds);
            }
        });
    }

    /**
     * Uses the same check-in code as checkIn, but for students selected in the checked-in list.
     */
    private void checkInAgain() {
        final String stuIds = getStuIds(mCheckedInListAdapter.getSelectedStudents());
        if (TextUtils.isEmpty(stuIds)) {
            showToast("请至少选择一位学生");
            return;
        }
        showOperationConfirm("学生签到", "是否对所有已选学生进行签到操作？", new Runnable() {
            @Override
            public void run() {
                requestCheckOperation(OPERATION_TYPE_CHECK_IN, stuIds);
            }
        });
    }

    /**
     * Sends the cancel-check-in code for students selected in the checked-in list.
     */
    private void checkInCancel() {
        final String stuIds = getStuIds(mCheckedInListAdapter.getSelectedStudents());
        if (TextUtils.isEmpty(stuIds)) {
            showToast("请至少选择一位学生");
            return;
        }
        showOperationConfirm("学生签到", "是否对所有已选学生进行取消签到操作？", new Runnable() {
            @Override
            public void run() {
                requestCheckOperation(OPERATION_TYPE_CHECK_IN_CANCEL, stuIds);
            }
        });
    }

    /**
     * Asking off reads the not-checked-in adapter, so leave is recorded for students who have not
     * checked in yet.
     */
    private void askOff() {
        final String stuIds = getStuIds(mNotCheckInListAdapter.getSelectedStudents());
        if (TextUtils.isEmpty(stuIds)) {
            showToast("请至少选择一位学生");
            return;
        }
        showOperationConfirm("学生请假", "是否对所有已选学生进行请假操作？", new Runnable() {
            @Override
            public void run() {
                requestCheckOperation(OPERATION_TYPE_ASK_OFF, stuIds);
            }
        });
    }

    /**
     * Sends the cancel-leave code for students selected in the on-leave list.
     */
    private void askOffCancel() {
        final String stuIds = getStuIds(mAskedOffListAdapter.getSelectedStudents());
        if (TextUtils.isEmpty(stuIds)) {
            showToast("请至少选择一位学生");
            return;
        }
        showOperationConfirm("学生请假", "是否对所有已选学生进行取消请假操作？", new Runnable() {
            @Override
            public void run() {
                requestCheckOperation(OPERATION_TYPE_ASK_OFF_CANCEL, stuIds);
            }
        });
    }

    /**
     * Builds a bracketed, comma-separated id list: students with ids 7 and 12 give "[7,12]", one
     * student gives "[7]", and a null or empty list gives the empty string that callers treat as
     * no selection.
     */
    private String getStuIds(List<AttendanceRollCallStudentVo> students) {
        if (students == null || students.isEmpty()) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        final int N = students.size();
        for (int i = 0; i < N; ++i) {
            sb.append(students.get(i).getStudentId());
            // The comma is skipped after the last id so the list has no trailing separator.
            if (i < N - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Cancel only dismisses, and the dialog can also be closed by back or an outside tap;
     * onConfirm runs only from the positive button.
     */
    private void showOperationConfirm(String title, String message, final Runnable onConfirm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only the user id, the bracketed id list and the operation code are sent, with no class id.
     * On a not-ok reply or a failure the dialog is hidden and nothing else changes, so the current
     * selection stays in place.
     */
    private void requestCheckOperation(int operationType, String stuIds) {
        PaintApi.getInstance().attendanceCheckIn(getActivity(), getUserId_2(), stuIds, operationType,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();

                        BaseResponseVo vo = JSON.parseObject(t, BaseResponseVo.class);
                        if (vo != null && vo.isOk()) {
                            showToast("操作成功");
                            // Reloading all three lists moves the affected students to their new
                            // tab, updates the counts and resets the header selection.
                            refreshData();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                    }
                });
    }
}
