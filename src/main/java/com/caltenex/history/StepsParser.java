/*
 * Static decoders for step payloads. There is a summary of four four-byte fields after a header
 * byte, and a compact summary of three-byte fields. There is also a per-day list of two-byte step
 * counts in thirty-minute slots, in which today's slots after the current one are zeroed.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPStepsDetailsInfo;
import com.caltenex.ble.conn.bean.CRPStepsInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class StepsParser {

    private static final int stepsFieldCount = 3;
    private static final int bytesPerField = 4;
    private static final int minutesPerSlot = 30;

    private StepsParser() {
    }

    public static CRPStepsInfo parseStepsInfo(byte[] value) {
        // Needs 4 * (3 + 1) + 1 = 17 bytes: a header, then steps, calories, distance and move time
        // at offsets 1, 5, 9 and 13.
        if (value.length < bytesPerField * (stepsFieldCount + 1) + 1) {
            return null;
        }

        byte[] data = new byte[4];

        System.arraycopy(value, 1, data, 0, 4);
        int steps = ByteUtils.smallBytes2Int(data);

        System.arraycopy(value, 5, data, 0, 4);
        int calories = ByteUtils.smallBytes2Int(data);

        System.arraycopy(value, 9, data, 0, 4);
        int distance = ByteUtils.smallBytes2Int(data);

        System.arraycopy(value, 13, data, 0, 4);
        int moveTime = ByteUtils.smallBytes2Int(data);

        // The constructor takes move time second, which differs from the byte order.
        return new CRPStepsInfo(steps, moveTime, calories, distance);
    }

    public static CRPStepsInfo parseStepsInfoCompact(byte[] value) {
        // Length must be a multiple of 3 and at least 9. Fields are 3 bytes: steps, calories,
        // distance.
        if (ByteUtils.isEmpty(value) || value.length < 9 || (value.length % 3 != 0)) {
            return null;
        }

        byte[] data = new byte[3];

        System.arraycopy(value, 0, data, 0, 3);
        int steps = ByteUtils.smallBytes2Int(data);

        System.arraycopy(value, 3, data, 0, 3);
        int calories = ByteUtils.smallBytes2Int(data);

        System.arraycopy(value, 6, data, 0, 3);
        int distance = ByteUtils.smallBytes2Int(data);

        CRPStepsInfo stepsInfo = new CRPStepsInfo(steps, calories, distance);

        // Only a length of 12 or more reaches here, because the length is a multiple of 3; bytes
        // after 12 are ignored.
        if (9 < value.length) {
            System.arraycopy(value, 9, data, 0, 3);
            int time = ByteUtils.smallBytes2Int(data);
            stepsInfo.setTime(time);
        }

        return stepsInfo;
    }

    public static CRPStepsDetailsInfo parseStepsDetails(byte[] value) {
        if (value.length < 1) {
            return null;
        }

        // An unknown day byte gives null; the list is still built, but it is not trimmed.
        CRPHistoryDay historyDay = CRPHistoryDay.getInstance(value[0]);

        List<Integer> stepsList = new ArrayList<>();
        // Two bytes per value after the day byte, so the remaining length has to be even.
        for (int i = 1; i < value.length; i += 2) {
            int step = ByteUtils.twoBytes2int(value[i + 1], value[i]);
            stepsList.add(step);
        }

        if (historyDay == CRPHistoryDay.TODAY) {
            stepsList = filterTodayStepsCategory(stepsList);
        }

        return new CRPStepsDetailsInfo(historyDay, stepsList);
    }

    private static List<Integer> filterTodayStepsCategory(List<Integer> stepsList) {
        // The + 1 keeps the current, partly elapsed slot. At 10:07, 607 / 30 + 1 = 21, so slots 0
        // to 20 are kept and later slots are set to 0 in place.
        int index = DayClock.currentMinuteOfDay() / minutesPerSlot + 1;
        BleLog.d("filterTodayStepsCategory index: " + index);

        if (index < stepsList.size()) {
            for (int i = index; i < stepsList.size(); i++) {
                stepsList.set(i, 0);
            }
        }
        return stepsList;
    }
}
