package com.caltenex.ble.conn.type;

/**
 * Recording file format, by its code in the storage info reply.
 */
public enum CRPRecordingFormat {
    PCM,
    OPUS;

    /**
     * Any other value yields null.
     */
    public static CRPRecordingFormat fromValue(int value) {
        switch (value) {
            case 0:
                return PCM;
            case 1:
                return OPUS;
            default:
                return null;
        }
    }
}
