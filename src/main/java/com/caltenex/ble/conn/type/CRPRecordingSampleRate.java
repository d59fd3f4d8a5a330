package com.caltenex.ble.conn.type;

/**
 * Recording sample rate, by its code in the storage info reply.
 */
public enum CRPRecordingSampleRate {
    RATE_8K,
    RATE_16K;

    /**
     * Any other value yields null.
     */
    public static CRPRecordingSampleRate fromValue(int value) {
        switch (value) {
            case 0:
                return RATE_8K;
            case 1:
                return RATE_16K;
            default:
                return null;
        }
    }
}
