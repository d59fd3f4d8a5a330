/*
 * Builds query and test frames for self-test, wear state, diagnostic counters and sleep test data;
 * each method returns a new frame from PacketBuilder and keeps no state.
 */
package com.caltenex.command;

/**
 * Device self-test, wear-state and diagnostic-counter queries, and the algorithm log.
 */
public class DeviceCommands {

    private DeviceCommands() {
    }

    public static byte[] queryGomoreLog() {
        return PacketBuilder.buildFrame(0x07, -1);
    }

    public static byte[] queryRestartCount() {
        return PacketBuilder.buildFrame(0x03, 0x0D);
    }

    public static byte[] querySendCmdCount() {
        return PacketBuilder.buildFrame(0x03, 0x1B);
    }

    public static byte[] queryTestSleepData() {
        return PacketBuilder.buildFrame(0x07, 0xFF);
    }

    public static byte[] queryTestWearState() {
        return PacketBuilder.buildFrame(0x03, 0x07);
    }

    /**
     * Uses the same 0x06/0x0B codes as startTest. The two frames differ only in the payload byte:
     * TYPE_ONE here, TYPE_TWO there.
     */
    public static byte[] querySupportTestList() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x0B, new byte[]{TYPE_ONE});
    }

    public static final byte TYPE_ONE = 0x01;
    public static final byte TYPE_TWO = 0x02;

    /**
     * Sends TYPE_TWO as its single payload byte under the 0x06/0x08 codes.
     */
    public static byte[] queryTestNotWornData() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x08, new byte[]{TYPE_TWO});
    }

    public static byte[] startTest() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x0B, new byte[]{TYPE_TWO});
    }

    public static final byte TYPE_THREE = 0x03;
    public static final byte TYPE_FOUR = 0x04;

}
