/*
 * Builds the type 0x07 frames for the GoMore features; the queries carry no payload.
 */
package com.caltenex.command;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * GoMore algorithm: support, saved key, EUID, version, and sending the key.
 */
public class GomoreCommands {

    private GomoreCommands() {
    }

    public static byte[] queryGomoreEUID() {
        return PacketBuilder.buildFrame(0x07, 0x02);
    }

    public static byte[] queryGomoreVersion() {
        return PacketBuilder.buildFrame(0x07, 0x0D);
    }

    public static byte[] querySavedGomoreKey() {
        return PacketBuilder.buildFrame(0x07, 0x01);
    }

    public static byte[] querySupportGomore() {
        return PacketBuilder.buildFrame(0x07, 0x00);
    }

    /**
     * A null or empty key returns null instead of a frame, so callers must check before sending;
     * otherwise the key's UTF-8 bytes are the whole payload.
     */
    public static byte[] sendGomoreKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return PacketBuilder.buildFrameWithPayload(0x07, 0x03, key.getBytes(StandardCharsets.UTF_8));
    }
}
