package com.caltenex.a0;

import java.util.Calendar;

/**
 * Local wall-clock values the history parsers slot their data by.
 */
public class DayClock {

    private DayClock() {
    }

    /**
     * Minutes since local midnight: 10:30 gives 630.
     */
    public static int currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Epoch milliseconds of local midnight, dayOffset days from today: -1 gives yesterday's.
     */
    public static long dayStartMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }
}
