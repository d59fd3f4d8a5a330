package com.caltenex.command;

/**
 * Manages device info queries, battery status, time and reset.
 */
public class DeviceCommands {

    private DeviceCommands() {
    }

    public static byte[] resetDevice() {
        return PacketBuilder.buildFrame(0x07, -1);
    }

    public static byte[] queryDeviceInfo() {
        return PacketBuilder.buildFrame(0x03, 0x0D);
    }

    public static byte[] queryDeviceTime() {
        return PacketBuilder.buildFrame(0x03, 0x1B);
    }

    public static byte[] factoryReset() {
        return PacketBuilder.buildFrame(0x07, 0xFF);
    }

    public static byte[] queryDeviceBattery() {
        return PacketBuilder.buildFrame(0x03, 0x07);
    }

    public static byte[] enableDeviceFeatureOne() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x0B, new byte[]{TYPE_ONE});
    }

    public static final byte TYPE_ONE = 0x01;
    public static final byte TYPE_TWO = 0x02;

    public static byte[] enableDeviceFeatureTwo() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x08, new byte[]{TYPE_TWO});
    }

    public static byte[] enableDeviceFeatureThree() {
        return PacketBuilder.buildFrameWithPayload(0x06, 0x0B, new byte[]{TYPE_TWO});
    }

    public static final byte TYPE_THREE = 0x03;
    public static final byte TYPE_FOUR = 0x04;

}
