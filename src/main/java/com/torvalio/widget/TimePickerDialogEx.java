/*
 * Modal dialog for picking a 24-hour time for a given TextView: it parses the view's current
 * "HH:mm" text to preset the TimePicker, keeps hour and minute in step with the picker, and on OK
 * writes the pair back as zero-padded text. Back presses and outside touches cannot dismiss it, so
 * it closes only through its OK and cancel buttons.
 */
package com.torvalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlario.im.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择弹出框
 */
public class TimePickerDialogEx extends Dialog{
    private Context           context;
    private TimePicker timePicker;
    public  TextView   txtShowTime;
    private Button            ok;
    private Button            cancle;
    private int              hour;
    private int            minute;

    public TimePickerDialogEx(Context context ,TextView txtShowTime){
        super(context, R.style.MyDialog);
        this.context=context;
        // The layout must be set before initWidget, whose findViewById calls look up views in it;
        // txtShowTime is assigned before initWidget too, because initWidget reads its text.
        setContentView(R.layout.dialog_time);
        this.txtShowTime=txtShowTime;

        initWidget();
        initListener();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    // 加载相关组件
    private void initWidget(){
        timePicker = (TimePicker)findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        String time = txtShowTime.getText().toString();
        // Presets the picker from the target's existing text, so the dialog opens at the time
        // already shown.
        Date date = DatePickerDialogEx.StringToDate(time, "HH:mm");
        hour = date.getHours();
        minute = date.getMinutes();
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        ok = (Button)findViewById(R.id.ok);;
        cancle = (Button)findViewById(R.id.cancle);
    }

    // 注册监听器
    private void initListener(){
        btnOnClickListener btnOnClickListener = new btnOnClickListener();
        ok.setOnClickListener(btnOnClickListener);
        cancle.setOnClickListener(btnOnClickListener);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Kept in fields because the OK handler reads these values instead of querying the
                // picker.
                hour = hourOfDay;
                TimePickerDialogEx.this.minute = minute;
            }
        });
    }

    // 注册Listener
    class btnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancle:
                    cancel();
                    break;
                case R.id.ok:
                    // Zero-pads both parts, e.g. hour 9 and minute 5 become "09:05", the same
                    // "HH:mm" shape that is parsed when the dialog opens.
                    String result = String.format("%02d:%02d",hour,minute);
                    txtShowTime.setText(result);
                    cancel();
                    break;
            }
        }
    }

    /**
     * 将指定格式的字符串转成Calendar对象
     */
    public Calendar StringToCalendar(String t, String format){
        Calendar cal = Calendar.getInstance();
        if (TextUtils.isEmpty(t)) {
            return cal;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            cal.setTime(sdf.parse(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }
}
