package com.caltenex.ble.conn.type;

/**
 * Recording bitrate, by its code in the storage info reply.
 */
public enum CRPRecordingBitrate {
    BITRATE_16K,
    BITRATE_32K;

    /**
     * Any other value yields null.
     */
    public static CRPRecordingBitrate fromValue(int value) {
        switch (value) {
            case 0:
                return BITRATE_16K;
            case 1:
                return BITRATE_32K;
            default:
                return null;
        }
    }
}
