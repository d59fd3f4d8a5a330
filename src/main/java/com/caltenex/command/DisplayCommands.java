package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPDisplayFeature;

import java.util.List;

public class DisplayCommands {
    private DisplayCommands() {}

    public static byte[] buildQueryDisplayA() {
        return PacketBuilder.buildFrame(2, 44);
    }

    public static byte[] buildQueryDisplayB() {
        return PacketBuilder.buildFrame(2, 43);
    }

    public static byte[] buildDisplayOn(byte feature) {
        return PacketBuilder.buildFrameWithPayload(1, 36, new byte[] { feature });
    }

    public static byte[] buildDisplayOff(byte feature) {
        return PacketBuilder.buildFrameWithPayload(1, 37, new byte[] { feature });
    }

    public static byte[] buildQueryDisplayC() {
        return PacketBuilder.buildFrame(2, 41);
    }

    public static byte[] buildQueryDisplayD() {
        return PacketBuilder.buildFrame(2, 42);
    }

    public static byte[] buildDisplayFeatures(List<CRPDisplayFeature> features) {
        byte[] data = new byte[1 + features.size()];
        data[0] = (byte) features.size();

        for (int i = 0; i < features.size(); i++) {
            data[1 + i] = features.get(i).getValue();
        }

        return PacketBuilder.buildFrameWithPayload(1, 38, data);
    }
}
