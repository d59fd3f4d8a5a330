package com.caltenex.ble.conn.type;

/**
 * DFU state the watch reports to queryOtaState.
 */
public enum CRPOtaState {
    IDLE,
    UPGRADING;

    /**
     * Any other value yields null.
     */
    public static CRPOtaState getInstance(byte b) {
        switch (b) {
            case 0x00:
                return IDLE;
            case 0x01:
                return UPGRADING;
            default:
                return null;
        }
    }
}
