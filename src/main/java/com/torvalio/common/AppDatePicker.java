/*
 * Shows a TimePickerView for a year-month-day or year-month choice and reports it through
 * DatePickCallback as separate numbers plus a dash-separated string. While the picker is up, the
 * activity's Window.Callback is swapped for a wrapper that turns the back key into dismissing the
 * picker and forwards every other event to the saved original; the dismiss listener puts the
 * original back. pickDate builds on this: it reads the starting date from a TextView, applies a
 * TYPE_* rule through DateUtil and writes the accepted date back into the same TextView.
 * DateWrapper parses and formats the y-m-d form passed between these steps.
 */
package com.torvalio.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.widget.pickerview.TimePickerView;
import com.torvalio.widget.pickerview.listener.OnDismissListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppDatePicker {

    /** 不限制 */
    public static final int TYPE_NO_LIMIT = 1;
    /** 不能是今天之前 */
    public static final int TYPE_NOT_BEFORE_TODAY = 0;
    /** 不能是今天之后 */
    public static final int TYPE_NOT_AFTER_TODAY = 2;

    /**
     * An empty annotation with no IntDef, so it documents the TYPE_* values without enforcing
     * them; in pickDate any other int behaves like TYPE_NO_LIMIT.
     */
    public @interface DateType {

    }


    /**
     * 弹出时间的选择器
     *
     * @param activity activity
     * @param label    更新时间的文本
     */
    public static void pickDate(final Activity activity, final TextView label, @DateType final int type) {
        // Text with no dash or fewer than three parts gives null, which invokeDatePicker replaces
        // with today; parts that are not numbers make Integer.valueOf throw NumberFormatException.
        DateWrapper date = DateWrapper.from(label.getText().toString().trim());
        AppDatePicker.invokeDatePicker(activity, date, true, new DatePickCallback() {
            @Override
            public void onDatePicked(int year, int month, int day, String yyyyMMdd) {
                // month here is 1-12 because it comes from the formatted string, not from
                // Calendar.MONTH.
                if (type == TYPE_NOT_BEFORE_TODAY && DateUtil.isBeforeToday(year, month, day)) {
                    // A rejected date only shows the toast; the label keeps its previous text.
                    Toast.makeText(activity, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                } else if (type == TYPE_NOT_AFTER_TODAY && DateUtil.isAfterToday(year, month, day)) {
                    Toast.makeText(activity, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                } else {
                    label.setText(yyyyMMdd);
                    // This second call decides the final text: year, then zero-padded month and
                    // day, so month 3 and day 7 end in "-03-07".
                    label.setText(year + "-" + getDoubleDigit(month) + "-" + getDoubleDigit(day));
                }
            }
        });

    }


    /**
     * 弹出 年月份 的选择器
     *
     * @param year     默认显示的年
     * @param month    默认显示的月
     */
    public static void pickYearMonth(Activity activity, int year, int month, DatePickCallback callback) {
        // Day is fixed at 1 because the year-month picker has no day column.
        AppDatePicker.invokeDatePicker(activity, DateWrapper.from(year, month, 1), false, callback);
    }

    /**
     * 弹出 年月日 的选择器
     *
     * @param year     默认显示的年
     * @param month    默认显示的月
     * @param day      默认显示的日
     */
    public static void pickYearMonthDay(Activity activity, int year, int month, int day, DatePickCallback callback) {
        AppDatePicker.invokeDatePicker(activity, DateWrapper.from(year, month, day), true, callback);
    }

    private static void invokeDatePicker(final Activity activity, DateWrapper initDate, boolean pickDay, final DatePickCallback callback) {
        // A null date from a failed parse falls back to today.
        initDate = initDate == null ? DateWrapper.from(new Date()) : initDate;
        // Saved before the wrapper is installed, so the wrapper can delegate to it and onDismiss
        // can restore it.
        final Window.Callback oldCallback = activity.getWindow().getCallback();
        Calendar calendar = Calendar.getInstance();
        final TimePickerView timePickerView = new TimePickerView(activity, pickDay ? TimePickerView.Type.YEAR_MONTH_DAY : TimePickerView.Type.YEAR_MONTH);
        // Selectable years run from 100 years before the current year to 50 after it; with current
        // year Y that is Y-100 to Y+50.
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR) + 50);
        timePickerView.setTime(initDate == null ? new Date() : DateUtil.yyyyMMddToDate(initDate.getYyyyMMdd()));
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setTitle("选择日期");
        //时间选择后回调
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Going through DateWrapper yields a 1-based month, since it formats the Date as
                // yyyy-MM-dd instead of reading Calendar.MONTH.
                DateWrapper dateWrapper = DateWrapper.from(date);
                callback.onDatePicked(dateWrapper.getYear(), dateWrapper.getMonth(), dateWrapper.getDay(), dateWrapper.getYyyyMMdd());
            }
        });
        timePickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Reinstates the callback saved above whenever the picker reports dismissal,
                // including the dismiss the back key triggers in the wrapper.
                activity.getWindow().setCallback(oldCallback);
            }
        });
        timePickerView.show();

        // 拦截返回键以关闭选择器，其余事件交给原来的回调
        Window.Callback callback2 = new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Both the down and up events of the back key are consumed here, so the original
                // callback never sees back while the picker is up.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    timePickerView.dismiss();
                    return true;
                } else {
                    return oldCallback.dispatchKeyEvent(event);
                }
            }

            // This and every override below forward unchanged to the saved callback, so touches,
            // menus, focus and action modes behave as before.
            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return oldCallback.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return oldCallback.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return oldCallback.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return oldCallback.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return oldCallback.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return oldCallback.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return oldCallback.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return oldCallback.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return oldCallback.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return oldCallback.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                oldCallback.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                oldCallback.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                oldCallback.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                oldCallback.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                oldCallback.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                oldCallback.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return oldCallback.onSearchRequested();
            }

            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return oldCallback.onSearchRequested(searchEvent);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return oldCallback.onWindowStartingActionMode(callback);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return oldCallback.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                oldCallback.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                oldCallback.onActionModeFinished(mode);
            }
        };
        // Installed after show(); from here until onDismiss runs, every window event of the
        // activity passes through callback2.
        activity.getWindow().setCallback(callback2);
    }

    public interface DatePickCallback {
        void onDatePicked(int year, int month, int day, String yyyyMMdd);
    }

    /**
     * 如果是个位，返回如01
     *
     * @param num 1
     * @return 01
     */
    public static String getDoubleDigit(int num) {
        // Pads by string length, so 7 becomes "07", 12 stays "12" and -5, already two characters,
        // stays "-5".
        return String.valueOf(num).length() < 2 ? "0" + num : String.valueOf(num);
    }

    /**
     * Holder of year, 1-based month and day with no range checks; from(int, int, int) accepts any
     * values, such as month 13.
     */
    public final static class DateWrapper {
        private int year;
        private int month;
        private int day;
        private static final String SEPARATOR = "-";

        private DateWrapper(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public static DateWrapper from(Date date) {
            // Formatting to a string first takes the fields in the default time zone and turns the
            // month 1-based.
            return from(new SimpleDateFormat("yyyy-MM-dd").format(date));
        }

        public static DateWrapper from(String yyyyMMdd) {
            return from(yyyyMMdd, SEPARATOR);
        }

        public static DateWrapper from(String yyyyMMdd, String separate) {
            if (TextUtils.isEmpty(yyyyMMdd) || TextUtils.isEmpty(separate)) {
                return null;
            }
            // split treats the separator as a regex, so "." would need escaping while "-" works as
            // is.
            String[] split = yyyyMMdd.split(separate);
            // "2016-1-5" parses to 2016, 1, 5; extra parts are ignored, so "2016-1-5-9" gives the
            // same; "2016-1-" loses its trailing empty part and returns null.
            if (!yyyyMMdd.contains(separate) || split.length < 3) {
                return null;
            }
            int y = Integer.valueOf(split[0]);
            int m = Integer.valueOf(split[1]);
            int d = Integer.valueOf(split[2]);
            return from(y, m, d);
        }

        public static DateWrapper from(int year, int month, int day) {
            return new DateWrapper(year, month, day);
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public String getYyyyMMdd() {
            return getYyyyMMdd(SEPARATOR);
        }

        public String getYyyyMMdd(String separate) {
            // Month and day come out as at least two digits; the year is padded only to two, so
            // year 5 gives "05".
            return getDoubleDigit(year) + separate + getDoubleDigit(month) + separate + getDoubleDigit(day);
        }
    }
}
