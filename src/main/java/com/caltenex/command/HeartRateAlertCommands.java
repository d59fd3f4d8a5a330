/*
 * Builds the heart-rate alert setting (type 1, command 5) and its query (type 2, command 5, no
 * payload).
 */
package com.caltenex.command;

/**
 * Heart-rate alert: setting and query.
 */
public class HeartRateAlertCommands {

    public static final byte MODE_OFF = 0x00;
    public static final byte MODE_PARTIAL = 0x01;
    public static final byte MODE_ALL = 0x02;

    private HeartRateAlertCommands() {
    }

    public static byte[] sendHeartRateAlert(boolean enable, byte heartRate) {
        // Payload is the on/off flag then the threshold, e.g. enable with 120 gives {1, 120}.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x05, new byte[]{(byte) (enable ? 0x01 : 0x00), heartRate});
    }

    public static byte[] queryHeartRateAlert() {
        return PacketBuilder.buildFrame(0x02, 0x05);
    }
}
