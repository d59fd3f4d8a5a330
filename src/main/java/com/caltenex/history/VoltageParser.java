/*
 * Rebuilds one day of voltage history from eight chunks, indexes 0-7. Each chunk is stored in
 * static maps under the key day*10+index, and the next index is requested. When chunk 7 arrives,
 * all chunks of that day are joined in index order and returned with the day.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPVoltageInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.VoltageCommands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoltageParser {
    private VoltageParser() {
    }

    public static CRPVoltageInfo parse(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < 146) {
            return null;
        }

        List<Integer> batteryVoltages = new ArrayList<>();
        List<Integer> chargeVoltages = new ArrayList<>();

        // From offset 2, each 4-byte group holds a battery value and then a charge value, each
        // decoded with its later byte passed first. 146 bytes give 36 pairs. The length after the
        // two header bytes must be a multiple of four, or the index runs past the end.
        for (int i = 2; i < protocolData.length; i += 4) {
            int batteryVoltage = ByteUtils.twoBytes2int(protocolData[i + 1], protocolData[i]);
            batteryVoltages.add(batteryVoltage);

            int chargeVoltage = ByteUtils.twoBytes2int(protocolData[i + 3], protocolData[i + 2]);
            chargeVoltages.add(chargeVoltage);
        }

        byte day = protocolData[0];
        byte index = protocolData[1];
        int position = day * 10 + index;

        pendingChargeVoltages.put(position, chargeVoltages);
        pendingBatteryVoltages.put(position, batteryVoltages);

        // Chunk 7 closes the day. Earlier chunks stay in the maps, so a later request for the same
        // day overwrites them key by key.
        if (index == 7) {
            List<Integer> allBatteryVoltages = collectBatteryVoltages(day);
            List<Integer> allChargeVoltages = collectChargeVoltages(day);

            CRPHistoryDay historyDay = CRPHistoryDay.getInstance(day);
            return new CRPVoltageInfo(historyDay, allChargeVoltages, allBatteryVoltages);
        }

        sendRequest(day, (byte) (index + 1));
        return null;
    }

    private static void sendRequest(byte day, byte index) {
        byte[] data = VoltageCommands.buildQueryHistoryVoltage(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(data);
    }

    private static Map<Integer, List<Integer>> pendingBatteryVoltages = new HashMap<>();
    private static Map<Integer, List<Integer>> pendingChargeVoltages = new HashMap<>();

    private static List<Integer> collectChargeVoltages(byte day) {
        int position = day * 10;
        int endIndex = position + 7;

        List<Integer> chargeVoltages = new ArrayList<>();
        // A missing chunk is skipped rather than failing the whole day, so the lists can hold
        // fewer than eight chunks' worth of values.
        for (int i = position; i <= endIndex; i++) {
            List<Integer> values = pendingChargeVoltages.get(i);
            if (values != null) {
                chargeVoltages.addAll(values);
            }
        }
        return chargeVoltages;
    }

    private static List<Integer> collectBatteryVoltages(byte day) {
        int position = day * 10;
        int endIndex = position + 7;

        List<Integer> batteryVoltages = new ArrayList<>();
        for (int i = position; i <= endIndex; i++) {
            List<Integer> values = pendingBatteryVoltages.get(i);
            if (values != null) {
                batteryVoltages.addAll(values);
            }
        }
        return batteryVoltages;
    }
}
