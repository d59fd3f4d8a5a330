/*
 * Decodes a full day of physical-strength values using only static members and a static pending
 * map. The synchronized parseTiming takes segments 0 to 3, stores each under a day/segment key and
 * queues a request for the next one. When the last segment arrives, buildInfo joins all four.
 * Values are two-byte integers divided by 10, and for today the five-minute slots after the
 * current time are set to null.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPPhysicalStrengthInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.PhysicalStrengthCommands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalStrengthParser {

    private static final int keysPerDay = 10;
    /**
     * Position of the day byte within the payload.
     */
    private static final byte dayOffset = 0x00;
    /**
     * Index of the final segment; buildInfo joins segments 0 through this one.
     */
    private static final byte lastIndex = 0x03;

    /**
     * Shared by every caller because it is static; the only access is through the synchronized
     * parseTiming, which also calls buildInfo.
     */
    private static final Map<Integer, List<Float>> pendingValues = new HashMap<>();

    private PhysicalStrengthParser() {
    }

    public static synchronized CRPPhysicalStrengthInfo parseTiming(byte[] value) {
        if (ByteUtils.isEmpty(value) || value.length < 2) {
            return null;
        }

        // An unrecognised day byte is rejected before anything is stored.
        if (CRPHistoryDay.getInstance(value[dayOffset]) == null) {
            return null;
        }

        byte index = value[1];
        int key = combineKey(value[dayOffset], index);

        List<Float> values = parseValues(value, 2);
        pendingValues.put(key, values);

        if (lastIndex == index) {
            return buildInfo(value[dayOffset]);
        } else {
            sendRequest(value[dayOffset], (byte) (index + 1));
        }

        return null;
    }

    private static CRPPhysicalStrengthInfo buildInfo(byte day) {
        int startIndex = combineKey(day, 0);
        int endIndex = combineKey(day, lastIndex);

        BleLog.d("startIndex: " + startIndex + ", endIndex; " + endIndex);
        List<Float> physicalStrengthValues = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            List<Float> list = pendingValues.remove(i);
            if (list == null) {
                return null;
            }

            physicalStrengthValues.addAll(list);
        }

        // Same trimming as the other timing parsers: at 10:07, slots from 607 / 5 = 121 onward
        // become null.
        if (day == CRPHistoryDay.TODAY.getValue()) {
            int index = DayClock.currentMinuteOfDay() / 5;

            if (physicalStrengthValues.size() > index) {
                for (int i = index; i < physicalStrengthValues.size(); i++) {
                    physicalStrengthValues.set(i, null);
                }
            }
        }

        return new CRPPhysicalStrengthInfo(CRPHistoryDay.getInstance(day), physicalStrengthValues);
    }

    private static List<Float> parseValues(byte[] value, int offset) {
        if (value == null || value.length < offset) {
            return null;
        }

        List<Float> physicalStrengthValues = new ArrayList<>();
        // The length - 1 bound drops an odd trailing byte: with 7 bytes and offset 2, pairs start
        // at 2 and 4, and byte 6 is ignored.
        for (int i = offset; i < value.length - 1; i += 2) {
            // Divides by 10, so a raw 253 becomes 25.3.
            float physicalStrength = ByteUtils.twoBytes2int(value[i + 1], value[i]) / 10f;
            physicalStrengthValues.add(physicalStrength);
        }

        return physicalStrengthValues;
    }

    private static void sendRequest(byte day, byte index) {
        byte[] message = PhysicalStrengthCommands.queryFullDayPhysicalStrength(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private static int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
