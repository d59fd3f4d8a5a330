/*
 * Decodes HRV payloads. parseHistory reads six-byte records, each a two-byte value followed by a
 * four-byte timestamp in seconds. parseTiming gathers segments 0 to 3 for a day in pendingValueMap
 * and queues a request for the next segment after each one. When segment 3 arrives, buildInfo
 * joins the four segments. For today, it sets the values in five-minute slots after the current
 * time to null.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPHistoryHrvInfo;
import com.caltenex.ble.conn.bean.CRPTimingHrvInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.HrvCommands;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HrvParser {

    private static final int keysPerDay = 10;
    private static final int interval = 5;

    private final Map<Integer, List<Integer>> pendingValueMap = new HashMap<>();

    public List<CRPHistoryHrvInfo> parseHistory(byte[] value) {
        // The length must be a header byte plus whole six-byte records, so 13 bytes holds two
        // records. Otherwise the method returns null.
        if (!ByteUtils.isEmpty(value) && (value.length % 6 == 1)) {
            List<CRPHistoryHrvInfo> historyHrvInfoList = new ArrayList<>();
            // One buffer is reused; each record overwrites all four bytes before they are read.
            byte[] time = new byte[4];
            for (int i = 1; i < value.length; i++) {
                // Passes the two value bytes to twoBytes2int in reverse stream order, the later
                // byte first.
                int hrv = ByteUtils.twoBytes2int(value[i + 1], value[i]);
                // Together with i += 3 and the loop's i++, this moves six bytes per record: the
                // value is at 1..2, the time at 3..6, and the next record starts at 7.
                i += 2;
                System.arraycopy(value, i, time, 0, 4);

                long millis = ByteUtils.fourBytes2long(time) * 1000L;
                long gmt8Millis = TimeCommands.toGmt8Millis(millis);

                historyHrvInfoList.add(new CRPHistoryHrvInfo(new Date(gmt8Millis), millis, hrv));
                i += 3;
            }
            return historyHrvInfoList;
        }
        return null;
    }

    public int parseTimingInterval(byte[] value) {
        return ByteUtils.isEmpty(value) ? 0 : value[0];
    }

    public CRPTimingHrvInfo parseTiming(byte[] value) {
        if (value.length < 2) {
            return null;
        }

        byte day = value[0];
        byte index = value[1];

        BleLog.d("index: " + index);
        List<Integer> hrvValues = parseValues(value, 2);

        int key = combineKey(day, index);
        pendingValueMap.put(key, hrvValues);
        // Segment 3 is the last of the four; any other index requests index + 1.
        if (3 == index) {
            return buildInfo(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }

        return null;
    }

    private List<Integer> parseValues(byte[] value, int offset) {
        // A null array or one shorter than offset gives null; a length equal to offset gives an
        // empty list.
        if (value == null || value.length < offset) {
            return null;
        }

        List<Integer> hrvValues = new ArrayList<>();
        // Reads two bytes per value, so the payload after offset has to be whole pairs.
        for (int i = offset; i < value.length; i += 2) {
            int hrv = ByteUtils.twoBytes2int(value[i + 1], value[i]);
            hrvValues.add(hrv);
        }
        return hrvValues;
    }

    private CRPTimingHrvInfo buildInfo(byte day) {
        int startIndex = combineKey(day, 0);
        int endIndex = combineKey(day, 3);

        BleLog.d("startIndex: " + startIndex + ", endIndex; " + endIndex);
        List<Integer> hrvValues = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            List<Integer> list = pendingValueMap.remove(i);
            if (list == null) {
                return null;
            }

            hrvValues.addAll(list);
        }

        // Slots from the current minute / 5 onward become null rather than 0; at 00:30 that is
        // index 6.
        if (day == CRPHistoryDay.TODAY.getValue()) {
            int index = DayClock.currentMinuteOfDay() / interval;

            if (hrvValues.size() > index) {
                for (int i = index; i < hrvValues.size(); i++) {
                    hrvValues.set(i, null);
                }
            }
        }

        return new CRPTimingHrvInfo(CRPHistoryDay.getInstance(day), hrvValues);
    }

    private void sendRequest(byte day, byte index) {
        byte[] message = HrvCommands.queryHistoryTimingHrv(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
