package com.caltenex.command;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * GoMore algorithm: support, saved key, EUID, version, and sending the key.
 */
public class GomoreCommands {

    private GomoreCommands() {
    }

    public static byte[] queryTextStatus() {
        return PacketBuilder.buildFrame(0x07, 0x02);
    }

    public static byte[] queryTextCapacity() {
        return PacketBuilder.buildFrame(0x07, 0x0D);
    }

    public static byte[] queryTextEnable() {
        return PacketBuilder.buildFrame(0x07, 0x01);
    }

    public static byte[] queryTextInfo() {
        return PacketBuilder.buildFrame(0x07, 0x00);
    }

    public static byte[] setText(String textNotifyInfo) {
        if (TextUtils.isEmpty(textNotifyInfo)) {
            return null;
        }

        byte[] strBytes = textNotifyInfo.getBytes(StandardCharsets.UTF_8);
        return PacketBuilder.buildFrameWithPayload(0x07, 0x03, strBytes);
    }
}
