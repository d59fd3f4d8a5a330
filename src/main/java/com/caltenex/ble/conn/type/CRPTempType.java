package com.caltenex.ble.conn.type;

/**
 * Timed temperature kind: during sleep (the only kind a one-byte reply knows) or all day.
 */
public enum CRPTempType {
    SLEEP_TEMP,
    ALL_DAY_TEMP;

    /**
     * Any other value yields null.
     */
    public static CRPTempType getInstance(byte b) {
        switch (b) {
            case 0x00:
                return SLEEP_TEMP;
            case 0x01:
                return ALL_DAY_TEMP;
            default:
                return null;
        }
    }
}
