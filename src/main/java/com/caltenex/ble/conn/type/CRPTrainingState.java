package com.caltenex.ble.conn.type;

/**
 * State of a workout, as sent with sendTrainingState and reported by the watch.
 */
public enum CRPTrainingState {
    IDLE((byte) 0x00),
    START((byte) 0x01),
    PAUSE((byte) 0x02),
    CONTINUE((byte) 0x03),
    END((byte) 0x04);

    private byte value;

    CRPTrainingState(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPTrainingState getInstance(byte b) {
        switch (b) {
            case 0x00:
                return IDLE;
            case 0x01:
                return START;
            case 0x02:
                return PAUSE;
            case 0x03:
                return CONTINUE;
            case 0x04:
                return END;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
