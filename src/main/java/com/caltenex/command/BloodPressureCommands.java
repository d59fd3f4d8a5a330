/*
 * Builds the blood-pressure measuring frame: type 1, command 25, payload 1 when enable is true,
 * else 0.
 */
package com.caltenex.command;

public class BloodPressureCommands {
    private BloodPressureCommands() {}

    public static byte[] buildMeasureBloodPressure(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(1, 25, new byte[] {(byte) (enable ? 0x01 : 0x00)});
    }
}
