/*
 * Lets the user edit a monitor's date range and one or two daily time periods, then save them to
 * the server. onCreate reads the MonitorListVo from the intent and fills the date and time fields.
 * Click handlers open pickers that write straight into those TextViews. The title's right button
 * runs SetMonitorTime, which reads the fields back, validates them and posts them through
 * PaintApi; on success the activity returns RESULT_OK and finishes. Between loading and saving,
 * the TextViews hold the only working copy of the values.
 */
package com.renlario.im.ui.home.monitor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalio.common.AppDatePicker;
import com.torvalio.widget.TimePickerDialogEx;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.home.monitor.MonitorListVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.monitor_timeset_layout)
public class MonitorTimeSetActivity extends BaseActivity {

    @ViewInject(R.id.dateStart_textview)
    private TextView dateStart_textview;
    @ViewInject(R.id.dateEnd_textview)
    private TextView dateEnd_textview;
    @ViewInject(R.id.timeStart_textview)
    private TextView timeStart_textview;
    @ViewInject(R.id.timeEnd_textview)
    private TextView timeEnd_textview;
    @ViewInject(R.id.dateStart_layout)
    private LinearLayout dateStart_layout;
    @ViewInject(R.id.dateEnd_layout)
    private LinearLayout dateEnd_layout;
    @ViewInject(R.id.timeStart_layout)
    private LinearLayout timeStart_layout;
    @ViewInject(R.id.timeEnd_layout)
    private LinearLayout timeEnd_layout;
    @ViewInject(R.id.tv_time_start_2)
    private TextView mTvTimeStart2;
    @ViewInject(R.id.tv_time_end_2)
    private TextView mTvTimeEnd2;

    @ViewInject(R.id.ll_time_start_2)
    private LinearLayout mLlTimeStart2;
    @ViewInject(R.id.ll_time_end_2)
    private LinearLayout mLlTimeEnd2;

