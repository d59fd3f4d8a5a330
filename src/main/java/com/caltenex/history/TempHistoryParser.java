/*
 * Rebuilds one day of temperature history from four device chunks. parse stores each chunk's
 * readings in the per-instance map under the key day*10+index and requests the next index until
 * chunk 3 arrives. buildHistory then joins chunks 0-3 in order and removes them, so the same
 * instance must receive every chunk of a day.
 */
package com.caltenex.history;

import com.caltenex.a0.DayClock;
import com.caltenex.ble.conn.bean.CRPHistoryTempInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.TempCommands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempHistoryParser {
    private static final float MIN_TEMPERATURE = 28f;
    private static final float MAX_TEMPERATURE = 50f;
    private static final int TEMPERATURE_SCALE = 10;
    private static final int TODAY_SLOT_DIVISOR = 5;
    private static final int TEMPERATURE_DAY_INDEX_MIN = 0;
    private static final int TEMPERATURE_DAY_INDEX_MAX = 3;
    private static final int KEYS_PER_DAY = 10;

    private final Map<Integer, List<Float>> pendingValues = new HashMap<>();

    private void sendRequest(byte day, byte index) {
        byte[] requestData = TempCommands.queryHistoryTemp(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(requestData);
    }

    public CRPHistoryTempInfo parse(byte[] protocolData) {
        if (protocolData.length < 2) {
            return null;
        }

        byte day = protocolData[0];
        byte index = protocolData[1];
        BleLog.d("index: " + index);

        List<Float> values = parseValues(protocolData, 2);
        int key = combineKey(day, index);
        // A repeated chunk overwrites the earlier one for the same key; day 1 chunk 2, for
        // example, uses key 12.
        pendingValues.put(key, values);

        // The requests form a chain: each chunk other than index 3 triggers a query for the next
        // index, and only index 3 can return a result.
        if (TEMPERATURE_DAY_INDEX_MAX == index) {
            return buildHistory(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }
        return null;
    }

    private List<Float> parseValues(byte[] protocolData, int startIndex) {
        if (protocolData == null || protocolData.length < startIndex) {
            return null;
        }

        List<Float> values = new ArrayList<>();

        // Readings are two-byte pairs from offset 2, with the second byte of each pair passed as
        // high. The extra i++ moves the loop two bytes at a time, and a trailing odd byte is
        // ignored.
        for (int i = startIndex; i < protocolData.length - 1; i++) {
            float temperature = toTemperature(protocolData[i + 1], protocolData[i]);
            values.add(temperature);
            i++;
        }

        return values;
    }

    public float toTemperature(byte high, byte low) {
        // Example: bytes 6C 01 give 0x016C = 364, which is 36.4. Anything outside 28-50 becomes 0.
        float temp = ByteUtils.twoBytes2int(high, low) / (float) TEMPERATURE_SCALE;
        boolean isValid = MIN_TEMPERATURE <= temp && temp <= MAX_TEMPERATURE;
        return isValid ? temp : 0;
    }

    private CRPHistoryTempInfo buildHistory(byte day) {
        int startIndex = combineKey(day, TEMPERATURE_DAY_INDEX_MIN);
        int endIndex = combineKey(day, TEMPERATURE_DAY_INDEX_MAX);
        BleLog.d("startIndex: " + startIndex + ", endIndex; " + endIndex);

        List<Float> values = new ArrayList<>();
        // A missing chunk returns null; chunks before it have already been removed.
        for (int currentIndex = startIndex; currentIndex <= endIndex; currentIndex++) {
            List<Float> cachedValues = pendingValues.remove(currentIndex);
            if (cachedValues == null) {
                return null;
            }
            values.addAll(cachedValues);
        }
        if (day == CRPHistoryDay.TODAY.getValue()) {
            // For today, every slot from the current five-minute slot onward is set to null: at
            // 10:00, 600/5 = 120, so entries 120 and later become null.
            int currentSlot = DayClock.currentMinuteOfDay() / TODAY_SLOT_DIVISOR;
            if (currentSlot < values.size()) {
                for (int i = currentSlot; i < values.size(); i++) {
                    values.set(i, null);
                }
            }
        }
        return new CRPHistoryTempInfo(CRPHistoryDay.getInstance(day), values);
    }

    private int combineKey(byte day, int index) {
        return day * KEYS_PER_DAY + index;
    }
}
