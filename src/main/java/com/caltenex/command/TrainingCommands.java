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

    public static byte[] buildQueryGoalsA() {
        return PacketBuilder.buildFrame(2, 12);
    }

    public static byte[] buildQueryGoalsB() {
        return PacketBuilder.buildFrame(2, 23);
    }

    public static byte[] buildQueryGoalsC() {
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[]{GOAL_KIND_A});
    }

    public static byte[] buildSetGoals(byte goalsKind, CRPTrainingGoalsInfo trainingGoalsInfo) {
        byte[] data = new byte[6];
        data[0] = goalsKind;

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


    public static byte[] buildGoalsB(int goals) {
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[] {GOAL_KIND_C, (byte) goals});
    }

    public static byte[] buildGoalsC(int goalsIndex, int goals) {
        byte[] goalsBytes = ByteUtils.int2twoBytes(goals);
        byte[] data = new byte[]{GOAL_KIND_E, (byte) goalsIndex, goalsBytes[0], goalsBytes[1]};
        return PacketBuilder.buildFrameWithPayload(2, 20, data);
    }

    public static byte[] buildGoalsD(byte goalsKIndByte) {
        return PacketBuilder.buildFrameWithPayload(3, 12, new byte[] {goalsKIndByte, 1});
    }

    public static byte[] buildGoalsE() {
        return PacketBuilder.buildFrame(7, 8);
    }

    public static byte[] buildGoalsF(int value) {
        return PacketBuilder.buildFrameWithPayload(7, 9, new byte[] {(byte) value });
    }
}
