package com.caltenex.a0;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Local times for the sleep parser.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Epoch milliseconds of today at hour:minute, local time.
     */
    public static long toTimeMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The current time in a SimpleDateFormat pattern, with ASCII digits: "HH" gives "07" at 7:15.
     */
    public static String formatCurrent(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
