package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPTrainingGoalsInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;
import com.caltenex.ble.util.ByteUtils;

public class TrainingCommands {

    private static final byte GOAL_KIND_A = 0;
    public static final byte GOAL_KIND_B = 0x01;
    private static final byte GOAL_KIND_C = 0x02;
    public static final byte GOAL_KIND_D = 0x03;
    private static final byte GOAL_KIND_E = 0x04;
    public static final byte GOAL_KIND_F = 0x05;

    private TrainingCommands() {}

    public static byte[] buildQuerySupportTraining() {
        return PacketBuilder.buildFrame(2, 12);
    }

    public static byte[] buildQueryTrainingState() {
        return PacketBuilder.buildFrame(2, 23);
    }

    public static byte[] buildQueryHistoryTraining() {
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[]{GOAL_KIND_A});
    }

    public static byte[] buildSetTrainingState(byte trainingState, CRPTrainingGoalsInfo trainingGoalsInfo) {
        byte[] data = new byte[6];
        data[0] = trainingState;

        if (trainingGoalsInfo == null) {
            byte crpGoalsTypeByte = CRPGoalsType.NOT_GOALS.getValue();
            data[1] = crpGoalsTypeByte;
        } else {
            byte crpGoalsTypeByte = trainingGoalsInfo.getType().getValue();
            data[1] = crpGoalsTypeByte;

            byte[] goalsByte = ByteUtils.long2fourBytes(trainingGoalsInfo.getGoals());
            System.arraycopy(goalsByte, 0, data, 2, goalsByte.length);
        }

        return PacketBuilder.buildFrameWithPayload(1, 12, data);
    }


    public static byte[] buildQueryTraining(int dayLimit) {
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[] {GOAL_KIND_C, (byte) dayLimit});
    }

    public static byte[] buildQueryTrainingHeartRate(int sessionKey, int offset) {
        byte[] offsetBytes = ByteUtils.int2twoBytes(offset);
        byte[] data = new byte[]{GOAL_KIND_E, (byte) sessionKey, offsetBytes[0], offsetBytes[1]};
        return PacketBuilder.buildFrameWithPayload(2, 20, data);
    }

    public static byte[] buildTrainingGoalsComplete(byte status) {
        return PacketBuilder.buildFrameWithPayload(3, 12, new byte[] {status, 1});
    }

    public static byte[] buildQueryHistoryDailyTraining() {
        return PacketBuilder.buildFrame(7, 8);
    }

    public static byte[] buildQueryDailyTraining(int dayLimit) {
        return PacketBuilder.buildFrameWithPayload(7, 9, new byte[] {(byte) dayLimit });
    }
}
