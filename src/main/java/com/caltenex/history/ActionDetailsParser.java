/*
 * Reassembles one day's action values from chunked notifications. parse stores each chunk's values
 * under a per-day key and asks the watch for the next chunk until the last one arrives. buildInfo
 * then joins chunks 0 to the last, in order, into one CRPActionDetailsInfo. Chunks wait in
 * pendingValueMap between calls, so one instance must see every chunk of a day.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPActionDetailsInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.ActionDetailsCommands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a day's action values in chunks 0 to ActionDetailsCommands.LAST_CHUNK, each
 * {@code [day][chunk][value...]}, requesting the next chunk with
 * ActionDetailsCommands.buildQueryActionDetails.
 */
public class ActionDetailsParser {

    /**
     * Key spacing per day: day 2 chunk 3 becomes key 23, so days keep apart while chunk indexes
     * stay below 10.
     */
    private static final int keysPerDay = 10;

    private final Map<Integer, List<Integer>> pendingValueMap = new HashMap<>();

    public CRPActionDetailsInfo parse(byte[] value) {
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

        if (ActionDetailsCommands.LAST_CHUNK == index) {
            return buildInfo(day);
        } else {
            sendRequest(day, (byte) (index + 1));
        }
        return null;
    }

    private CRPActionDetailsInfo buildInfo(byte day) {
        List<Integer> values = new ArrayList<>();
        // Each chunk is removed as it is read; when one is missing the result is null, the chunks
        // already removed are gone, and later ones stay in the map.
        for (int i = combineKey(day, 0); i <= combineKey(day, ActionDetailsCommands.LAST_CHUNK); i++) {
            List<Integer> list = pendingValueMap.remove(i);
            if (list == null) {
                return null;
            }

            values.addAll(list);
        }
        return new CRPActionDetailsInfo(CRPHistoryDay.getInstance(day), values);
    }

    private void sendRequest(byte day, byte index) {
        byte[] message = ActionDetailsCommands.buildQueryActionDetails(day, index);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(message);
    }

    private int combineKey(byte day, int index) {
        return day * keysPerDay + index;
    }
}
