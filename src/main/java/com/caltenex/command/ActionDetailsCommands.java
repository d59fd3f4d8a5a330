package com.caltenex.command;

public class ActionDetailsCommands {

    public static final byte FLAG_A = 0;
    public static final byte FLAG_B = 0x07;

    private ActionDetailsCommands() {}

    public static byte[] buildQueryActionDetails(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(2, 19, new byte[]{day, index});
    }
}
