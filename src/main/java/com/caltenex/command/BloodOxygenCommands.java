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

    public static byte[] buildFeatureSwitch(boolean isOnStatus) {
        return PacketBuilder.buildFrameWithPayload(1, 11, new byte[]{isOnStatus ? FLAG_ON : FLAG_OFF});
    }

    public static byte[] buildFeatureValue(int value) {
        byte status;
        if (value > 0) {
            status = (byte) value;
        } else {
            status = FLAG_OFF;
        }
        return PacketBuilder.buildFrameWithPayload(1, 8, new byte[]{status});
    }

    public static byte[] buildFeaturePair(byte on, byte value) {
        return PacketBuilder.buildFrameWithPayload(2, 17, new byte[]{on, value});
    }

    public static byte[] buildQueryHistoryBloodOxygen() {
        return PacketBuilder.buildFrame(2, 11);
    }
}
