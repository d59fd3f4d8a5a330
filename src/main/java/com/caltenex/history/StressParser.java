/*
 * Decodes stress payloads. parseHistory reads five-byte records, each a one-byte value and a
 * four-byte timestamp in seconds. parseTiming keeps segments 0 and 1 for a day in pendingValueMap
 * and requests segment 1 after segment 0. buildInfo then joins the two segments, setting today's
 * values in five-minute slots after the current time to null.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPHistoryStressInfo;
import com.caltenex.ble.conn.bean.CRPTimingStressInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.StressCommands;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StressParser {

    private static final int keysPerDay = 10;
    private static final int interval = 5;

    private final Map<Integer, List<Integer>> pendingValueMap = new HashMap<>();

    public List<CRPHistoryStressInfo> parseHistory(byte[] value) {
        // Needs a header byte plus whole five-byte records; a null or empty array returns null.
        if (value != null && (value.length % 5 == 1)) {
            List<CRPHistoryStressInfo> stressInfoList = new ArrayList<>();
            byte[] time = new byte[4];
            for (int i = 1; i < value.length; i++) {
                // The stress byte is stored as the signed byte, without byte2int.
                byte stress = value[i++];
                System.arraycopy(value, i, time, 0, 4);
                long millis = ByteUtils.fourBytes2long(time) * 1000L;
                long gmt8Millis = TimeCommands.toGmt8Millis(millis);
                stressInfoList.add(new CRPHistoryStressInfo(new Date(gmt8Millis), millis, stress));
                i += 3;
            }

            return stressInfoList;
        }
        return null;
    }

    public CRPTimingStressInfo parseTiming(byte[] value) {
        if (value.length < 2) {
            return null;
        }
        byte day = value[0];
        byte index = value[1];

        BleLog.d("index: " + index);
        List<Integer> stressValues = parseValues(value, 2);

        int key = combineKey(day, index);
        pendingValueMap.put(key, stressValues);
        // Segment 1 is last; any other index requests index + 1 and returns null.
        if (1 == index) {
            return buildInfo(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }

        return null;
    }

    private List<Integer> parseValues(byte[] value, int offset) {
        if (value == null || value.length < offset) {
            return null;
        }

        List<Integer> stressValues = new ArrayList<>();
        // One value per byte, converted with byte2int and not range-filtered.
        for (int i = offset; i < value.length; i++) {
            int stress = ByteUtils.byte2int(value[i]);
            stressValues.add(stress);
        }
        return stressValues;
    }

    private CRPTimingStressInfo buildInfo(byte day) {
        int startIndex = combineKey(day, 0);
        int endIndex = combineKey(day, 1);

        BleLog.d("startIndex: " + startIndex + ", endIndex; " + endIndex);
        List<Integer> stressValueList = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            // Removes keys day*10 and day*10+1 and returns null as soon as one is missing.
            List<Integer> list = pendingValueMap.remove(i);
            if (list == null) {
                return null;
            }

            stressValueList.addAll(list);
        }

        if (day == CRPHistoryDay.TODAY.getValue()) {
            int index = DayClock.currentMinuteOfDay() / interval;

            // At 00:12 the index is 12 / 5 = 2, so slots 2 onward become null.
            if (stressValueList.size() > index) {
                for (int i = index; i < stressValueList.size(); i++) {
                    stressValueList.set(i, null);
                }
            }
        }

        return new CRPTimingStressInfo(CRPHistoryDay.getInstance(day), stressValueList);
    }

    private void sendRequest(byte day, byte index) {
        byte[] message = StressCommands.queryHistoryTimingStress(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
