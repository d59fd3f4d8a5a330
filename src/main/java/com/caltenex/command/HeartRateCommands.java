/*
 * Builds heart-rate frames for single measuring, timed measuring and history queries, each a new
 * array from PacketBuilder.
 */
package com.caltenex.command;

/**
 * Heart rate: measuring, timed measuring and history.
 */
public class HeartRateCommands {

    private HeartRateCommands() {
    }

    public static byte[] queryTimingHeartRateState() {
        return PacketBuilder.buildFrame(0x02, 0x06);
    }

    /**
     * Negative levels become 0. Other values keep only their low eight bits in the cast, so 300 is
     * sent as 0x2C.
     */
    public static byte[] setTimingHeartRate(int level) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x06, new byte[]{(byte) (level <= 0 ? 0 : level)});
    }

    public static byte[] setMeasureHeartRate(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x09, new byte[]{enable ? MEASURE_ON : MEASURE_OFF});
    }

    public static byte[] queryHistoryHeartRate() {
        return PacketBuilder.buildFrame(0x02, 0x09);
    }

    public static final byte MEASURE_OFF = 0x00;

    /**
     * day and index go out unchanged as the two payload bytes.
     */
    public static byte[] queryHistoryTimingHeartRate(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x0F, new byte[]{day, index});
    }

    public static final byte MEASURE_ON = 0x01;
}
