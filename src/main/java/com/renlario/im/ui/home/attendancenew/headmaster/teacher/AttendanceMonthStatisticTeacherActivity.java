/*
 * Lists teachers' attendance statistics for one selected month, lets the user change the month,
 * jump through the list by first letter and export the month as a spreadsheet to share. mYear and
 * mMonth hold the selection and are read by the month loader, the export request, the share title
 * and the per-teacher detail launch. Every month change, whether from the picker, the
 * previous/next buttons or pull-to-refresh, reloads the whole month in one request, with no
 * paging. The title bar's right button starts the export, and the loader hides that button when
 * the month has no rows.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.AppDatePicker;
import com.torvalio.common.DateUtil;
import com.torvalio.widget.AppShareDialog;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.ShareBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_month_statistic)
public class AttendanceMonthStatisticTeacherActivity extends ShareBaseActivity {

    /**
     * Launches this screen with an intent carrying no extras; it always opens on the current
     * month.
     */
    public static void start(Context context) {
        context.startActivity(getStartIntent(context));
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AttendanceMonthStatisticTeacherActivity.class);
    }

    private AttendanceMonthStatisticTeacherAdapter mAdapter;

    /**
     * The selection starts at the current year and month when the activity is created; months run
     * from 1 to 12.
     */
    private int mYear = DateUtil.getCurrentYear();
    private int mMonth = DateUtil.getCurrentMonth();
    private View mViewSkipMonthPrev;
    private View mViewSkipMonthNext;
    private View mViewPick;
    private TextView mTvCurrentYearMonth;

    private XRecyclerView mXRV;

    /**
     * The side bar shows these 27 entries in this order, "#" first, then A to Z.
     */
    private static final List<String> INDEX_LETTERS = Arrays.asList("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
    private QuickSideBarView mQuickIndexView;

    private View mViewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initHeader();
        initQuickIndex();
        mXRV = (XRecyclerView) findViewById(R.id.xrv);
        mXRV.setPullRefreshEnabled(true);
        // Load-more is disabled because each month arrives complete in one response.
        mXRV.setLoadingMoreEnabled(false);
        mXRV.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mXRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Opens one teacher's attendance for the month selected at the time of the click, passing
        // the row's user id and name.
        mAdapter = new AttendanceMonthStatisticTeacherAdapter(getActivity()) {
            @Override
            public void onItemClick(View v, AttendanceMonthStatisticTeacherVo vo, int position) {
                AttendanceTeacherOtherActivity.start(
                        getActivity(),
                        vo.getUserId(),
                        vo.getTrueName(),
                        mYear,
                        mMonth);
            }
        };
        mXRV.setAdapter(mAdapter);
        // The empty view is looked up before the first load because the success callback toggles
        // it.
        mViewEmpty = findViewById(R.id.view_empty);
        refreshData();
    }

    private void initHeader() {
        mViewSkipMonthPrev = findViewById(R.id.view_skip_month_prev);
        mViewSkipMonthNext = findViewById(R.id.view_skip_month_next);
        mViewPick = findViewById(R.id.view_pick);
        mTvCurrentYearMonth = (TextView) findViewById(R.id.tv_year_month);
        mViewPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current selection; only the chosen year and month are
                // kept and the day and origin are ignored.
                AppDatePicker.pickYearMonth(getActivity(), mYear, mMonth, new AppDatePicker.DatePickCallback() {
                    @Override
                    public void onDatePicked(int year, int month, int day, String origin) {
                        mYear = year;
                        mMonth = month;
                        refreshData();
                    }
                });
            }
        });
        mViewSkipMonthPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from month 1 of year Y gives month 12 of year Y - 1.
                mMonth--;
                if (mMonth < 1) {
                    mYear--;
                    mMonth = 12;
                }
                refreshData();
            }
        });
        mViewSkipMonthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward from month 12 of year Y gives month 1 of year Y + 1.
                mMonth++;
                if (mMonth > 12) {
                    mYear++;
                    mMonth = 1;
                }
                refreshData();
            }
        });
    }

    private void initQuickIndex() {
        mQuickIndexView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
        mQuickIndexView.setLetters(INDEX_LETTERS);
        mQuickIndexView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {

            // The tip view is looked up once, when the listener object is created.
            QuickSideBarTipsView tipsView = (QuickSideBarTipsView) findViewById(R.id.quickSideBarTipsView);

            @Override
            public void onLetterChanged(String letter, int position, float y) {
                // A result of -1 means no row starts with that letter; the list then stays where
                // it is, but the tip still shows the letter.
                int titlePosition = mAdapter.getPositionByFirstLetter(letter);
                if (-1 != titlePosition) {
                    // The position is shifted by one because the list adds a pull-refresh header
                    // row at position 0 ahead of the adapter's rows.
                    mXRV.smoothScrollToPosition(titlePosition + 1);
                }
                tipsView.setText(letter, position, y);//设置悬浮提示框的显示内容并自动完成定位

            }

            @Override
            public void onLetterTouching(boolean touching) {
                tipsView.setVisibility(touching ? View.VISIBLE : View.GONE);//设置提示框的显示与否
            }
        });
    }

    private void refreshData() {
        // Sends the selected year and month and replaces the whole list with the response.
        PaintApi.getInstance().attendanceMonthStatisticTeacherList(getActivity(), getUserId_2(),
                mYear,
                mMonth,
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
                        mXRV.refreshComplete();
                        AttendanceMonthStatisticTeacherResponseVo responseVo = JSON.parseObject(t, AttendanceMonthStatisticTeacherResponseVo.class);
                        if (null != responseVo && responseVo.isOk()) {
                            List<AttendanceMonthStatisticTeacherVo> beans = responseVo.getData();
                            // An empty month hides the export button and shows the empty view. The
                            // adapter's rows are cleared in that branch.
                            if (beans != null && !beans.isEmpty()) {
                                showTitleRight();
                                mViewEmpty.setVisibility(View.GONE);
                                mAdapter.setDataList(beans);
                            } else {
                                hideTitleRight();
                                mViewEmpty.setVisibility(View.VISIBLE);
                                mAdapter.setDataList(new ArrayList<AttendanceMonthStatisticTeacherVo>());
                            }
                            // The label is written only after an ok response, so it names the
                            // month of the last loaded data.
                            mTvCurrentYearMonth.setText(mYear + "年" + mMonth + "月");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                        // On failure the previous rows, empty view and label stay on screen.
                        mXRV.refreshComplete();
                    }
                });
    }

    private void outputExcel() {
        // No request is made while the list is empty; with an empty month the export button is
        // also hidden.
        if (mAdapter.isEmpty()) {
            return;
        }
        PaintApi.getInstance().attendanceOutputMonthStatistic(getActivity(),
                getUserId_2(), mYear, mMonth, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        hideLoadingDialog();
                        AttendanceOutputExcelResponseVo responseVo = JSON.parseObject(t, AttendanceOutputExcelResponseVo.class);
                        if (null != responseVo && responseVo.isOk()) {
                            String excelUrl = responseVo.getData().getExcelUrl();
                            // The report address returned by the server is passed straight to the
                            // share dialog.
                            shareExcel(excelUrl);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        hideLoadingDialog();
                    }
                });
    }

    private void shareExcel(String url) {
        showToast("报表已生成");
        // For month 3 of year Y the title reads with "Y.3" in parentheses; the month is not
        // zero-padded.
        String title = "教师考勤月度统计(" + mYear + "." + mMonth + ")";
        // The dialog shares a web page, with the same title in two argument slots, the report URL
        // as the link and the remaining arguments null.
        new AppShareDialog().show(this,
                Platform.SHARE_WEBPAGE,
                title,
                null,
                title,
                null,
                url,
                null);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("月度统计");
        setBtnBack();
        // The right title button is labelled for export here; the load callback later shows or
        // hides it depending on whether the month has rows.
        setTitleRight("导出Excel");
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // Pressing the right title button runs the export, which returns at once if the list is
        // empty.
        outputExcel();
    }
}
