/*
 * Builds stress frames: type 1 settings for single measuring (0x0E) and timed measuring (0x27),
 * and type 2 queries for timed state, history and timed history by day and index.
 */
package com.caltenex.command;

/**
 * Stress: measuring, timed measuring and history.
 */
public class StressCommands {

    private StressCommands() {
    }

    public static final byte MEASURE_OFF = 0x00;

    public static byte[] queryTimingStressState() {
        return PacketBuilder.buildFrame(0x02, 0x2D);
    }

    public static byte[] setMeasureStress(boolean enable) {
        // MEASURE_ON is a constant declared at the end of the class, which Java allows here.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0E, new byte[]{enable ? MEASURE_ON : MEASURE_OFF});
    }

    public static byte[] queryHistoryStress() {
        return PacketBuilder.buildFrame(0x02, 0x19);
    }

    public static byte[] setTimingStress(int mode) {
        // The mode is sent as its low byte, e.g. 2 goes as 2, with no range check.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x27, new byte[]{(byte) mode});
    }

    public static byte[] queryHistoryTimingStress(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x2F, new byte[]{day, index});
    }

    public static final byte MEASURE_ON = 0x01;
}
