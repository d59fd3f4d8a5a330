/*
 * Builds four type 6, command 2 frames that differ only in their one payload byte: TYPE_A starts
 * the air threshold, TYPE_B the wear threshold, TYPE_C calculates it and TYPE_D queries it.
 */
package com.caltenex.command;

public class ThresholdCommands {
    /**
     * These bytes alone tell the four requests apart on the shared command.
     */
    public static final byte TYPE_A = 0x05;
    public static final byte TYPE_B = 0x06;
    public static final byte TYPE_C = 0x07;
    public static final byte TYPE_D = 0x08;

    private ThresholdCommands() {}

    public static byte[] buildCalculateThreshold() {
        return PacketBuilder.buildFrameWithPayload(6, 2, new byte[]{TYPE_C});
    }

    public static byte[] buildQueryThreshold() {
        return PacketBuilder.buildFrameWithPayload(6, 2, new byte[]{TYPE_D});
    }

    public static byte[] buildStartAirThreshold() {
        return PacketBuilder.buildFrameWithPayload(6, 2, new byte[]{TYPE_A});
    }

    public static byte[] buildStartWearThreshold() {
        return PacketBuilder.buildFrameWithPayload(6, 2, new byte[]{TYPE_B});
    }
}
