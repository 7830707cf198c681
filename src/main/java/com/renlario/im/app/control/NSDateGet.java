/*
 * Keeps one shared start/end timestamp pair as 14-digit yyyyMMddHHmmss strings and fills it for
 * look-back windows. getDateInterval sets the end to the current time and places the start a fixed
 * span earlier. getStartDate keeps the stored end and works the start backwards from it. Both
 * methods write through the instance from getInstance rather than through this, so getInstance
 * must have run first. Callers then read the pair through the string getters.
 */
package com.renlario.im.app.control;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NSDateGet {
	/**
	 * Created lazily by getInstance; both interval methods store their results here, not in the
	 * receiver.
	 */
	private static NSDateGet dateInstance;
	private String startDate;
	private String endDate;
	/**
	 * Full timestamp pattern used for every stored start and end value.
	 */
	private static String dateformat = "yyyyMMddHHmmss";
	/**
	 * Date-only pattern; its output is padded with zero time digits so it matches the full
	 * pattern.
	 */
	private static String dateformat1 = "yyyyMMdd";

	public static NSDateGet getInstance() {
		if (dateInstance == null) {
			synchronized (NSDateGet.class) {
				if (dateInstance == null)
					dateInstance = new NSDateGet();
			}
		}
		return dateInstance;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;

	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Handles only 1, 3, 7 and 30; any other value leaves both fields as they were.
	 */
	public void getDateInterval(int num) {
		Calendar calendar;
		switch (num) {
		case 1:
			final Date date = new Date();// 取时间
			SimpleDateFormat endFormatter = new SimpleDateFormat(dateformat);
			SimpleDateFormat startFormatter = new SimpleDateFormat(dateformat1);
			// The date-only text plus six zeros gives midnight of the current day in the 14-digit
			// layout, so this window runs from the start of today until now.
			dateInstance.setStartDate(startFormatter.format(date) + "000000");
			dateInstance.setEndDate(endFormatter.format(date));
			break;
		case 3:
			final Date date2 = new Date();
			SimpleDateFormat endFormatter2 = new SimpleDateFormat(dateformat);
			dateInstance.setEndDate(endFormatter2.format(date2));
			calendar = Calendar.getInstance();
			// Calendar.getInstance starts at the current time, so the start is exactly three days
			// before the end set just above.
			calendar.add(Calendar.DATE, -3);
			final Date d3 = calendar.getTime();
			dateInstance.setStartDate(endFormatter2.format(d3));
			break;
		case 7:
			final Date date4 = new Date();
			SimpleDateFormat endFormatter4 = new SimpleDateFormat(dateformat);
			dateInstance.setEndDate(endFormatter4.format(date4));
			calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			final Date d4 = calendar.getTime();
			dateInstance.setStartDate(endFormatter4.format(d4));
			break;
		case 30:
			final Date date30 = new Date();// 取时间
			SimpleDateFormat endFormatter30 = new SimpleDateFormat(dateformat);
			dateInstance.setEndDate(endFormatter30.format(date30));
			calendar = Calendar.getInstance();
			// Steps back one calendar month, so the span follows the month's length rather than a
			// fixed 30 days.
			calendar.add(Calendar.MONTH, -1);
			final Date d30 = calendar.getTime();
			dateInstance.setStartDate(endFormatter30.format(d30));
			break;

		default:
			break;
		}
    }

    /**
     * Expects endDate to already hold a yyyyMMddHHmmss string and computes the start backwards
     * from it without moving the end.
     */
    public void getStartDate(int num) {
        final Date date;
        Calendar calendar;
        switch (num) {
            case 1:
                SimpleDateFormat endFormatter = new SimpleDateFormat(dateformat);
                try {
                    date = endFormatter.parse(endDate);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -1);
                    final Date d = calendar.getTime();
                    dateInstance.setStartDate(endFormatter.format(d));
                } catch (ParseException e) {
                    // If parsing fails, the trace is printed and startDate keeps its earlier
                    // value.
                    e.printStackTrace();
                }
                break;
            case 3:
                SimpleDateFormat endFormatter3 = new SimpleDateFormat(dateformat);
                try {
                    date = endFormatter3.parse(endDate);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -3);
                    final Date d3 = calendar.getTime();
                    dateInstance.setStartDate(endFormatter3.format(d3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                SimpleDateFormat endFormatter7 = new SimpleDateFormat(dateformat);
                try {
                    date = endFormatter7.parse(endDate);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -7);
                    final Date d7 = calendar.getTime();
                    dateInstance.setStartDate(endFormatter7.format(d7));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // every full 30 days counts as one month, the remainder as days
                if (num >= 30) {
                    SimpleDateFormat endFormatter30 = new SimpleDateFormat(dateformat);
                    try {
                        date = endFormatter30.parse(endDate);
                        // Writes the parsed end back in the same pattern before the start is
                        // derived from it.
                        dateInstance.setEndDate(endFormatter30.format(date));
                        calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Months are subtracted before the leftover days, so the day offset is
                        // counted from the already shifted month.
                        calendar.add(Calendar.MONTH, (num / 30) * -1);
                        if (num % 30 > 0)
                            calendar.add(Calendar.DATE, (num % 30) * -1);
                        final Date d30 = calendar.getTime();
                        dateInstance.setStartDate(endFormatter30.format(d30));
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
