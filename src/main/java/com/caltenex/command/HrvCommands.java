package com.caltenex.command;

/**
 * HRV: measuring, timed measuring and history.
 */
public class HrvCommands {

    private HrvCommands() {
    }

    // Sleep detection level constants
    public static final byte LEVEL_LOW = 0x00;
    public static final byte LEVEL_HIGH = 0x03;

    public static byte[] querySleepLevel() {
        return PacketBuilder.buildFrame(0x02, 0x07);
    }

    public static byte[] setSleepLevel(int level) {
        byte b = (byte) (level < 0 ? 0 : level);
        return PacketBuilder.buildFrameWithPayload(0x01, 0x07, new byte[]{b});
    }

    public static byte[] setSleepWindow(byte startHour, byte endHour) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x10, new byte[]{startHour, endHour});
    }

    public static byte[] setSleepSwitch(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0A, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] querySleepSwitch() {
        return PacketBuilder.buildFrame(0x02, 0x0A);
    }
}
