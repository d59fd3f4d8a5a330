/*
 * Maps each watch-face item to its one-byte wire id both ways: getValue gives the byte to send,
 * and getInstance turns a received byte back into the matching constant.
 */
package com.caltenex.ble.conn.type;

/**
 * A watch-face item, by its one-byte id, as sent with sendDisplayFeature and listed in the
 * display replies.
 */
public enum CRPDisplayFeature {
    STEPS((byte) 0x00),
    CALORIES((byte) 0x01),
    DISTANCE((byte) 0x02),
    HEART_RATE((byte) 0x03),
    SLEEP((byte) 0x04),
    BLOOD_OXYGEN((byte) 0x05),
    BLOOD_PRESSURE((byte) 0x06),
    HRV((byte) 0x07),
    STRESS((byte) 0x08),
    TEMPERATURE((byte) 0x09);

    /**
     * Fixed per constant; the ids run 0x00 to 0x09 in declaration order, so each constant's
     * ordinal equals its id.
     */
    private byte value;

    CRPDisplayFeature(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPDisplayFeature getInstance(byte b) {
        switch (b) {
            case 0x00:
                return STEPS;
            case 0x01:
                return CALORIES;
            case 0x02:
                return DISTANCE;
            case 0x03:
                return HEART_RATE;
            case 0x04:
                return SLEEP;
            case 0x05:
                return BLOOD_OXYGEN;
            case 0x06:
                return BLOOD_PRESSURE;
            case 0x07:
                return HRV;
            case 0x08:
                return STRESS;
            case 0x09:
                return TEMPERATURE;
            // For example, 0x0A, or 0xFF read as byte -1, matches no case and lands here.
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
