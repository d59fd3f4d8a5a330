/*
 * Encodes alarms into frames of category 9, command 1. The first payload byte is 0 for set, 1 for
 * delete by index, 2 for clear and 3 for query. For a set, the eight bytes from encodeAlarm follow
 * the flag.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.util.ByteUtils;

import java.util.Calendar;

public class AlarmCommands {
    private static final byte REPEAT_NONE = 0x00;
    private static final byte REPEAT_DAY = 0x01;
    private static final byte REPEAT_WEEK = 0x02;
    private static final byte REPEAT_WEEKDAY = 0x03;
    public static final int YEAR_BASE = 2015;
    public static final byte ALARM_FLAG_F = 4;

    private AlarmCommands() {}

    private static byte[] encodeAlarm(CRPAlarmInfo crpAlarmInfo) {
        byte[] alarmArray = new byte[8];

        alarmArray[0] = (byte) crpAlarmInfo.getId();

        alarmArray[1] = (byte) (crpAlarmInfo.isEnable() ? 1 : 0);

        byte repeatByte;
        int date = 0;
        int repeatMode = crpAlarmInfo.getRepeatMode();
        // Repeat mode 0 is a one-off alarm with a date. The date is the alarm's own, or today's
        // when the alarm's date is null.
        if (repeatMode == 0) {
            repeatByte = REPEAT_NONE;

            Calendar calendar = Calendar.getInstance();
            if (crpAlarmInfo.getDate() != null) {
                calendar.setTime(crpAlarmInfo.getDate());
            }

            // years since YEAR_BASE in the high bits, then month and day of month
            date = ((calendar.get(Calendar.YEAR) - YEAR_BASE) << 12)
                    + ((calendar.get(Calendar.MONTH) + 1) << 8)
                    + (calendar.get(Calendar.DAY_OF_MONTH));

        } else {
            // Mode 127 gives REPEAT_DAY, and any other non-zero mode gives REPEAT_WEEK.
            repeatByte = (repeatMode == 127) ? REPEAT_DAY : REPEAT_WEEK;
        }
        alarmArray[2] = repeatByte;

        alarmArray[3] = (byte) (crpAlarmInfo.getHour());
        alarmArray[4] = (byte) (crpAlarmInfo.getMinute());

        // For 15 March 2024 the date is (9 << 12) + (3 << 8) + 15 = 37647. A year offset above 15
        // needs more than 16 bits. Repeating alarms keep date 0.
        byte[] dateBytes = ByteUtils.int2twoBytesOfBig(date);
        System.arraycopy(dateBytes, 0, alarmArray, 5, 2);

        // The mode plus 128 is truncated to a byte: mode 0 gives 128, stored as -128, and mode 127
        // gives 255, stored as -1.
        alarmArray[7] = (byte) (repeatMode + 128);
        return alarmArray;
    }

    public static byte[] buildSetAlarm(CRPAlarmInfo crpAlarmInfo) {
        byte[] data = new byte[9];
        // Evaluates to 0.
        byte flagA = ALARM_FLAG_F - 4;
        data[0] = flagA;
        byte[] alarmArray = encodeAlarm(crpAlarmInfo);
        System.arraycopy(alarmArray, 0, data, 1, alarmArray.length);

        return PacketBuilder.buildFrameWithPayload(9, 1, data);
    }

    public static byte[] buildQueryAlarms() {
        byte flagNone = REPEAT_WEEKDAY;
        return PacketBuilder.buildFrameWithPayload(9, 1, new byte[]{flagNone});
    }

    public static byte[] buildDeleteAlarm(byte alarmIndex) {
        byte flagC = REPEAT_DAY;
        return PacketBuilder.buildFrameWithPayload(9, 1, new byte[]{flagC, alarmIndex});
    }

    public static byte[] buildClearAlarms() {
        byte flagB = REPEAT_WEEK;
        return PacketBuilder.buildFrameWithPayload(9, 1, new byte[]{flagB});
    }
}
