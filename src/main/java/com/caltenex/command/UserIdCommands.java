/*
 * Builds the user-ID frames on type 1, command 40, marked by the first payload byte:
 * ACTION_QUERY_BOUND (0) sent alone, or ACTION_CHECK (1) and ACTION_DELETE (-1, sent as 0xFF)
 * followed by a length byte and the ID.
 */
package com.caltenex.command;

import com.caltenex.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;

public class UserIdCommands {

    public static final byte ACTION_QUERY_BOUND = 0;
    public static final byte ACTION_CHECK = 1;
    public static final byte ACTION_DELETE = -1;

    private UserIdCommands() {}

    /**
     * =======================
     * The header field: 0xFF
     * The second field: the length of the message body
     * The third field: the body of the message
     * =======================
     */
    public static byte[] buildDeleteUserId(String userId) {
        // The ID is cut to UTF-8 bytes by ByteUtils.subBytes with limit 32; when ByteUtils.isEmpty
        // holds for the result, null is returned and no frame is built.
        byte[] messageByteArray = ByteUtils.subBytes(userId, 32, StandardCharsets.UTF_8);

        if (ByteUtils.isEmpty(messageByteArray)) {
            return null;
        } else {
            // For an ID of "ab" the payload is {-1, 2, 'a', 'b'}.
            byte[] data = new byte[2 + messageByteArray.length];
            data[0] = ACTION_DELETE;
            data[1] = (byte) messageByteArray.length;
            System.arraycopy(messageByteArray, 0, data, 2, messageByteArray.length);
            return PacketBuilder.buildFrameWithPayload(1, 40, data);
        }
    }

    public static byte[] buildQueryUserIdBound() {
        return PacketBuilder.buildFrameWithPayload(1, 40, new byte[]{ACTION_QUERY_BOUND});
    }

    public static byte[] buildCheckUserId(String userId) {
        // Same cutting and layout as the delete frame, with ACTION_CHECK as the first byte.
        byte[] buf = ByteUtils.subBytes(userId, 32, StandardCharsets.UTF_8);

        if (ByteUtils.isEmpty(buf)) {
            return null;
        } else {
            byte[] data = new byte[2 + buf.length];
            data[0] = ACTION_CHECK;
            data[1] = (byte) buf.length;
            System.arraycopy(buf, 0, data, 2, buf.length);
            return PacketBuilder.buildFrameWithPayload(1, 40, data);
        }
    }
}
