package com.caltenex.command;

/**
 * Physical strength: the current value and a whole day's.
 */
public class PhysicalStrengthCommands {

    private PhysicalStrengthCommands() {
    }

    public static byte[] queryCurrentPhysicalStrength() {
        return PacketBuilder.buildFrame(0x07, 0x0C);
    }

    public static byte[] queryFullDayPhysicalStrength(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x0E, new byte[]{day, index});
    }
}
