/*
 * Keeps three wheels for year, month 1 to 12 and day, and the Type hides month, or month and day.
 * Changing year or month runs updateDays, so the day wheel's range matches that month's length and
 * the chosen day is kept where it fits. The constructor sets the default year range first and then
 * today's date, so the year is already clamped. Confirm builds a Calendar from the visible wheels,
 * using January or the 1st for a hidden one.
 */
package com.torvalio.widget.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker of year, year and month, or year, month and day; confirm reports the chosen date
 * (at the first month / day when those are not picked).
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH, YEAR
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker wheelYear;
    private final NumberPicker wheelMonth;
    private final NumberPicker wheelDay;
    private int startYear = 1900;
    private int endYear = 2100;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        wheelYear = addWheel();
        wheelMonth = addWheel();
        wheelDay = addWheel();
        // Hidden wheels are still created and kept in step, and onSubmit ignores them by
        // visibility.
        wheelMonth.setVisibility(type == Type.YEAR ? NumberPicker.GONE : NumberPicker.VISIBLE);
        wheelDay.setVisibility(type == Type.YEAR_MONTH_DAY ? NumberPicker.VISIBLE : NumberPicker.GONE);
        wheelMonth.setMinValue(1);
        wheelMonth.setMaxValue(12);
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wheelYear.setOnValueChangedListener(dayUpdater);
        wheelMonth.setOnValueChangedListener(dayUpdater);
        // The range is set before the date so setTime can clamp the year to it.
        setRange(startYear, endYear);
        setTime(new Date());
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        // An end before the start collapses the range to the single start year.
        this.endYear = Math.max(startYear, endYear);
        int year = wheelYear.getValue();
        wheelYear.setMinValue(this.startYear);
        wheelYear.setMaxValue(this.endYear);
        // The current year stays if it is in range, otherwise it moves to the nearer end; on the
        // first call the picker's initial value is clamped to startYear.
        wheelYear.setValue(Math.max(this.startYear, Math.min(this.endYear, year)));
        updateDays();
    }

    /**
     * Selects the date, kept within the year range; null means today.
     */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        wheelYear.setValue(Math.max(startYear, Math.min(endYear, c.get(Calendar.YEAR))));
        // Calendar months start at 0, the wheel at 1.
        wheelMonth.setValue(c.get(Calendar.MONTH) + 1);
        // The day range is updated for the new year and month before the day is set, so a 29
        // February moved into a non-leap year becomes 28.
        updateDays();
        wheelDay.setValue(Math.min(c.get(Calendar.DAY_OF_MONTH), wheelDay.getMaxValue()));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Clearing and fixing day 1 makes getActualMaximum measure the chosen month, converted
        // back to Calendar's 0-based month.
        c.set(wheelYear.getValue(), wheelMonth.getValue() - 1, 1);
        int day = wheelDay.getValue();
        wheelDay.setMinValue(1);
        wheelDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Example: day 31 moving to a 30-day month becomes 30.
        wheelDay.setValue(Math.max(1, Math.min(day, wheelDay.getMaxValue())));
    }

    public void setCyclic(boolean cyclic) {
        wheelYear.setWrapSelectorWheel(cyclic);
        wheelMonth.setWrapSelectorWheel(cyclic);
        wheelDay.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit() {
        if (listener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        // Clearing drops the time of day, so the reported date is midnight of the chosen day.
        c.clear();
        c.set(wheelYear.getValue(), wheelMonth.getVisibility() == NumberPicker.VISIBLE ? wheelMonth.getValue() - 1 : 0,
                wheelDay.getVisibility() == NumberPicker.VISIBLE ? wheelDay.getValue() : 1);
        listener.onTimeSelect(c.getTime());
    }
}
