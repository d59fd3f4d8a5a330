/*
 * Decodes the daily goals and the training-day goals from fixed-layout byte arrays and returns
 * null for shorter input. Both use the same steps, calories, training time and distance fields;
 * the training-day layout shifts them by two leading bytes.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.util.ByteUtils;

/**
 * Reads the goals in the layout GoalCommands writes, every field low byte first.
 */
public class GoalsParser {
    /**
     * 4 + 2 + 2 + 4 bytes for steps, calories, training time and distance; the training-day length
     * of 14 adds the enable and day bytes.
     */
    private static final int DAILY_GOALS_LENGTH = 12;
    private static final int TRAINING_DAY_GOALS_LENGTH = 14;

    private GoalsParser() {
    }

    /**
     * Bytes 0-3 steps, 4-5 calories, 6-7 training time, 8-11 distance.
     */
    public static CRPDailyGoalsInfo parseDailyGoals(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < DAILY_GOALS_LENGTH) {
            return null;
        }

        // One buffer serves both four-byte fields; the second copy overwrites the steps bytes only
        // after steps has been read.
        byte[] intBytes = new byte[4];
        System.arraycopy(protocolData, 0, intBytes, 0, 4);
        int steps = ByteUtils.fourBytes2long(intBytes);

        // twoBytes2int takes the high byte first, as AlarmParser's date call shows, so byte 5 goes
        // before byte 4 in this low-byte-first field.
        int calories = ByteUtils.twoBytes2int(protocolData[5], protocolData[4]);
        int trainingTime = ByteUtils.twoBytes2int(protocolData[7], protocolData[6]);

        System.arraycopy(protocolData, 8, intBytes, 0, 4);
        int distance = ByteUtils.fourBytes2long(intBytes);

        return new CRPDailyGoalsInfo(steps, calories, trainingTime, distance);
    }

    /**
     * Byte 0 enable, 1 training days, then the daily layout from byte 2.
     */
    public static CRPTrainingDayGoalsInfo parseTrainingDayGoals(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < TRAINING_DAY_GOALS_LENGTH) {
            return null;
        }

        boolean enable = protocolData[0] == 1;
        byte trainingDays = protocolData[1];

        byte[] intBytes = new byte[4];
        System.arraycopy(protocolData, 2, intBytes, 0, 4);
        int steps = ByteUtils.fourBytes2long(intBytes);

        int calories = ByteUtils.twoBytes2int(protocolData[7], protocolData[6]);
        int trainingTime = ByteUtils.twoBytes2int(protocolData[9], protocolData[8]);

        System.arraycopy(protocolData, 10, intBytes, 0, 4);
        int distance = ByteUtils.fourBytes2long(intBytes);

        return new CRPTrainingDayGoalsInfo(enable, trainingDays, steps, calories, trainingTime, distance);
    }
}
