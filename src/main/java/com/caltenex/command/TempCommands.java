package com.caltenex.command;

/**
 * Temperature: measuring, timed measuring and history.
 */
public class TempCommands {

    private TempCommands() {
    }

    public static final byte LEVEL_OFF = 0x00;

    public static byte[] setReminderSwitch(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0D, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] setReminderEnabled(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x20, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryReminder() {
        return PacketBuilder.buildFrame(0x02, 0x15);
    }

    public static byte[] setReminderParams(byte param1, byte param2) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x16, new byte[]{param1, param2});
    }

    public static final byte LEVEL_MAX = 0x03;
}
