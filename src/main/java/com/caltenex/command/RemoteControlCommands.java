/*
 * Builds remote-control frames through PacketBuilder: on/off switches, the control type, the
 * screen resolution and the matching queries.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPRemoteControlType;
import com.caltenex.ble.util.ByteUtils;

/**
 * Remote control switch commands.
 */
public class RemoteControlCommands {

    private RemoteControlCommands() {
    }

    /**
     * Uses the same one-byte flag payload as setRemoteSwitch, but with second code 0x23 instead of
     * 0x0F.
     */
    public static byte[] setRemoteMode(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x23, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryRemoteConfig() {
        return PacketBuilder.buildFrame(0x02, 0x28);
    }

    /**
     * The payload is 5 bytes: a fixed 0 at index 0, the two bytes int2twoBytes makes of width at 1
     * and 2, and the same for height at 3 and 4.
     */
    public static byte[] setScreenResolution(int width, int height) {
        byte[] values = new byte[5];
        int destPos = 0;

        values[destPos] = 0;
        destPos += 1;

        byte[] bytes = ByteUtils.int2twoBytes(width);
        System.arraycopy(bytes, 0, values, destPos, bytes.length);
        destPos += bytes.length;

        bytes = ByteUtils.int2twoBytes(height);
        System.arraycopy(bytes, 0, values, destPos, bytes.length);

        return PacketBuilder.buildFrameWithPayload(0x01, 0x11, values);
    }

    public static byte[] setRemoteSwitch(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0F, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    /**
     * Sends the type's value as the single payload byte; a null type throws NullPointerException.
     */
    public static byte[] setRemoteControlType(CRPRemoteControlType type) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x10, new byte[]{type.getValue()});
    }

    public static byte[] queryRemoteControlType() {
        return PacketBuilder.buildFrame(0x02, 0x1A);
    }
}
