/*
 * Decodes heart-rate payloads from the device into bean objects. parseHistory reads fixed
 * five-byte records and turns each into a timestamped reading. parseTiming receives a day's
 * readings as segments 0 and 1 over separate replies. Each segment is parsed and stored in
 * pendingValues under a day/segment key, and any index other than 1 queues a request for the next
 * segment. When segment 1 arrives, buildInfo removes both segments, joins them and, for today,
 * zeroes the slots that lie after the current time. Both segments must reach the same parser
 * instance, because the pending map is per instance.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.HeartRateCommands;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartRateParser {

    /**
     * parseValues stores any reading outside 40..200 inclusive as 0.
     */
    private static final int minHeartRate = 40;
    private static final int maxHeartRate = 200;

    /**
     * 两个心率值之间的间隔分钟数
     */
    private static final int intervalMinutes = 5;
    /**
     * Multiplier used by combineKey, so day and segment stay apart while the index is below 10:
     * day 2, segment 1 gives key 21.
     */
    private static final int keysPerDay = 10;

    /**
     * Holds the segments received so far, keyed by combineKey; buildInfo removes the entries it
     * consumes.
     */
    private Map<Integer, List<Integer>> pendingValues = new HashMap<>();

    /**
     * Converts the first byte with byte2int; a null or empty array gives the conversion of 0.
     */
    public int parseValue(byte[] value) {
        return ByteUtils.byte2int(value != null && value.length > 0 ? value[0] : 0);
    }

    public List<CRPHistoryHeartRateInfo> parseHistory(byte[] value) {
        // The length must be one header byte plus whole five-byte records (one value byte and a
        // four-byte timestamp in seconds), so 11 bytes holds two records. Any other length,
        // including empty input, returns null.
        if (!ByteUtils.isEmpty(value) && (value.length % 5 == 1)) {
            List<CRPHistoryHeartRateInfo> heartRateInfoList = new ArrayList<>();
            for (int i = 1; i < value.length; i++) {
                // This i++, the i += 3 below and the loop's own i++ advance five bytes per record:
                // the value is at 1, the time at 2..5, and the next record starts at 6.
                int hr = ByteUtils.byte2int(value[i++]);
                byte[] time = new byte[4];
                System.arraycopy(value, i, time, 0, 4);
                // Seconds are scaled to milliseconds; the raw millis are kept beside the date
                // built from toGmt8Millis.
                long millis = ByteUtils.fourBytes2long(time) * 1000L;
                long gmt8Millis = TimeCommands.toGmt8Millis(millis);
                heartRateInfoList.add(
                        new CRPHistoryHeartRateInfo(new Date(gmt8Millis), millis, hr));
                i += 3;
            }
            return heartRateInfoList;
        }
        return null;
    }

    public int parseTimingInterval(byte[] value) {
        return ByteUtils.isEmpty(value) ? 0 : value[0];
    }

    public CRPHeartRateInfo parseTiming(byte[] value) {
        // At least a day byte and a segment-index byte are required.
        if (value.length < 2) {
            return null;
        }

        byte day = value[0];
        byte index = value[1];
        BleLog.d("index: " + index);
        List<Integer> heartRateValues = parseValues(value, 2);

        int key = combineKey(day, index);
        // A repeated segment replaces the earlier one stored under the same key.
        pendingValues.put(key, heartRateValues);
        // Segment 1 completes the day; any other index asks for index + 1 and returns null until
        // the rest arrives.
        if (1 == index) {
            return buildInfo(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }
        return null;
    }

    /**
     * 清空当天未有心率的数值
     */
    private List<Integer> clearUnreachedSlots(List<Integer> heartRateValues, int slotMinutes) {
        // Works out the slot of the current time. At 10:07 the minute of day is 607, and 607 / 5 =
        // 121, so slots from 121 onward are set to 0.
        int index = DayClock.currentMinuteOfDay() / slotMinutes;

        if (heartRateValues.size() > index) {
            // Copies the list first so the caller's list is not modified.
            heartRateValues = new ArrayList<>(heartRateValues);
            for (int i = index; i < heartRateValues.size(); i++) {
                heartRateValues.set(i, 0);
            }
        }
        return heartRateValues;
    }

    /**
     * Produces one value per byte from offset onward; empty input returns null.
     */
    private List<Integer> parseValues(byte[] value, int offset) {
        if (ByteUtils.isEmpty(value)) {
            return null;
        }

        List<Integer> heartRateValues = new ArrayList<>();
        for (int i = offset; i < value.length; i++) {
            int heartRate = ByteUtils.byte2int(value[i]);

            if ((heartRate < minHeartRate) || (heartRate > maxHeartRate)) {
                heartRate = 0;
            }

            heartRateValues.add(heartRate);
        }
        return heartRateValues;
    }

    private CRPHeartRateInfo buildInfo(byte day) {
        long measurementTime = DayClock.dayStartMillis(-day);

        int startIndex = combineKey(day, 0);
        int endIndex = combineKey(day, 1);

        BleLog.d("startIndex: " + startIndex + ", endIndex; " + endIndex);

        List<Integer> heartRateValueList = new ArrayList<>();
        // Takes keys day*10 and day*10+1 out of the map and returns null as soon as one is absent.
        for (int i = startIndex; i <= endIndex; i++) {
            List<Integer> list = pendingValues.remove(i);
            if (list == null) {
                return null;
            }

            heartRateValueList.addAll(list);
        }

        // Only today's list is trimmed; past days keep every slot.
        if (day == CRPHistoryDay.TODAY.getValue()) {
            heartRateValueList = clearUnreachedSlots(heartRateValueList, intervalMinutes);
        }

        return new CRPHeartRateInfo(measurementTime,
                heartRateValueList,
                intervalMinutes,
                CRPHistoryDay.getInstance(day));
    }

    private void sendRequest(byte day, byte index) {
        // The message is queued through the write proxy, and the device's reply comes back through
        // parseTiming.
        byte[] message = HeartRateCommands.queryHistoryTimingHeartRate(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
