package com.caltenex.command;

/**
 * Manages notification preferences for different app categories.
 */
public class MessageCommands2 {

    private MessageCommands2() {
    }

    public static byte[] queryMessageSwitch() {
        return PacketBuilder.buildFrame(0x07, 0x0C);
    }

    public static byte[] setMessageSwitch(byte b, byte b2) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x0E, new byte[]{b, b2});
    }
}
