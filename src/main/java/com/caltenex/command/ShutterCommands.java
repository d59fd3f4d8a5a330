/*
 * Builds the shutter switch (type 1, command 0x21, payload 1 or 0) and its state query (type 2,
 * command 0x26, no payload).
 */
package com.caltenex.command;

/**
 * Camera shutter switch and state.
 */
public class ShutterCommands {

    private ShutterCommands() {
    }

    public static byte[] enableShutter(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x21, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryShutterState() {
        return PacketBuilder.buildFrame(0x02, 0x26);
    }


}
