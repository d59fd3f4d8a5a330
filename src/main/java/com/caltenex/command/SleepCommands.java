package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPHistoryDay;

/**
 * Sleep: history, list, details, info, chronotype, state and the end of sleep.
 */
public class SleepCommands {

    private SleepCommands() {
    }

    public static byte[] queryHistory(CRPHistoryDay value) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x0E, new byte[]{value.getValue()});
    }

    public static byte[] queryHistoryTotal() {
        return PacketBuilder.buildFrame(0x07, 0x07);
    }

    public static byte[] queryHistoryDetail() {
        return PacketBuilder.buildFrame(0x07, 0x0A);
    }

    public static byte[] queryHistoryCount() {
        return PacketBuilder.buildFrame(0x07, 0x0B);
    }

    public static byte[] setHistoryOption(int option) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x06, new byte[]{(byte) option});
    }

    public static byte[] queryHistoryStatus() {
        return PacketBuilder.buildFrame(0x07, 0x04);
    }

    public static byte[] queryHistorySync() {
        return PacketBuilder.buildFrame(0x02, 0x30);
    }

    public static byte[] setHistoryInterval(int interval) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x05, new byte[]{(byte) interval});
    }
}
