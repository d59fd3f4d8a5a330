package com.caltenex.ble.conn.type;

/**
 * Activation state of the watch, as sent with startActivation and read back by
 * queryActivationState.
 */
public enum CRPActivationState {
    NOT_ACTIVATED((byte) 0x00),
    ACTIVATED((byte) 0x01);

    private byte value;

    CRPActivationState(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPActivationState getInstance(byte b) {
        switch (b) {
            case 0x00:
                return NOT_ACTIVATED;
            case 0x01:
                return ACTIVATED;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
