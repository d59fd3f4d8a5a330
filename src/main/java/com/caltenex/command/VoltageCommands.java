package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPHistoryDay;

public class VoltageCommands {
    private VoltageCommands() {}

    public static byte[] buildQueryHistory(CRPHistoryDay day) {
        return buildHistoryRequest(day.getValue(), (byte) 0);
    }

    public static byte[] buildHistoryRequest(byte dayOffset, byte dataType) {
        return PacketBuilder.buildFrameWithPayload(2, 27,
                new byte[]{dayOffset, dataType});
    }
}