    private MonitorListVo monitorListVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitData expects an intent extra named monitorListVo and dereferences it directly, so a
        // caller must supply it. addListener then attaches the pickers that overwrite the loaded
        // values.
        baseInit();
        InitData();
        addListener();
    }

    @Override
    protected void initTitle() {
        setTitleContent("时间设置");
        setTitleRight("保存");
        setBtnBack();
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // Saving is triggered only from the right button set up in initTitle.
        SetMonitorTime();
    }

    public void InitData() {
        monitorListVo = (MonitorListVo) getIntent().getSerializableExtra("monitorListVo");
        dateStart_textview.setText(monitorListVo.getDateStart());
        dateEnd_textview.setText(monitorListVo.getDateEnd());

        // Server times are parsed as HH:mm:ss and shown as zero-padded HH:mm, dropping the
        // seconds: for example, 08:30:00 becomes 08:30.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

        try {
            Date timeStart = format.parse(monitorListVo.getTimeStart());
            String timeStartStr = String.format("%02d:%02d", timeStart.getHours(), timeStart.getMinutes());
            timeStart_textview.setText(timeStartStr);

        } catch (ParseException e) {
            e.printStackTrace();
            timeStart_textview.setText("");
        }
        try {
            Date timeEnd = format.parse(monitorListVo.getTimeEnd());
            String timeEndStr = String.format("%02d:%02d", timeEnd.getHours(), timeEnd.getMinutes());
            timeEnd_textview.setText(timeEndStr);

        } catch (ParseException e) {
            e.printStackTrace();
            timeEnd_textview.setText("");
        }

        /*
         * 第二个时间段设置
         */
        try {
            Date timeStart2 = format.parse(monitorListVo.getTimeStart2());
            String timeStart2Str = String.format("%02d:%02d", timeStart2.getHours(), timeStart2.getMinutes());
            mTvTimeStart2.setText(timeStart2Str);

        } catch (Exception e) {
            e.printStackTrace();
            mTvTimeStart2.setText("");
        }
        try {
            Date timeEnd2 = format.parse(monitorListVo.getTimeEnd2());
            String timeEnd2Str = String.format("%02d:%02d", timeEnd2.getHours(), timeEnd2.getMinutes());
            mTvTimeEnd2.setText(timeEnd2Str);

        } catch (Exception e) {
            e.printStackTrace();
            mTvTimeEnd2.setText("");
        }
    }

    /**
     * xUtils binds clicks on the two second-period rows to this method. Each picker writes its
     * choice into the TextView it is given.
     */
    @Event({R.id.ll_time_start_2, R.id.ll_time_end_2})
    private void onTimeStartEnd2Click(View v) {
        switch (v.getId()) {
            case R.id.ll_time_start_2:
                TimePickerDialogEx start2TimePicker = new TimePickerDialogEx(this, mTvTimeStart2);
                start2TimePicker.show();
                break;
            case R.id.ll_time_end_2:
                TimePickerDialogEx end2TimePicker = new TimePickerDialogEx(this, mTvTimeEnd2);
                end2TimePicker.show();
                break;
            default:
                break;
        }
    }


    public void addListener() {

        // Each row opens a picker bound to its own TextView; the picked value is read back only
        // when saving.
        dateStart_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDatePicker.pickDate(MonitorTimeSetActivity.this, dateStart_textview, 1);
            }
        });
        dateEnd_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDatePicker.pickDate(MonitorTimeSetActivity.this, dateEnd_textview, 1);
            }
        });

        timeStart_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialogEx timePicker = new TimePickerDialogEx(MonitorTimeSetActivity.this, timeStart_textview);
                timePicker.show();
            }
        });
        timeEnd_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialogEx timePicker = new TimePickerDialogEx(MonitorTimeSetActivity.this, timeEnd_textview);
                timePicker.show();
            }
        });
    }

    /**
     * Validates in this order: network, both dates present, end date not before start, both
     * first-period times present, first-period end strictly after start, then the second period
     * only if both of its times are filled. The first failing check shows a toast and stops.
     */
    private void SetMonitorTime() {
        if (!checkNetWork()) {
            return;
        }
        final String dateStart = dateStart_textview.getText().toString();
        final String dateEnd = dateEnd_textview.getText().toString();
        final String timeStart = timeStart_textview.getText().toString();
        final String timeEnd = timeEnd_textview.getText().toString();
        final String timeStart2 = mTvTimeStart2.getText().toString();
        final String timeEnd2 = mTvTimeEnd2.getText().toString();
        if (TextUtils.isEmpty(dateStart)) {
            showToast("开始日期不能为空!");
            return;
        }

        if (TextUtils.isEmpty(dateEnd)) {
            showToast("结束日期不能为空!");
            return;
        }
        // The dates are compared as strings, so the result matches chronological order only when
        // both values share the same zero-padded layout. Equal dates pass, so a single-day range
        // is allowed.
        if (dateEnd.compareTo(dateStart) < 0) {
            showToast("结束日期不能小于开始日期!");
            return;
        }
        if (TextUtils.isEmpty(timeStart)) {
            showToast("开始时间不能为空!");
            return;
        }
        if (TextUtils.isEmpty(timeEnd)) {
            showToast("结束时间不能为空!");
            return;
        }
        // Times are also compared as text: "09:30" against "10:00" gives a negative result, so
        // that pair passes. An end equal to the start is rejected.
        if (timeEnd.compareTo(timeStart) <= 0) {
            showToast("结束时间必须大于开始时间!");
            return;
        }

        // 第二个时间段结束时间必须大于开始时间
        if (!TextUtils.isEmpty(timeStart2) && !TextUtils.isEmpty(timeEnd2)) {
            if (timeEnd2.compareTo(timeStart2) <= 0) {
                showToast("结束时间必须大于开始时间!");
                return;
            }
        }
        // Both second-period strings are sent even when one or both are empty, because the check
        // above runs only when both are filled.
        new PaintApi().setMonitorTime(this, getUserInfoVo().getUserId(), monitorListVo.getMonitorId(), dateStart, dateEnd, timeStart, timeEnd, timeStart2, timeEnd2, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opens when the request starts and is dismissed on both
                // success and failure.
                getLoadingDialog().setMessage("提交中,请稍候...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                // On an error reply the screen stays open with the entered values still in place.
                if (ErrorCode.isError(MonitorTimeSetActivity.this, t)) {
                    return;
                } else {
                    String objectDesc = ErrorCode.getObjectDesc(t);
                    // A description returned by the server replaces the default success text.
                    String message = TextUtils.isEmpty(objectDesc) ? "保存成功!" : objectDesc;
                    showToast(message);
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // times were saved.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                // strMsg is shown exactly as the request layer passes it.
                showToast(strMsg);
            }

        });


    }
}
