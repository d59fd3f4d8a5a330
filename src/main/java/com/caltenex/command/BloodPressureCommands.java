package com.caltenex.command;

public class BloodPressureCommands {
    private BloodPressureCommands() {}

    public static byte[] buildToggle(boolean on) {
        return PacketBuilder.buildFrameWithPayload(1, 25, new byte[] {(byte) (on ? 0x01 : 0x00)});
    }
}
