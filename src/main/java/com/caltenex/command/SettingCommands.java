package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.conn.type.CRPRFPower;
import com.caltenex.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;

public class SettingCommands {

    public static final byte FLAG_SETTING_A = 0x00;
    public static final byte FLAG_SETTING_B = 0x01;

    private SettingCommands() {}

    public static byte[] buildSetting(CRPSettingInfo crpSettingInfo) {
        return PacketBuilder.buildFrameWithPayload(5, 1, new byte[]{
                crpSettingInfo.getColor(),
                crpSettingInfo.getSize(),
                crpSettingInfo.getType()
        });
    }

    public static byte[] buildQuerySettingA() {
        return PacketBuilder.buildFrame(3, 6);
    }

    public static byte[] buildQuerySettingB() {
        return PacketBuilder.buildFrame(5, 2);
    }

    public static byte[] buildQuerySettingC() {
        return PacketBuilder.buildFrame(5, 13);
    }

    public static byte[] buildQuerySettingD() {
        return PacketBuilder.buildFrame(3, 4);
    }

    public static byte[] buildQuerySettingE() {
        return PacketBuilder.buildFrame(3, 3);
    }

    public static byte[] buildQuerySettingF() {
        return PacketBuilder.buildFrame(6, 6);
    }

    public static byte[] buildQuerySettingG() {
        return PacketBuilder.buildFrame(2, 24);
    }

    public static byte[] buildQuerySettingH() {
        return PacketBuilder.buildFrame(4, 0);
    }

    public static byte[] buildQuerySettingI() {
        return PacketBuilder.buildFrame(2, 39);
    }

    public static byte[] buildQuerySettingJ() {
        return PacketBuilder.buildFrame(6, 13);
    }

    public static byte[] buildQuerySettingK() {
        return PacketBuilder.buildFrame(5, 0);
    }

    public static byte[] buildQuerySettingL() {
        return PacketBuilder.buildFrame(5, 11);
    }

    public static byte[] buildQuerySettingM() {
        return PacketBuilder.buildFrame(6, 5);
    }

    public static byte[] buildQuerySettingN() {
        return PacketBuilder.buildFrame(1, 20);
    }

    public static byte[] buildQuerySettingO() {
        return PacketBuilder.buildFrame(3, 0);
    }

    public static byte[] buildQuerySettingP() {
        return PacketBuilder.buildFrame(3, 14);
    }

    public static byte[] buildQuerySettingQ() {
        return PacketBuilder.buildFrame(3, 22);
    }

    public static byte[] buildQuerySettingR() {
        return PacketBuilder.buildFrame(3, 1);
    }

    public static byte[] buildQuerySettingS() {
        return PacketBuilder.buildFrame(6, 12);
    }

    public static byte[] buildEnableSettingA() {
        return PacketBuilder.buildFrameWithPayload(4, 4, new byte[]{ FLAG_SETTING_A });
    }

    public static byte[] buildEnableSettingB() {
        return PacketBuilder.buildFrameWithPayload(6, 14, new byte[]{ FLAG_SETTING_B });
    }

    public static byte[] buildEnableSettingC() {
        return PacketBuilder.buildFrameWithPayload(4, 4, new byte[]{ FLAG_SETTING_B });
    }

    public static byte[] buildDisableSettingB() {
        return PacketBuilder.buildFrameWithPayload(6, 14, new byte[]{ FLAG_SETTING_A });
    }

    public static byte[] buildContactSetting(String name, String code) {
        byte[] codeByte = ByteUtils.subBytes(code, 3, StandardCharsets.UTF_8);
        byte[] nameByte = ByteUtils.subBytes(name, 14, StandardCharsets.UTF_8);
        if (ByteUtils.isEmpty(codeByte) || ByteUtils.isEmpty(nameByte)) {
            return null;
        }

        byte handleByte = 0x03;
        byte[] data = new byte[1 + codeByte.length + 1 + nameByte.length];
        data[0] = handleByte;
        System.arraycopy(codeByte, 0, data, 1, codeByte.length);
        data[codeByte.length + 1] = ((byte) nameByte.length);
        System.arraycopy(nameByte, 0, data, 1 + codeByte.length + 1, nameByte.length);

        return PacketBuilder.buildFrameWithPayload(5, 3, data);
    }

    public static byte[] buildRfPower(CRPRFPower crpRFPower) {
        return PacketBuilder.buildFrameWithPayload(1, 34, new byte[] { crpRFPower.getValue() });
    }

    public static byte[] buildResetSetting() {
        return PacketBuilder.buildFrame(4, 5);
    }

    public static byte[] buildNameSetting(String name) {
        byte[] nameBuf = ByteUtils.subBytes(name, 12, StandardCharsets.UTF_8);
        return PacketBuilder.buildFrameWithPayload(5, 12, nameBuf);
    }
}
