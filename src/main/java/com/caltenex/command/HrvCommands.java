/*
 * Builds HRV frames: settings go as type 1 and queries as type 2, with 0x07 for timed measuring,
 * 0x0A for measuring and its history, and 0x10 for timed history.
 */
package com.caltenex.command;

/**
 * HRV: measuring, timed measuring and history.
 */
public class HrvCommands {

    private HrvCommands() {
    }

    public static final byte LEVEL_LOW = 0x00;
    public static final byte LEVEL_HIGH = 0x03;

    public static byte[] queryTimingHrvState() {
        return PacketBuilder.buildFrame(0x02, 0x07);
    }

    public static byte[] setTimingHrv(int level) {
        // A negative level is sent as 0, others as their low byte, e.g. -2 gives 0 and 3 gives 3.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x07, new byte[]{(byte) (level < 0 ? 0 : level)});
    }

    public static byte[] queryHistoryTimingHrv(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x10, new byte[]{day, index});
    }

    public static byte[] setMeasureHrv(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0A, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryHistoryHrv() {
        return PacketBuilder.buildFrame(0x02, 0x0A);
    }
}
