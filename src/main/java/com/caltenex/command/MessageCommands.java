/*
 * Builds the message-switch frame, which carries one status byte such as the 0x00 or 0x01
 * constants here, and the query for the supported message list.
 */
package com.caltenex.command;

/**
 * Message notifications: the message switch and the supported list.
 */
public class MessageCommands {

    private MessageCommands() {
    }

    public static final byte HEART_RATE_OFF = 0x00;
    public static final byte HEART_RATE_ON = 0x01;

    public static byte[] sendMessage(byte messageStatus) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x12, new byte[]{messageStatus});
    }

    public static byte[] querySupportMessageList() {
        return PacketBuilder.buildFrame(0x02, 0x1D);
    }
}
