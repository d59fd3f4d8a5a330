/*
 * Builds blood-oxygen frames: type 1 settings carry one flag or interval byte, type 2 queries
 * carry nothing or a day and index.
 */
package com.caltenex.command;

public class BloodOxygenCommands {
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 0x01;

    private BloodOxygenCommands() {}

    public static byte[] buildQuerySupportBloodOxygenType() {
        return PacketBuilder.buildFrame(2, 37);
    }

    public static byte[] buildQueryTimingBloodOxygenState() {
        return PacketBuilder.buildFrame(2, 8);
    }

    /**
     * enable picks FLAG_ON (1) or FLAG_OFF (0) as the single payload byte.
     */
    public static byte[] buildMeasureBloodOxygen(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(1, 11, new byte[]{enable ? FLAG_ON : FLAG_OFF});
    }

    /**
     * An interval of 30 is sent as byte 30; 0 or -5 is sent as FLAG_OFF, which switches timing
     * off.
     */
    public static byte[] buildSetTimingBloodOxygen(int interval) {
        byte status;
        if (interval > 0) {
            status = (byte) interval;
        } else {
            status = FLAG_OFF;
        }
        return PacketBuilder.buildFrameWithPayload(1, 8, new byte[]{status});
    }

    public static byte[] buildQueryHistoryTimingBloodOxygen(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(2, 17, new byte[]{day, index});
    }

    public static byte[] buildQueryHistoryBloodOxygen() {
        return PacketBuilder.buildFrame(2, 11);
    }
}
