/*
 * Builds the vibration frames, both on category 9, command 0.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPVibrationLevel;

public class VibrationCommands {
    /**
     * Public and mutable, and 0 until assigned; buildVibrationLevel sends it before the level
     * byte.
     */
    public static byte vibrationMode;

    public static byte vibrationDefault = 0x01;

    private VibrationCommands() {}

    public static byte[] buildVibrationLevel(CRPVibrationLevel vibrationLevel) {
        return PacketBuilder.buildFrameWithPayload(9, 0, new byte[]{vibrationMode, vibrationLevel.getValue()});
    }

    public static byte[] buildQueryVibration() {
        return PacketBuilder.buildFrameWithPayload(9, 0, new byte[]{vibrationDefault});
    }
}
