package com.caltenex.ble.conn.type;

/**
 * A goal kind, in the order of the goal records (steps, calories, training time, distance).
 * A workout's goal is sent and reported by the value, 0 meaning no goal; the daily goal reached
 * is reported by its place in the daily record, steps being 0.
 */
public enum CRPGoalsType {
    NOT_GOALS((byte) 0x00),
    STEPS((byte) 0x01),
    CALORIES((byte) 0x02),
    TRAINING_TIME((byte) 0x03),
    DISTANCE((byte) 0x04);

    private byte value;

    CRPGoalsType(byte value) {
        this.value = value;
    }

    /**
     * Reads b as a workout's value when training is true, else as the place in the daily record.
     * Any other byte yields null.
     */
    public static CRPGoalsType getInstance(byte b, boolean training) {
        byte value = training ? b : (byte) (b + 1);
        switch (value) {
            case 0x00:
                return training ? NOT_GOALS : null;
            case 0x01:
                return STEPS;
            case 0x02:
                return CALORIES;
            case 0x03:
                return TRAINING_TIME;
            case 0x04:
                return DISTANCE;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
