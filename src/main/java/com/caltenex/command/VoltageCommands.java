/*
 * Builds the voltage history query: type 2, command 27, payload the day then the index.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPHistoryDay;

public class VoltageCommands {
    private VoltageCommands() {}

    public static byte[] buildQueryHistoryVoltage(CRPHistoryDay day) {
        // The CRPHistoryDay form sends that day's byte with index 0.
        return buildQueryHistoryVoltage(day.getValue(), (byte) 0);
    }

    public static byte[] buildQueryHistoryVoltage(byte day, byte index) {
        return PacketBuilder.buildFrameWithPayload(2, 27,
                new byte[]{day, index});
    }
}
