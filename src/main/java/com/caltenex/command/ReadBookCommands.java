/*
 * Builds the frames that set and query the reading mode; the setter sends the mode's value as its
 * single payload byte.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPReadBookMode;

/**
 * Manages reading mode configuration.
 */
public class ReadBookCommands {

    private ReadBookCommands() {
    }

    public static byte[] setReadBookMode(CRPReadBookMode mode) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x17, new byte[]{mode.getValue()});
    }

    public static byte[] queryReadBookMode() {
        return PacketBuilder.buildFrame(0x02, 0x22);
    }
}
