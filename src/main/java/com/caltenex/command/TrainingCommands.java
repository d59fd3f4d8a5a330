/*
 * Builds workout frames. History, details and heart-rate queries share type 2, command 20 and
 * differ in their first payload byte (0, 2, 4); the reply markers 1, 3 and 5 are public so reply
 * handling can match them. Setting the state uses type 1, command 12, goal completion type 3,
 * command 12, and daily training type 7.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPTrainingGoalsInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;
import com.caltenex.ble.util.ByteUtils;

public class TrainingCommands {

    private static final byte HISTORY_REQUEST = 0;
    public static final byte HISTORY_REPLY = 0x01;
    private static final byte DETAILS_REQUEST = 0x02;
    public static final byte DETAILS_REPLY = 0x03;
    private static final byte HEART_RATE_REQUEST = 0x04;
    public static final byte HEART_RATE_REPLY = 0x05;

    private TrainingCommands() {}

    public static byte[] buildQuerySupportTraining() {
        return PacketBuilder.buildFrame(2, 12);
    }

    public static byte[] buildQueryTrainingState() {
        return PacketBuilder.buildFrame(2, 23);
    }

    public static byte[] buildQueryHistoryTraining() {
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[]{HISTORY_REQUEST});
    }

    public static byte[] buildSetTrainingState(byte trainingState, CRPTrainingGoalsInfo trainingGoalsInfo) {
        // Six bytes: the state, the goal type, then four goal bytes from ByteUtils.long2fourBytes.
        byte[] data = new byte[6];
        data[0] = trainingState;

        // With no goals info the type is NOT_GOALS and bytes 2 to 5 stay 0, as a new array is
        // zero-filled.
        if (trainingGoalsInfo == null) {
            data[1] = CRPGoalsType.NOT_GOALS.getValue();
        } else {
            data[1] = trainingGoalsInfo.getType().getValue();

            byte[] goalsByte = ByteUtils.long2fourBytes(trainingGoalsInfo.getGoals());
            System.arraycopy(goalsByte, 0, data, 2, goalsByte.length);
        }

        return PacketBuilder.buildFrameWithPayload(1, 12, data);
    }


    public static byte[] buildQueryTraining(int dayLimit) {
        // dayLimit is sent as its low byte after the DETAILS_REQUEST marker.
        return PacketBuilder.buildFrameWithPayload(2, 20, new byte[] {DETAILS_REQUEST, (byte) dayLimit});
    }

    public static byte[] buildQueryTrainingHeartRate(int sessionKey, int offset) {
        // The offset takes two bytes through ByteUtils.int2twoBytes and the session key only its
        // low byte, giving a four-byte payload after HEART_RATE_REQUEST.
        byte[] offsetBytes = ByteUtils.int2twoBytes(offset);
        byte[] data = new byte[]{HEART_RATE_REQUEST, (byte) sessionKey, offsetBytes[0], offsetBytes[1]};
        return PacketBuilder.buildFrameWithPayload(2, 20, data);
    }

    public static byte[] buildTrainingGoalsComplete(byte status) {
        // Payload is the status byte followed by a fixed 1.
        return PacketBuilder.buildFrameWithPayload(3, 12, new byte[] {status, 1});
    }

    public static byte[] buildQueryHistoryDailyTraining() {
        return PacketBuilder.buildFrame(7, 8);
    }

    public static byte[] buildQueryDailyTraining(int dayLimit) {
        return PacketBuilder.buildFrameWithPayload(7, 9, new byte[] {(byte) dayLimit });
    }
}
