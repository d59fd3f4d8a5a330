/*
 * Builds the time-sync frame and shifts epoch milliseconds relative to a fixed GMT+8 zone.
 */
package com.caltenex.command;

import com.caltenex.ble.util.ByteUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeCommands {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_ZONE_ID = "GMT+8";

    private TimeCommands() {}

    public static byte[] buildTimeSync() {
        // The current time is formatted in the default zone, then parsed as GMT+8. The result is
        // the instant at which a GMT+8 clock shows the local wall-clock time: with a UTC default
        // zone, 12:00 local yields 04:00 UTC.
        DateFormat format = new SimpleDateFormat(DATE_FORMAT);
        String formatDate = format.format(new Date());
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        Date gmt8Date = null;
        try {
            gmt8Date = format.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (gmt8Date != null) {
            // The payload is the seconds value as four bytes from ByteUtils.long2fourBytes,
            // followed by a fixed byte 8.
            byte[] timeBytes = ByteUtils.long2fourBytes(gmt8Date.getTime() / 1000);
            byte[] data = new byte[5];
            System.arraycopy(timeBytes, 0, data, 0, 4);
            data[4] = 8;
            return PacketBuilder.buildFrameWithPayload(1, 1, data);
        }

        return null;
    }

    public static long toGmt8Millis(long gmtMillis) {
        TimeZone tz = TimeZone.getDefault();
        boolean isDST = tz.inDaylightTime(new Date(gmtMillis));
        return gmtMillis
                - (tz.getRawOffset() - TimeZone.getTimeZone(TIME_ZONE_ID).getRawOffset())
                - (isDST ? tz.getDSTSavings() : 0);
    }
}
