/*
 * Shows one class's attendance records for a single year and month as a scrollable list with an
 * A–Z side index. onCreate reads the class id, year and month from the launch intent, wires the
 * header pickers, the list and the side bar, then makes the first fetch. Pull-to-refresh, choosing
 * another class and choosing another month all go through requestRecord. requestRecord fetches the
 * records, replaces the adapter's rows and rewrites the header labels. Touching a side-bar letter
 * asks the adapter for the first row with that letter and scrolls there.
 */
package com.renlario.im.ui.home.attendancenew.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvalio.common.AppDatePicker;
import com.torvalio.common.DateUtil;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.home.attendancenew.ClassSelector;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;
import com.renlario.im.vo.ClassVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_attendance_record)
public class AttendanceRecordActivity extends BaseActivity {

    /**
     * Letters shown on the side bar from top to bottom; "#" comes first, ahead of A–Z.
     */
    private static final List<String> INDEX_LETTERS = Arrays.asList("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");

    private XRecyclerView mXRV;

    private AttendanceRecordListAdapter mRecordListAdapter;
    /**
     * Class whose records are fetched; starts as the intent's "classId" and is replaced whenever
     * the class picker returns a class.
     */
    private String mClassId;

    private QuickSideBarView mQuickIndexView;

    private View mViewSelectClass;
    private View mViewSelectDate;
    private View mViewArrowClass;
    private View mViewArrowDate;

    private TextView mTextViewClass;
    private TextView mTextViewDate;

    /**
     * The year and month requested from the server and shown in the header; they start from the
     * intent and change through the month picker.
     */
    private int mYear;
    private int mMonth;

    public static void start(Context context, String classId, int year, int month) {

        context.startActivity(getStartIntent(context, classId, year, month));
    }

    /**
     * The extra keys set here must match the ones onCreate reads back.
     */
    public static Intent getStartIntent(Context context, String classId, int year, int month) {

        Intent intent = new Intent(context, AttendanceRecordActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("year", year);
        intent.putExtra("month", month);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.baseInit();

        mClassId = getIntent().getStringExtra("classId");
        setTitleContent("考勤记录");
        setBtnBack();

        // If year or month is absent from the intent, the current ones from DateUtil are used; the
        // class id has no fallback and stays null when absent.
        mYear = getIntent().getIntExtra("year", DateUtil.getCurrentYear());
        mMonth = getIntent().getIntExtra("month", DateUtil.getCurrentMonth());

        // Must run before requestRecord, because requestRecord writes to the two header TextViews
        // that are looked up here.
        initHeader();

        mXRV = findViewById(R.id.xrv);
        mXRV.setPullRefreshEnabled(true);
        // Loading more is off because each month's list arrives in one response, which is why
        // onLoadMore is left empty.
        mXRV.setLoadingMoreEnabled(false);
        mXRV.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestRecord();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mXRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mRecordListAdapter = new AttendanceRecordListAdapter(getActivity());
        // Tapping a row opens that student's own attendance page, passing the row's student id and
        // name.
        mRecordListAdapter.setCallback(new AttendanceRecordListAdapter.Callback() {
            @Override
            public void onItemClick(View view, AttendanceRecordListVo record, int position) {
                AttendanceStudentActivity.start(getActivity(), record.getStudentId(), record.getStuName());
            }
        });

        mXRV.setAdapter(mRecordListAdapter);

        mQuickIndexView = findViewById(R.id.quickSideBarView);
        mQuickIndexView.setLetters(INDEX_LETTERS);
        mQuickIndexView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {

            // The tips bubble is looked up once, when the listener is created, and reused for
            // every touch.
            private QuickSideBarTipsView tipsView = findViewById(R.id.quickSideBarTipsView);

            @Override
            public void onLetterChanged(String letter, int position, float y) {

                // Gives -1 when no loaded row starts with the letter; the list then stays put, but
                // the bubble still shows the letter.
                int adapterPosition = mRecordListAdapter.getPositionByFirstLetter(letter);
                int index = -1;
                if (-1 != adapterPosition) {
                    // offset by one for the XRecyclerView refresh header
                    index = adapterPosition + 1;
                    // For example, if the first "C" row is at adapter index 4, the list scrolls to
                    // position 5.
                    mXRV.smoothScrollToPosition(index);
                }
                tipsView.setText(letter, position, y);
            }

            @Override
            public void onLetterTouching(boolean touching) {
                // The bubble is visible only while a finger is on the side bar.
                tipsView.setVisibility(touching ? View.VISIBLE : View.GONE);
            }
        });

        requestRecord();
    }

    private void initHeader(){
        mViewSelectClass = findViewById(R.id.view_select_class);
        mViewSelectDate = findViewById(R.id.view_select_date);

        mTextViewClass = findViewById(R.id.tv_class_name);
        mTextViewDate = findViewById(R.id.tv_date);

        mViewArrowClass = findViewById(R.id.iv_arrow_class);
        mViewArrowDate = findViewById(R.id.iv_arrow_date);

        mViewSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClassSelector selector = ClassSelector.newInstance(true, false);
                selector.setCallback(new ClassSelector.Callback() {
                    @Override
                    public void onClassSelected(ClassVo classVo) {
                        // A new class keeps the current year and month and refetches at once.
                        mClassId = classVo.getClsId();
                        requestRecord();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                selector.setClassVos(getUserClassList());
                selector.show(getActivity());
            }
        });

        mViewSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the currently shown year and month; its day and label are
                // ignored.
                AppDatePicker.pickYearMonth(getActivity(), mYear, mMonth, new AppDatePicker.DatePickCallback() {
                    @Override
                    public void onDatePicked(int year, int month, int day, String label) {
                        mYear = year;
                        mMonth = month;

                        requestRecord();
                    }
                });
            }
        });
    }

    /**
     * Sends the user id, class id, year and month; the header labels below are set as soon as the
     * request is issued, so they show the new choice even if the request later fails.
     */
    private void requestRecord(){
        PaintApi.getInstance().getAttendanceRecordList(getActivity(), getUserId_2(), mClassId, mYear, mMonth ,new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is closed in both onSuccess and onFailure.
                showLoadingDialog();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                hideLoadingDialog();
                // Ends the pull-to-refresh indicator before the body is checked, so it also stops
                // on a response that isn't ok.
                mXRV.refreshComplete();

                AttendanceRecordResponseVo record = JSON.parseObject(result, AttendanceRecordResponseVo.class);
                // A null or not-ok response returns early and leaves the rows already shown in
                // place.
                if (null == record || !record.isOk()) {
                    return;
                }
                List<AttendanceRecordListVo> records = record.getData().getList();
                // A missing list is turned into an empty one, so the adapter gets an empty list
                // instead of null.
                if (null == records) {
                    records = new ArrayList<>();
                }

                mRecordListAdapter.setDataList(records);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                hideLoadingDialog();
                mXRV.refreshComplete();
                mXRV.loadMoreComplete();
            }
        });

        mTextViewClass.setText(getUserClassName(mClassId));
        // The month is written without padding, so month 5 shows as "-5", not "-05".
        mTextViewDate.setText(mYear + "-" + mMonth);
    }

}
