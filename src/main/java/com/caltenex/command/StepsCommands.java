package com.caltenex.command;

/**
 * Steps history and step details of a day.
 */
public class StepsCommands {

    private StepsCommands() {
    }

    public static byte[] queryHistorySteps(byte day) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x0D, new byte[]{day});
    }

    public static byte[] queryHistoryStepsDetails(byte day) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x12, new byte[]{day});
    }
}
