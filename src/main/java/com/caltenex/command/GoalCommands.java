/*
 * Packs daily and training-day goals into fixed-layout payloads and builds the matching set and
 * query frames through PacketBuilder. Each setter fills a new array field by field, moving an
 * offset forward by each field's width. A query shares its second code with its setter (0x02 for
 * daily goals, 0x03 for training-day goals), while the first code is 0x01 to set and 0x02 to
 * query.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.util.ByteUtils;

/**
 * Manages workout and goal settings (steps, calories, training time, distance).
 */
public class GoalCommands {

    private GoalCommands() {
    }

    public static byte[] queryTrainingDayGoals() {
        return PacketBuilder.buildFrame(0x02, 0x03);
    }

    /**
     * Layout of the 12-byte payload: steps at 0 to 3, calories at 4 and 5, training time at 6 and
     * 7, distance at 8 to 11. A null info throws NullPointerException.
     */
    public static byte[] setDailyGoals(CRPDailyGoalsInfo dailyGoalsInfo) {
        byte[] values = new byte[12];
        int destPos = 0;

        byte[] dailySteps = ByteUtils.long2fourBytes(dailyGoalsInfo.getSteps());
        System.arraycopy(dailySteps, 0, values, destPos, dailySteps.length);
        destPos += dailySteps.length;

        byte[] dailyCalory = ByteUtils.int2twoBytes(dailyGoalsInfo.getCalories());
        System.arraycopy(dailyCalory, 0, values, destPos, dailyCalory.length);
        destPos += dailyCalory.length;

        byte[] exerciseTime = ByteUtils.int2twoBytes(dailyGoalsInfo.getTrainingTime());
        System.arraycopy(exerciseTime, 0, values, destPos, exerciseTime.length);
        destPos += dailyCalory.length;

        byte[] distance = ByteUtils.long2fourBytes(dailyGoalsInfo.getDistance());
        System.arraycopy(distance, 0, values, destPos, distance.length);

        return PacketBuilder.buildFrameWithPayload(0x01, 0x02, values);
    }

    public static byte[] queryDailyGoals() {
        return PacketBuilder.buildFrame(0x02, 0x02);
    }

    /**
     * Layout of the 14-byte payload: the enable flag (1 or 0) at 0 and training days at 1. The
     * setDailyGoals fields follow, shifted by two: steps at 2 to 5, calories at 6 and 7, training
     * time at 8 and 9, distance at 10 to 13.
     */
    public static byte[] setTrainingDayGoals(CRPTrainingDayGoalsInfo trainingDayGoalsInfo) {
        byte[] values = new byte[14];
        int destPos = 0;

        values[destPos] = (byte) (trainingDayGoalsInfo.isEnable() ? 0x01 : 0x00);
        destPos += 1;

        values[destPos] = trainingDayGoalsInfo.getTrainingDays();
        destPos += 1;

        byte[] dailySteps = ByteUtils.long2fourBytes(trainingDayGoalsInfo.getSteps());
        System.arraycopy(dailySteps, 0, values, destPos, dailySteps.length);
        destPos += dailySteps.length;

        byte[] dailyCalory = ByteUtils.int2twoBytes(trainingDayGoalsInfo.getCalories());
        System.arraycopy(dailyCalory, 0, values, destPos, dailyCalory.length);
        destPos += dailyCalory.length;

        byte[] exerciseTime = ByteUtils.int2twoBytes(trainingDayGoalsInfo.getTrainingTime());
        System.arraycopy(exerciseTime, 0, values, destPos, exerciseTime.length);
        destPos += dailyCalory.length;

        byte[] distance = ByteUtils.long2fourBytes(trainingDayGoalsInfo.getDistance());
        System.arraycopy(distance, 0, values, destPos, distance.length);

        return PacketBuilder.buildFrameWithPayload(0x01, 0x03, values);
    }

    /**
     * The two-byte payload is the caller's status byte followed by a constant 0x01.
     */
    public static byte[] sendGoalsComplete(byte status) {
        return PacketBuilder.buildFrameWithPayload(0x03, 0x09, new byte[]{status, 0x01});
    }
}
