/*
 * Builds byte frames for device activation and the find-device switch, each through PacketBuilder
 * with a two-code header and an optional payload; the caller sends the returned array.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPActivationState;
import com.caltenex.ble.util.ByteUtils;

/**
 * Device activation, and the find-device switch.
 */
public class ActivationCommands {

    private ActivationCommands() {
    }

    public static byte[] resetActivation() {
        return PacketBuilder.buildFrame(0x05, 0x08);
    }

    public static byte[] setFindDevice(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x09, 0x02, new byte[]{(byte) (enable ? 0x01 : 0x00)});
    }

    public static byte[] queryActivationState() {
        return PacketBuilder.buildFrame(0x05, 0x07);
    }

    /**
     * The payload is 9 bytes: the state's value at index 0, then the eight bytes long2eightBytes
     * makes of time at 1 to 8. A null state throws NullPointerException.
     */
    public static byte[] setActivation(CRPActivationState state, long time) {
        byte[] values = new byte[9];
        int destpos = 0;

        values[destpos] = state.getValue();
        destpos += 1;

        byte[] timeBytes = ByteUtils.long2eightBytes(time);
        System.arraycopy(timeBytes, 0, values, destpos, timeBytes.length);

        return PacketBuilder.buildFrameWithPayload(0x05, 0x06, values);
    }


}
