package com.caltenex.ble.conn.type;

/**
 * Firmware bank a Goodix watch reports to queryOtaState; the other bank is flashed.
 */
public enum CRPOtaType {
    GR_A,
    GR_B;

    /**
     * Any other value yields null.
     */
    public static CRPOtaType getInstance(byte b) {
        switch (b) {
            case 0x00:
                return GR_A;
            case 0x01:
                return GR_B;
            default:
                return null;
        }
    }
}
