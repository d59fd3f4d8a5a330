package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPVibrationLevel;

public class VibrationCommands {
    public static byte vibrationMode;

    public static byte vibrationDefault = 0x01;

    private VibrationCommands() {}

    public static byte[] buildVibrationLevel(CRPVibrationLevel vibrationLevel) {
        byte value = vibrationLevel.getValue();
        byte[] data = new byte[]{vibrationMode, value};
        return PacketBuilder.buildFrameWithPayload(9, 0, data);
    }

    public static byte[] buildQueryVibration() {
        return PacketBuilder.buildFrameWithPayload(9, 0, new byte[]{vibrationDefault});
    }
}
