/*
 * Builds display frames. Category 2 queries carry no payload. Category 1 commands carry a status,
 * a brightness level or a counted list of display-feature values.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPDisplayFeature;

import java.util.List;

public class DisplayCommands {
    private DisplayCommands() {}

    public static byte[] buildQueryDisplayFeature() {
        return PacketBuilder.buildFrame(2, 44);
    }

    public static byte[] buildQuerySupportDisplayFeature() {
        return PacketBuilder.buildFrame(2, 43);
    }

    public static byte[] buildAutoLock(byte status) {
        return PacketBuilder.buildFrameWithPayload(1, 36, new byte[] { status });
    }

    public static byte[] buildBrightness(byte brightness) {
        return PacketBuilder.buildFrameWithPayload(1, 37, new byte[] { brightness });
    }

    public static byte[] buildQueryAutoLock() {
        return PacketBuilder.buildFrame(2, 41);
    }

    public static byte[] buildQueryBrightness() {
        return PacketBuilder.buildFrame(2, 42);
    }

    public static byte[] buildDisplayFeatures(List<CRPDisplayFeature> features) {
        // The payload is a count byte followed by one value per feature. An empty list gives the
        // single byte 0. A count above 255 wraps when cast; for example, 256 becomes 0.
        byte[] data = new byte[1 + features.size()];
        data[0] = (byte) features.size();

        for (int i = 0; i < features.size(); i++) {
            data[1 + i] = features.get(i).getValue();
        }

        return PacketBuilder.buildFrameWithPayload(1, 38, data);
    }
}
