/*
 * Builds the SOS switch frame (type 1, command 0x16, one byte) and its state query (type 2,
 * command 0x20), whose commands differ.
 */
package com.caltenex.command;

/**
 * SOS switch and state.
 */
public class SosCommands {

    private SosCommands() {
    }

    public static byte[] enableSos(boolean enable) {
        // SOS_ON and SOS_OFF are static constants, so declaring them below this method changes
        // nothing.
        return PacketBuilder.buildFrameWithPayload(0x01, 0x16, new byte[]{enable ? SOS_ON : SOS_OFF});
    }

    public static byte[] querySosState() {
        return PacketBuilder.buildFrame(0x02, 0x20);
    }

    // SOS switch states
    public static final byte SOS_ON  = 0x01;
    public static final byte SOS_OFF = 0x00;
}
