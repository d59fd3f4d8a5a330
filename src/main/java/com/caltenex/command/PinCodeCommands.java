/*
 * Builds each PIN frame on type 1, command 0x29, told apart only by the first payload byte: 1 sets
 * a PIN, STATE_UNKNOWN deletes it, STATE_OFF queries it and STATE_ALT clears the device data. The
 * other three send that byte alone.
 */
package com.caltenex.command;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * PIN code: set, query and delete; and clearing the device's data.
 */
public class PinCodeCommands {

    private PinCodeCommands() {
    }

    // Operation byte of each command (byte values sent to BLE device)
    public static final byte STATE_UNKNOWN = (byte) 0xFF;   // -1
    public static final byte STATE_OFF     = 0x00;          //  0
    public static final byte STATE_ON      = 0x01;          //  1
    public static final byte STATE_ALT     = 0x02;          //  2


    public static byte[] sendPinCode(String pinCode) {
        // A null or empty PIN returns null instead of a frame, so callers must check before
        // sending.
        if (TextUtils.isEmpty(pinCode)) {
            return null;
        }
        byte[] pinCodeBytes = pinCode.getBytes(StandardCharsets.UTF_8);
        // Payload is the set marker 1, the UTF-8 byte length, then the bytes: "1234" gives {1, 4,
        // '1', '2', '3', '4'}.
        byte[] values = new byte[2 + pinCodeBytes.length];
        values[0] = 0x01;
        // The length takes a single byte.
        values[1] = (byte) pinCodeBytes.length;
        System.arraycopy(pinCodeBytes, 0, values, 2, pinCodeBytes.length);
        return PacketBuilder.buildFrameWithPayload(0x01, 0x29, values);
    }

    public static byte[] deletePinCode() {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x29, new byte[]{STATE_UNKNOWN});
    }

    public static byte[] queryPinCode() {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x29, new byte[]{STATE_OFF});
    }

    public static byte[] clearDeviceData() {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x29, new byte[]{STATE_ALT});
    }
}
