/*
 * Builds the query for one chunk of a day's action details: frame type 2, command 19, payload the
 * day then the index.
 */
package com.caltenex.command;

public class ActionDetailsCommands {

    public static final byte FIRST_CHUNK = 0;
    public static final byte LAST_CHUNK = 0x07;

    private ActionDetailsCommands() {}

    public static byte[] buildQueryActionDetails(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(2, 19, new byte[]{day, index});
    }
}
