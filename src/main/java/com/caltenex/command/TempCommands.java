/*
 * Builds temperature frames: on/off settings for timed (type 1, 0x0D) and single (type 1, 0x20)
 * measuring, and type 2 queries for the timed state and for history by day and index.
 */
package com.caltenex.command;

/**
 * Temperature: measuring, timed measuring and history.
 */
public class TempCommands {

    private TempCommands() {
    }

    public static final byte LEVEL_OFF = 0x00;

    public static byte[] setTimingTemp(boolean enable) {
        // Sends 1 when enable is true, else 0.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0D, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] setMeasureTemp(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x20, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryTimingTempState() {
        return PacketBuilder.buildFrame(0x02, 0x15);
    }

    public static byte[] queryHistoryTemp(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x16, new byte[]{day, index});
    }

    public static final byte LEVEL_MAX = 0x03;
}
