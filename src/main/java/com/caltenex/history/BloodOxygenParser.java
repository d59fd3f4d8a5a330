/*
 * Decodes blood oxygen data: a current value, a list of stored timestamped readings, the timing
 * interval, and a day's timed readings. The timed readings arrive in two chunks. parseTiming keeps
 * chunk 0 in pendingValueMap and requests chunk 1; when chunk 1 arrives, buildInfo joins both and
 * blanks today's slots that have not come yet. Only the timing path keeps state, so one instance
 * must receive both chunks of a day.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPTimingBloodOxygenInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.BloodOxygenCommands;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a day's blood oxygen in two chunks (0 and 1), requested with
 * BloodOxygenCommands.buildQueryHistoryTimingBloodOxygen, and decodes stored single readings.
 */
public class BloodOxygenParser {

    private static final int keysPerDay = 10;
    /**
     * Minutes per timed slot, used to turn the current minute of the day into the first slot still
     * to come.
     */
    private static final int interval = 5;

    private final Map<Integer, List<Integer>> pendingValueMap = new HashMap<>();

    public static int parseValue(byte[] value) {
        // The first byte is the current reading; empty input gives 0 rather than null.
        return ByteUtils.isEmpty(value) ? 0 : ByteUtils.byte2int(value[0]);
    }

    /**
     * One leading byte, then 5-byte records: a value byte and a 4-byte timestamp in seconds.
     */
    public static List<CRPHistoryBloodOxygenInfo> parseHistory(byte[] value) {
        // The length check accepts 1, 6, 11 and so on bytes. With 11 bytes there are two records,
        // at offsets 1 and 6; a lone leading byte yields an empty list.
        if (ByteUtils.isEmpty(value) || value.length % 5 != 1) {
            return null;
        }

        List<CRPHistoryBloodOxygenInfo> historyList = new ArrayList<>();
        byte[] time = new byte[4];
        for (int i = 1; i < value.length; i += 5) {
            int bloodOxygen = ByteUtils.byte2int(value[i]);
            System.arraycopy(value, i + 1, time, 0, 4);
            // Seconds become milliseconds. These raw millis are kept beside the Date, which is
            // built from what TimeCommands.toGmt8Millis returns.
            long millis = ByteUtils.fourBytes2long(time) * 1000L;
            long gmt8Millis = TimeCommands.toGmt8Millis(millis);
            historyList.add(new CRPHistoryBloodOxygenInfo(new Date(gmt8Millis), millis, bloodOxygen));
        }
        return historyList;
    }

    /**
     * The interval byte that BloodOxygenCommands.buildSetTimingBloodOxygen writes.
     */
    public static int parseTimingInterval(byte[] value) {
        return ByteUtils.isEmpty(value) ? 0 : ByteUtils.byte2int(value[0]);
    }

    public CRPTimingBloodOxygenInfo parseTiming(byte[] value) {
        // Too short to hold the day and chunk bytes, so nothing is stored or requested.
        if (value.length < 2) {
            return null;
        }

        byte day = value[0];
        byte index = value[1];
        BleLog.d("index: " + index);

        List<Integer> values = new ArrayList<>();
        for (int i = 2; i < value.length; i++) {
            values.add(ByteUtils.byte2int(value[i]));
        }
        pendingValueMap.put(combineKey(day, index), values);

        // Chunk 1 is the last; chunk 0 stores its values and requests chunk 1.
        if (1 == index) {
            return buildInfo(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }
        return null;
    }

    private CRPTimingBloodOxygenInfo buildInfo(byte day) {
        List<Integer> values = new ArrayList<>();
        // Reads keys day*10 and day*10+1; if either is missing, null is returned and a chunk
        // already removed is lost.
        for (int i = combineKey(day, 0); i <= combineKey(day, 1); i++) {
            List<Integer> list = pendingValueMap.remove(i);
            if (list == null) {
                return null;
            }

            values.addAll(list);
        }

        if (day == CRPHistoryDay.TODAY.getValue()) {
            // Unreached slots of today become null, e.g. at 10:30 slots from 126 on.
            int index = DayClock.currentMinuteOfDay() / interval;
            for (int i = index; i < values.size(); i++) {
                values.set(i, null);
            }
        }

        return new CRPTimingBloodOxygenInfo(CRPHistoryDay.getInstance(day), values);
    }

    private void sendRequest(byte day, byte index) {
        byte[] message = BloodOxygenCommands.buildQueryHistoryTimingBloodOxygen(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
