/*
 * Builds device-level frames through PacketBuilder. Most are bare category/command queries or
 * actions, and a few carry a one-byte flag. buildSetting, buildDeviceInfo, buildRfPower and
 * buildDeviceSN carry values taken from their arguments. Each method returns a finished frame on
 * its own, except that buildDeviceInfo may return null.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.conn.type.CRPRFPower;
import com.caltenex.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;

public class SettingCommands {

    /**
     * Sent by buildQueryBootLoaderState (4/4) and by buildStartLightLeakageCalibration (6/14). The
     * same value therefore serves a query in one pair and an action in the other.
     */
    public static final byte FLAG_SETTING_A = 0x00;
    /**
     * Sent by buildEnterBootLoader and buildQueryLightLeakageCalibrationState, the counterparts of
     * the FLAG_SETTING_A users.
     */
    public static final byte FLAG_SETTING_B = 0x01;

    private SettingCommands() {}

    public static byte[] buildSetting(CRPSettingInfo crpSettingInfo) {
        // Three bytes, in order: color, size, type.
        return PacketBuilder.buildFrameWithPayload(5, 1, new byte[]{
                crpSettingInfo.getColor(),
                crpSettingInfo.getSize(),
                crpSettingInfo.getType()
        });
    }

    public static byte[] buildQueryRealTimeBattery() {
        return PacketBuilder.buildFrame(3, 6);
    }

    public static byte[] buildQueryDeviceInfo() {
        return PacketBuilder.buildFrame(5, 2);
    }

    public static byte[] buildQueryDeviceSN() {
        return PacketBuilder.buildFrame(5, 13);
    }

    public static byte[] buildQueryFirmwareHash() {
        return PacketBuilder.buildFrame(3, 4);
    }

    public static byte[] buildQueryFirmwareVersion() {
        return PacketBuilder.buildFrame(3, 3);
    }

    public static byte[] buildQueryHardwareCheckResult() {
        return PacketBuilder.buildFrame(6, 6);
    }

    public static byte[] buildQueryMeasureState() {
        return PacketBuilder.buildFrame(2, 24);
    }

    public static byte[] buildQueryOtaState() {
        return PacketBuilder.buildFrame(4, 0);
    }

    public static byte[] buildQueryRFPower() {
        return PacketBuilder.buildFrame(2, 39);
    }

    public static byte[] buildQuerySARCalibrationState() {
        return PacketBuilder.buildFrame(6, 13);
    }

    public static byte[] buildQuerySettingInfo() {
        return PacketBuilder.buildFrame(5, 0);
    }

    public static byte[] buildQuerySupportAlterDeviceInfo() {
        return PacketBuilder.buildFrame(5, 11);
    }

    public static byte[] buildQuerySupportHardwareCheck() {
        return PacketBuilder.buildFrame(6, 5);
    }

    public static byte[] buildRemoveBond() {
        return PacketBuilder.buildFrame(1, 20);
    }

    public static byte[] buildReset() {
        return PacketBuilder.buildFrame(3, 0);
    }

    public static byte[] buildRestart() {
        return PacketBuilder.buildFrame(3, 14);
    }

    public static byte[] buildBindingReminder() {
        return PacketBuilder.buildFrame(3, 22);
    }

    public static byte[] buildShutDown() {
        return PacketBuilder.buildFrame(3, 1);
    }

    public static byte[] buildStartSARCalibration() {
        return PacketBuilder.buildFrame(6, 12);
    }

    public static byte[] buildQueryBootLoaderState() {
        // Same category and command as buildEnterBootLoader; only the flag byte tells them apart.
        return PacketBuilder.buildFrameWithPayload(4, 4, new byte[]{ FLAG_SETTING_A });
    }

    public static byte[] buildQueryLightLeakageCalibrationState() {
        // Same frame as buildStartLightLeakageCalibration except for the flag byte.
        return PacketBuilder.buildFrameWithPayload(6, 14, new byte[]{ FLAG_SETTING_B });
    }

    public static byte[] buildEnterBootLoader() {
        return PacketBuilder.buildFrameWithPayload(4, 4, new byte[]{ FLAG_SETTING_B });
    }

    public static byte[] buildStartLightLeakageCalibration() {
        return PacketBuilder.buildFrameWithPayload(6, 14, new byte[]{ FLAG_SETTING_A });
    }

    public static byte[] buildDeviceInfo(String name, String code) {
        // The code and the name go through ByteUtils.subBytes with UTF-8 and limits of 3 and 14.
        // If either result is empty, no frame is built and null is returned.
        byte[] codeByte = ByteUtils.subBytes(code, 3, StandardCharsets.UTF_8);
        byte[] nameByte = ByteUtils.subBytes(name, 14, StandardCharsets.UTF_8);
        if (ByteUtils.isEmpty(codeByte) || ByteUtils.isEmpty(nameByte)) {
            return null;
        }

        byte handleByte = 0x03;
        // The layout is 0x03, the code bytes, one name-length byte, then the name bytes. A 2-byte
        // code and a 4-byte name give 1 + 2 + 1 + 4 = 8 bytes, so the frame is 14 bytes long.
        byte[] data = new byte[1 + codeByte.length + 1 + nameByte.length];
        data[0] = handleByte;
        System.arraycopy(codeByte, 0, data, 1, codeByte.length);
        // The index of the length byte depends on the code length, for example index 3 for a
        // 2-byte code.
        data[codeByte.length + 1] = ((byte) nameByte.length);
        System.arraycopy(nameByte, 0, data, 1 + codeByte.length + 1, nameByte.length);

        return PacketBuilder.buildFrameWithPayload(5, 3, data);
    }

    public static byte[] buildRfPower(CRPRFPower crpRFPower) {
        return PacketBuilder.buildFrameWithPayload(1, 34, new byte[] { crpRFPower.getValue() });
    }

    public static byte[] buildClearDeviceInfo() {
        return PacketBuilder.buildFrame(4, 5);
    }

    public static byte[] buildDeviceSN(String deviceSN) {
        // The serial goes through ByteUtils.subBytes with a limit of 12 and becomes the whole
        // payload. There is no empty check here, so a result that ByteUtils.isEmpty treats as
        // empty yields the bare 6-byte header.
        return PacketBuilder.buildFrameWithPayload(5, 12, ByteUtils.subBytes(deviceSN, 12, StandardCharsets.UTF_8));
    }
}
