/*
 * Maps the reading-mode byte to OFF or ON and back: getValue for sending, getInstance for decoding
 * a reply byte.
 */
package com.caltenex.ble.conn.type;

/**
 * Reading mode of the display.
 */
public enum CRPReadBookMode {
    OFF((byte) 0x00),
    ON((byte) 0x01);

    private byte value;

    CRPReadBookMode(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPReadBookMode getInstance(byte b) {
        // getInstance(m.getValue()) returns m for both constants.
        switch (b) {
            case 0x00:
                return OFF;
            case 0x01:
                return ON;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
