/*
 * Shows a pull-to-refresh, paged list of attendance figures per class for one day, taken from the
 * launch intent. onCreate reads the year, month and day extras, falling back to today's values
 * from DateUtil. It then wires the XRecyclerView to the adapter and starts the first load. Refresh
 * and load-more both go through requestAttendanceClassStatistic, whose callback either replaces or
 * appends the adapter's rows.
 */
package com.renlario.im.ui.home.attendancenew.classstatistic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 班级考勤
 */
@ContentView(R.layout.activity_attendance_class_statistic)
public class AttendanceClassStatisticActivity extends BaseActivity {

    /**
     * The fields below are set up once in onCreate and then read by the request callback.
     */
    private XRecyclerView mXRV;
    private AttendanceClassStatisticListAdapter mStatisticListAdapter;
    /**
     * mYear, mMonth and mDay together form the single day whose figures are requested; no code
     * here changes them after onCreate.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    public static void start(Context context, int year, int month, int day) {
        context.startActivity(getStartIntent(context, year, month, day));
    }

    /**
     * The extra keys written here must match the ones onCreate reads, or every value falls back to
     * today.
     */
    public static Intent getStartIntent(Context context, int year, int month, int day) {
        Intent intent = new Intent(context, AttendanceClassStatisticActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseInit();
        mYear = getIntent().getIntExtra("year", DateUtil.getCurrentYear());
        mMonth = getIntent().getIntExtra("month", DateUtil.getCurrentMonth());
        mDay = getIntent().getIntExtra("day", DateUtil.getCurrentDay());

        setTitleContent("班级考勤");

        mXRV = findViewById(R.id.xrv);
        mXRV.setPullRefreshEnabled(true);
        mXRV.setLoadingMoreEnabled(true);
        mXRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A pull-down reloads from the first row, and scrolling to the end asks for the rows after
        // those already shown.
        mXRV.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestAttendanceClassStatistic(false);
            }

            @Override
            public void onLoadMore() {
                requestAttendanceClassStatistic(true);
            }
        });
        mStatisticListAdapter = new AttendanceClassStatisticListAdapter(getActivity());
        mXRV.setAdapter(mStatisticListAdapter);

        // This first load runs as a refresh, so it shows the loading dialog and fills the list
        // from offset 0.
        requestAttendanceClassStatistic(false);
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        setBtnBack();
    }

    /**
     * loadMore selects between appending the next page and replacing the whole list.
     */
    private void requestAttendanceClassStatistic(final boolean loadMore) {
        // The year comes first, then the month and day, each passed through
        // DateUtil.getDoubleDigits before they are joined.
        String dateStr = mYear + DateUtil.getDoubleDigits(mMonth) + DateUtil.getDoubleDigits(mDay);
        // The offset is the adapter's current row count on load-more and 0 on refresh, with 20
        // rows asked per call; after one full page of 20 rows, load-more asks from offset 20.
        PaintApi.getInstance().getAttendanceClassStatistic(getActivity(), getUserId_2(), dateStr, loadMore ? mStatisticListAdapter.getItemCount() : 0, 20, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // Load-more relies on the list footer as its progress cue, so the dialog appears
                // only for a refresh.
                if (!loadMore) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideLoadingDialog();
                mXRV.refreshComplete();

                AttendanceClassStatisticResponseVo responseVo = JSON.parseObject(t, AttendanceClassStatisticResponseVo.class);
                if (responseVo != null && responseVo.isOk()) {
                    // A missing data object or list becomes an empty list, so a refresh with
                    // nothing returned still clears the old rows.
                    List<AttendanceClassStatisticListVo> dataList = responseVo.getData() != null ? responseVo.getData().getList() : null;
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                    if (loadMore) {
                        mStatisticListAdapter.add(dataList);
                    }
                    else {
                        mStatisticListAdapter.setDataList(dataList);
                    }
                    // Load-more is switched off once a response brings fewer than 10 rows; a
                    // refresh that returns a larger page turns it back on.
                    mXRV.setNoMore(dataList.size() < 10);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On failure the rows already shown stay in place, and both the refresh and the
                // load-more indicators are stopped.
                super.onFailure(t, strMsg);
                hideLoadingDialog();
                mXRV.refreshComplete();
                mXRV.loadMoreComplete();
            }
        });
    }
}
