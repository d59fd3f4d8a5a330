/*
 * Maps the vibration-strength byte to a level and back: getValue gives the byte sent for a level,
 * and getInstance turns a reply byte into its constant.
 */
package com.caltenex.ble.conn.type;

/**
 * Vibration strength.
 */
public enum CRPVibrationLevel {
    LOW((byte) 0x00),
    MEDIUM((byte) 0x01),
    HIGH((byte) 0x02);

    private byte value;

    CRPVibrationLevel(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPVibrationLevel getInstance(byte b) {
        // Each case matches the byte its constant stores, so getInstance(v.getValue()) returns v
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
