package com.caltenex.command;

import com.caltenex.ble.conn.type.CRPProtocolVersion;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.constant.BleConstants;

/**
 * Unified message packet construction.
 * Standardizes data frame structure: header + category + command + payload.
 */
public class PacketBuilder {
    private PacketBuilder() {}

    /**
     * Build a data packet (no additional data).
     *
     * @param category message category (e.g. 1, 2, 3 ...)
     * @param command  message command (e.g. 11, 12, 13 ...)
     * @return complete message packet
     */
    public static byte[] buildFrame(int category, int command) {
        return buildFrameWithPayload(category, command, null);
    }

    /**
     * Build a data packet (with additional data).
     *
     * @param category message category (e.g. 1, 2, 3 ...)
     * @param command  message command (e.g. 11, 12, 13 ...)
     * @param payload  additional data, can be null
     * @return complete message packet
     */
    public static byte[] buildFrameWithPayload(int category, int command, byte[] payload) {
        int payloadLength = 0;
        if (!ByteUtils.isEmpty(payload)) {
            payloadLength = payload.length;
        }

        byte[] data = new byte[BleConstants.SIZE_S + payloadLength];
        data[0] = BleConstants.CODE_LOW_T;
        data[1] = BleConstants.CODE_LOW_U;
        data[2] = BleConstants.CODE_LOW_W;
        data[3] = (byte) data.length;

        data[4] = (byte) category;
        data[5] = (byte) command;

        if (payloadLength > 0) {
            System.arraycopy(payload, 0, data, 6, payload.length);
        }

        return data;
    }

    /**
     * Build a legacy data packet whose third header byte is 0x10 when
     * {@link #getProtocolVersion()} returns V1, otherwise 0x20.
     *
     * @param command message command (e.g. 11, 12, 13 ...)
     * @param payload additional data, can be null
     * @return complete message packet
     * @deprecated use {@link #buildFrameWithPayload(int, int, byte[])}
     */
    @Deprecated
    public static byte[] buildLegacyFrame(int command, byte[] payload) {
        int payloadLength = 0;
        if (payload != null) {
            payloadLength = payload.length;
        }

        CRPProtocolVersion version = getProtocolVersion();
        byte[] data = new byte[BleConstants.SIZE_S + payloadLength];
        data[0] = BleConstants.CODE_LOW_T;
        data[1] = BleConstants.CODE_LOW_U;
        if (version == CRPProtocolVersion.V1) {
            data[2] = BleConstants.CODE_LOW_W;
        } else {
            data[2] = BleConstants.CODE_LOW_X;
        }
        data[3] = (byte) data.length;

        data[4] = (byte) command;

        if (payloadLength > 0) {
            System.arraycopy(payload, 0, data, 5, payload.length);
        }

        return data;
    }

    public static CRPProtocolVersion getProtocolVersion() {
        return ConnectionManager.getInstance().getProtocolVersion();
    }
}
