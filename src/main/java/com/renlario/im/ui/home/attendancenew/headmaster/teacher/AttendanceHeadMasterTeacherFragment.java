/*
 * Shows a head master's overview of teacher attendance: a header with three head counts (yd, sd,
 * qj), a progress ring and a percentage, and below it a paged list of teacher attendance events.
 * onInit wires the list, adapter and header, then refreshData fires two independent requests, one
 * for the counts and one for the first page of events. Pull-to-refresh repeats both, and scrolling
 * to the end asks for the next page, using the adapter's current row count as the offset. Both
 * request callbacks end the list's refresh state, so whichever succeeds first stops the pull
 * indicator.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.BaseFragment;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherAdapter;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceEventTeacherVo;
import com.renlario.im.ui.home.attendancenew.teacher.AttendanceTeacherSelfActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AttendanceHeadMasterTeacherFragment extends BaseFragment {

    /**
     * The bundle stays empty and the fragment reads no arguments.
     */
    public static AttendanceHeadMasterTeacherFragment newInstance() {
        Bundle args = new Bundle();
        AttendanceHeadMasterTeacherFragment fragment = new AttendanceHeadMasterTeacherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity, cast once in onInit, supplies the user id, token, user type, loading
     * dialog and web page launcher used by every request and menu here.
     */
    private BaseActivity mBaseActivity;
    private XRecyclerView mXRV;
    private AttendanceEventTeacherAdapter mEventTeacherAdapter;
    private CircleProgress mCircleProgress;
    private TextView mTextViewYD;
    private TextView mTextViewSD;
    private TextView mTextViewQJ;
    private TextView mTextViewPercent;
    private View mViewMenuMonthStatistic;
    private View mViewMenuApproval;
    private View mViewMenuMine;

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_attendance_headmaster_teacher;
    }

    @Override
    protected void onInit() {
        mBaseActivity = ((BaseActivity) getActivity());
        mXRV = (XRecyclerView) findViewById(R.id.xrv);
        mXRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mXRV.setPullRefreshEnabled(true);
        mXRV.setLoadingMoreEnabled(true);
        mXRV.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                getTeacherEventList(true);
            }
        });
        mEventTeacherAdapter = new AttendanceEventTeacherAdapter(getActivity(), false);
        mEventTeacherAdapter.setCallback(new AttendanceEventTeacherAdapter.Callback() {
            @Override
            public void onShotClick(View v, String url) {
                // A tapped shot opens its image URL in ImageDisplayActivity; repair clicks are
                // ignored in this screen.
                ImageDisplayActivity.start(getActivity(), url, true);
            }

            @Override
            public void onRepairClick(View v, AttendanceEventTeacherVo vo, int position) {
            }
        });
        mXRV.setAdapter(mEventTeacherAdapter);
        // The header is added before the first load because the statistic callback writes into the
        // header's views, which initHeader assigns; loading first could leave those fields null
        // when the response arrives.
        mXRV.addHeaderView(initHeader());
        refreshData();

    }

    private View initHeader() {
        // Inflating with a null parent drops the root's XML layout params, so full width and wrap
        // height are set explicitly.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_attendance_headmaster_teacher, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCircleProgress = header.findViewById(R.id.circle_progress);
        mTextViewYD = header.findViewById(R.id.tv_yd);
        mTextViewSD = header.findViewById(R.id.tv_sd);
        mTextViewQJ = header.findViewById(R.id.tv_qj);
        mTextViewPercent = header.findViewById(R.id.tv_percent);
        mViewMenuMonthStatistic = header.findViewById(R.id.view_menu_month_statistic);
        mViewMenuApproval = header.findViewById(R.id.view_menu_attendance_approval);
        mViewMenuMine = header.findViewById(R.id.view_menu_attendance_mine);

        mViewMenuMonthStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceMonthStatisticTeacherActivity.start(getActivity());
            }
        });
        mViewMenuApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The approval page address carries the user id, token and user type as query
                // parameters and is opened in the app's web page activity.
                String url = "https://www.school-portal.example/SchoolPage/module/reCheckList.html#/?userId="
                        + mBaseActivity.getUserId_2() + "&token=" + mBaseActivity.getToken() + "&userType=" + mBaseActivity.getUserTypeString();
                mBaseActivity.startH5Activity(url);
            }
        });

        mViewMenuMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceTeacherSelfActivity.start(getActivity());
            }
        });

        return header;
    }

    /**
     * The two requests run independently; a failure in one does not stop the other from updating
     * its part of the screen.
     */
    private void refreshData() {
        getTeacherStatistic();
        getTeacherEventList(false);
    }

    private void getTeacherStatistic() {
        PaintApi.getInstance().attendanceStatisticTeacher(getActivity(),
                mBaseActivity.getUserId_2(),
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
                        // Success here also ends the pull-refresh state, even if the event list
                        // request is still pending.
                        mXRV.refreshComplete();
                        AttendanceTeacherStatisticResponseVo responseVo = JSON.parseObject(t, AttendanceTeacherStatisticResponseVo.class);
                        // Counts are applied only for a parsed ok response; a null or failed body
                        // leaves the header as it was.
                        if (null != responseVo && responseVo.isOk()) {
                            int yd = responseVo.getData().getYd();
                            int sd = responseVo.getData().getSd();
                            int qj = responseVo.getData().getQj();
                            setUpStatistic(yd, sd, qj);

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        mBaseActivity.hideLoadingDialog();
                        mXRV.refreshComplete();
                        mXRV.loadMoreComplete();
                    }
                });
    }

    /**
     * Writes the three counts with a person suffix and, when yd is positive, sets the ring to sd
     * out of yd and the percentage to sd / yd * 100.
     */
    private void setUpStatistic(int yd, int sd, int qj) {
        mTextViewYD.setText(yd + "人");
        mTextViewSD.setText(sd + "人");
        mTextViewQJ.setText(qj + "人");
        // This guard avoids dividing by zero; with yd 0 the counts update but the ring and
        // percentage keep their previous values.
        if (yd > 0) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);//小数点后1位
            // For yd 40 and sd 37 this gives 92.5%; for yd 3 and sd 2 the value 66.666... is
            // rounded to 66.7. The default locale decides the decimal separator.
            String percent = numberFormat.format((float) sd / (float) yd * 100);
            mCircleProgress.setMax(yd);
            mCircleProgress.setProgress(sd);
            mTextViewPercent.setText(percent + "%");
        }
    }

    /**
     * The page size sent to the server and also the end-of-list test: a page shorter than this
     * means there is nothing more.
     */
    private static final int PAGE_COUNT = 10;

    /**
     * With loadMore false the offset is 0 and the list is replaced; with loadMore true the offset
     * is the adapter's item count, so after two full pages of 10 the next request starts at 20 and
     * the results are appended.
     */
    private void getTeacherEventList(final boolean loadMore) {
        PaintApi.getInstance().attendanceHeadMasterTeacherEvent(getActivity(),
                mBaseActivity.getUserId_2(),
                loadMore ? mEventTeacherAdapter.getItemCount() : 0,
                PAGE_COUNT,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first page shows the blocking dialog, so loading more while
                        // scrolling does not cover the screen.
                        if (!loadMore) {
                            mBaseActivity.showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        mBaseActivity.hideLoadingDialog();
                        mXRV.refreshComplete();
                        AttendanceEventHeadMasterTeacherResponseVo responseVo = JSON.parseObject(t, AttendanceEventHeadMasterTeacherResponseVo.class);
                        if (null != responseVo && responseVo.isOk()) {
                            List<AttendanceEventTeacherVo> beans = responseVo.getData();
                            // A null list is treated as an empty page, so a refresh clears the
                            // rows and the end-of-list state is set.
                            if (beans == null) {
                                beans = new ArrayList<>();
                            }
                            if (loadMore) {
                                mEventTeacherAdapter.add(beans);
                            } else {
                                mEventTeacherAdapter.setDataList(beans);
                            }
                            // A page of 7 rows sets no-more and stops further load-more calls; a
                            // full page of 10 keeps loading enabled.
                            mXRV.setNoMore(beans.size() < PAGE_COUNT);

                        }

                    }

                    @Override
                    public void onFailure(Throwable t, String errorMessage) {
                        super.onFailure(t, errorMessage);
                        // Both list states are ended because this callback serves either a refresh
                        // or a load-more.
                        mXRV.refreshComplete();
                        mXRV.loadMoreComplete();
                    }
                });
    }
}
