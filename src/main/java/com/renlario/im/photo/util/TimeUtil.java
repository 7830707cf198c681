/*
 * Reads the current local time from the default clock and time zone, and formats durations in
 * seconds.
 */
package com.renlario.im.photo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** The current time of day, "HH:mm:ss". */
    public static String getCurrentTimeHHSSMM() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Each of these calls reads the clock anew, so asking for hour, minute and second separately
     * can straddle a boundary.
     */
    public static int getCurrentTimeHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentTimeMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getCurrentTimeSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /** A duration as "mm:ss", minutes not wrapped at the hour: 125 gives "02:05", 3725 "62:05". */
    public static String secondToMMSS(long seconds) {
        // Whole minutes come from division and the rest from the remainder.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
