/*
 * Maps the watch's transmit-power byte to a level and back: getValue gives the byte sent for a
 * level, and getInstance turns a reply byte into its constant.
 */
package com.caltenex.ble.conn.type;

/**
 * Radio transmit power.
 */
public enum CRPRFPower {
    LOW((byte) 0x00),
    MEDIUM((byte) 0x01),
    HIGH((byte) 0x02);

    private byte value;

    CRPRFPower(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPRFPower getInstance(byte b) {
        // Each case matches the byte its constant stores, so getInstance(p.getValue()) returns p
        // for all three levels.
        switch (b) {
            case 0x00:
                return LOW;
            case 0x01:
                return MEDIUM;
            case 0x02:
                return HIGH;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
