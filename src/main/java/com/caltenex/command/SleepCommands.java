/*
 * Builds sleep query frames and the end-of-sleep frame through PacketBuilder. Most use the first
 * code 0x07; queryHistorySleep and queryHistorySync use 0x02.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPHistoryDay;

/**
 * Sleep: history, list, details, info, chronotype, state and the end of sleep.
 */
public class SleepCommands {

    private SleepCommands() {
    }

    /**
     * Sends the day's value as the single payload byte; a null day throws NullPointerException.
     */
    public static byte[] queryHistorySleep(CRPHistoryDay day) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x0E, new byte[]{day.getValue()});
    }

    public static byte[] querySleepChronotype() {
        return PacketBuilder.buildFrame(0x07, 0x07);
    }

    public static byte[] queryHistoryDetail() {
        return PacketBuilder.buildFrame(0x07, 0x0A);
    }

    public static byte[] sendSleepEnd() {
        return PacketBuilder.buildFrame(0x07, 0x0B);
    }

    /**
     * option is cast to a byte, so only its low eight bits are sent; 257 goes out as 0x01.
     * querySleepDetails handles interval the same way.
     */
    public static byte[] querySleepInfo(int option) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x06, new byte[]{(byte) option});
    }

    public static byte[] queryHistorySleepList() {
        return PacketBuilder.buildFrame(0x07, 0x04);
    }

    public static byte[] queryHistorySync() {
        return PacketBuilder.buildFrame(0x02, 0x30);
    }

    public static byte[] querySleepDetails(int interval) {
        return PacketBuilder.buildFrameWithPayload(0x07, 0x05, new byte[]{(byte) interval});
    }
}
