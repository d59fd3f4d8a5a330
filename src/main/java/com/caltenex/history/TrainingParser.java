/*
 * Decodes training payloads: timestamp lists, history records, supported types, state, daily
 * summaries and detailed sessions. A detailed session is fetched in two stages. cacheTrainingInfo
 * stores the summary under the session byte and requests heart-rate data from offset 0. Each
 * parseHeartRateChunk then appends samples and requests the next offset until the 65535 marker
 * arrives, when the list is attached and the summary returned. Both maps are static and keyed by
 * the unsigned session byte, so a session's chunks must follow its summary.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPDailyTrainingInfo;
import com.caltenex.ble.conn.bean.CRPHistoryTrainingInfo;
import com.caltenex.ble.conn.bean.CRPTrainingInfo;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPTrainingState;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.TrainingCommands;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingParser {
    private TrainingParser() {
    }

    private static final Map<Integer, CRPTrainingInfo> pendingInfos = new HashMap<>();
    private static final Map<Integer, List<Integer>> pendingHeartRates = new HashMap<>();

    private static void sendRequest(int sessionKey, int offset) {
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(
                TrainingCommands.buildQueryTrainingHeartRate(sessionKey, offset));
    }

    public static List<Long> parseTimestamps(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData)) {
            return null;
        }

        List<Long> timestamps = new ArrayList<>();
        // Each 4-byte group is a time in seconds, scaled to milliseconds and shifted by
        // toGmt8Millis. The length must be a multiple of four, or the last arraycopy throws.
        for (int i = 0; i < protocolData.length; i += INT_BYTES) {
            byte[] timestampBytes = new byte[INT_BYTES];
            System.arraycopy(protocolData, i, timestampBytes, 0, INT_BYTES);
            long timestamp = ByteUtils.fourBytes2long(timestampBytes) * 1000L;
            timestamp = TimeCommands.toGmt8Millis(timestamp);
            timestamps.add(timestamp);
        }
        return timestamps;
    }

    public static List<CRPHistoryTrainingInfo> parseHistory(byte[] protocolData) {
        // Valid data is one leading byte plus whole 5-byte records; 11 bytes, for example, hold
        // records at offsets 1 and 6. Any other length yields null.
        if (protocolData.length % RECORD_SIZE != 1) {
            return null;
        }

        List<CRPHistoryTrainingInfo> trainingInfos = new ArrayList<>();
        for (int i = 1; i < protocolData.length; i += RECORD_SIZE) {
            byte[] timestampBytes = new byte[INT_BYTES];
            System.arraycopy(protocolData, i, timestampBytes, 0, INT_BYTES);
            long rawTimestamp = ByteUtils.fourBytes2long(timestampBytes) * 1000L;
            long timestamp = rawTimestamp;
            // A zero timestamp stays 0 instead of being shifted, while rawTimestamp keeps the
            // unshifted value.
            if (0 < timestamp) {
                timestamp = TimeCommands.toGmt8Millis(timestamp);
            }
            // each record: 4-byte timestamp followed by 1-byte type
            int type = ByteUtils.byte2int(protocolData[i + INT_BYTES]);

            trainingInfos.add(new CRPHistoryTrainingInfo(timestamp, rawTimestamp, type));
        }

        return trainingInfos;
    }

    public static List<Integer> parseSupportList(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData)) {
            return null;
        }

        List<Integer> trainingTypes = new ArrayList<>();
        // Byte 0 is skipped; each later byte is one supported training type.
        for (int i = 1; i < protocolData.length; i++) {
            trainingTypes.add(ByteUtils.byte2int(protocolData[i]));
        }
        return trainingTypes;
    }

    private static final int NO_OFFSET = 65535;
    private static final int RECORD_SIZE = 5;
    private static final int INT_BYTES = 4;
    private static final int DAILY_MIN_LENGTH = 21;
    private static final int MIN_DETAIL_LENGTH = 30;

    public static void cacheTrainingInfo(byte[] protocolData) {
        // Layout: byte 1 is the session key, 2-5 the start and 6-9 the end in seconds, 10-11 valid
        // time, 12 status, 13 type, 14-17 steps, 18-21 distance, 22-23 calories, 24-25 goal type
        // and 26-29 goal value, so thirty bytes are required.
        if (protocolData.length < MIN_DETAIL_LENGTH) {
            return;
        }

        // One 4-byte buffer is reused for each field; every arraycopy overwrites all four bytes
        // before the buffer is decoded.
        byte[] dataBytes = new byte[INT_BYTES];
        System.arraycopy(protocolData, 2, dataBytes, 0, INT_BYTES);
        long rawStartTime = ByteUtils.fourBytes2long(dataBytes) * 1000L;
        long startTime = TimeCommands.toGmt8Millis(rawStartTime);

        System.arraycopy(protocolData, 6, dataBytes, 0, INT_BYTES);
        long endTime = ByteUtils.fourBytes2long(dataBytes) * 1000L;
        endTime = TimeCommands.toGmt8Millis(endTime);

        int validTime = ByteUtils.twoBytes2int(protocolData[11], protocolData[10]);

        int status = protocolData[12];

        int type = ByteUtils.byte2int(protocolData[13]);

        System.arraycopy(protocolData, 14, dataBytes, 0, INT_BYTES);
        int steps = ByteUtils.fourBytes2long(dataBytes);

        System.arraycopy(protocolData, 18, dataBytes, 0, INT_BYTES);
        int distance = ByteUtils.fourBytes2long(dataBytes);

        int calories = ByteUtils.twoBytes2int(protocolData[23], protocolData[22]);

        int goalType = ByteUtils.twoBytes2int(protocolData[25], protocolData[24]);

        System.arraycopy(protocolData, 26, dataBytes, 0, INT_BYTES);
        int goalValue = ByteUtils.fourBytes2long(dataBytes);

        CRPTrainingInfo trainingInfo = new CRPTrainingInfo();
        trainingInfo.setType(type);
        trainingInfo.setRawStartTime(rawStartTime);
        trainingInfo.setStartTime(startTime);
        trainingInfo.setEndTime(endTime);
        trainingInfo.setValidTime(validTime);
        trainingInfo.setSteps(steps);
        trainingInfo.setDistance(distance);
        trainingInfo.setCalories(calories);
        trainingInfo.setGoalType(goalType);
        trainingInfo.setGoalValue(goalValue);

        pendingInfos.put(ByteUtils.byte2int(protocolData[1]), trainingInfo);

        // A heart-rate list left from an earlier fetch of the same session is emptied, so the new
        // chunks do not append to old samples.
        List<Integer> lastHeartRates = pendingHeartRates.get(ByteUtils.byte2int(protocolData[1]));
        if (lastHeartRates != null) {
            lastHeartRates.clear();
        }
        sendRequest(protocolData[1], 0);
    }

    public static CRPTrainingInfo parseHeartRateChunk(byte[] protocolData) {
        if (protocolData.length < 4) {
            return null;
        }

        byte[] offsetBytes = new byte[2];
        System.arraycopy(protocolData, 2, offsetBytes, 0, 2);
        // Bytes 2-3 give the offset of the next chunk to request, with byte 3 passed first; 65535
        // (FF FF) marks the last chunk.
        int offset = ByteUtils.twoBytes2int(offsetBytes[1], offsetBytes[0]);
        BleLog.d("offset: " + offset);

        List<Integer> heartRates = pendingHeartRates.get(ByteUtils.byte2int(protocolData[1]));

        if (heartRates == null) {
            heartRates = new ArrayList<>();
        }
        // Each byte from index 4 onward is one heart-rate sample, read unsigned.
        for (int i = 4; i < protocolData.length; i++) {
            heartRates.add(ByteUtils.byte2int(protocolData[i]));
        }
        pendingHeartRates.put(ByteUtils.byte2int(protocolData[1]), heartRates);

        // On the last chunk the collected list is attached to the cached summary. If no summary
        // was cached for this session, null is returned, as it is while more chunks are pending.
        if (offset == NO_OFFSET) {
            CRPTrainingInfo trainingInfo = pendingInfos.get(ByteUtils.byte2int(protocolData[1]));
            if (trainingInfo != null) {
                trainingInfo.setHrList(heartRates);
            }
            return trainingInfo;
        }

        // Otherwise the offset the device supplied is requested next, and null tells the caller
        // that the session is not complete yet.
        sendRequest(protocolData[1], offset);
        return null;
    }

    public static CRPTrainingState parseTrainingState(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData)) {
            return null;
        }

        // Only byte 0 selects the state.
        return CRPTrainingState.getInstance(protocolData[0]);
    }

    public static CRPDailyTrainingInfo parseDaily(byte[] protocolData) {
        // Layout: byte 0 is skipped, bytes 1-4 are the id, 5-8 the start and 9-12 the end in
        // seconds, 13-16 distance and 17-20 calories, so 21 bytes are required.
        if (protocolData.length < DAILY_MIN_LENGTH) {
            return null;
        }

        byte[] intBytes = new byte[4];

        System.arraycopy(protocolData, 1, intBytes, 0, INT_BYTES);
        int id = ByteUtils.fourBytes2long(intBytes);

        System.arraycopy(protocolData, 5, intBytes, 0, INT_BYTES);
        long rawStartTime = ByteUtils.fourBytes2long(intBytes) * 1000L;
        long startTime = TimeCommands.toGmt8Millis(rawStartTime);

        System.arraycopy(protocolData, 9, intBytes, 0, INT_BYTES);
        long rawEndTime = ByteUtils.fourBytes2long(intBytes) * 1000L;
        long endTime = TimeCommands.toGmt8Millis(rawEndTime);

        System.arraycopy(protocolData, 13, intBytes, 0, INT_BYTES);
        int distance = ByteUtils.fourBytes2long(intBytes);

        System.arraycopy(protocolData, 17, intBytes, 0, INT_BYTES);
        int calories = ByteUtils.fourBytes2long(intBytes);

        CRPDailyTrainingInfo dailyTrainingInfo = new CRPDailyTrainingInfo();
        dailyTrainingInfo.setId(id);
        dailyTrainingInfo.setStartDate(startTime);
        dailyTrainingInfo.setEndDate(endTime);
        dailyTrainingInfo.setDistance(distance);
        dailyTrainingInfo.setCalories(calories);
        dailyTrainingInfo.setRawStartDate(rawStartTime);
        dailyTrainingInfo.setRawEndDate(rawEndTime);

        return dailyTrainingInfo;
    }
}
