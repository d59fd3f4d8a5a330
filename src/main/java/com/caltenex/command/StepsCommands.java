package com.caltenex.command;

/**
 * Steps history and step details of a day.
 */
public class StepsCommands {

    private StepsCommands() {
    }

    public static byte[] queryHistorySteps(byte b) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x0D, new byte[]{b});
    }

    public static byte[] queryHistoryStepsDetails(byte b) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x12, new byte[]{b});
    }
}
