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
     * Epoch milliseconds of the latest hour:minute, local time, that is not after now: today's, or
     * yesterday's while today's is still to come. At 8:00, 23:55 gives yesterday's 23:55.
     */
    public static long toTimeMillis(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (now < calendar.getTimeInMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The current time in a SimpleDateFormat pattern, with ASCII digits: "HH" gives "07" at 7:15.
     */
    public static String formatCurrent(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
