package com.caltenex.command;

/**
 * Stress: measuring, timed measuring and history.
 */
public class StressCommands {

    private StressCommands() {
    }

    public static final byte CAMERA_OFF = 0x00;

    public static byte[] queryCamera() {
        return PacketBuilder.buildFrame(0x02, 0x2D);
    }

    public static byte[] setCameraSwitch(boolean enable) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x0E, new byte[]{enable ? CAMERA_ON : CAMERA_OFF});
    }

    public static byte[] queryCameraStatus() {
        return PacketBuilder.buildFrame(0x02, 0x19);
    }

    public static byte[] setCameraMode(int mode) {
        return PacketBuilder.buildFrameWithPayload(0x01, 0x27, new byte[]{(byte) mode});
    }

    public static byte[] setCameraParams(byte param1, byte param2) {
        return PacketBuilder.buildFrameWithPayload(0x02, 0x2F, new byte[]{param1, param2});
    }

    public static final byte CAMERA_ON = 0x01;
}
