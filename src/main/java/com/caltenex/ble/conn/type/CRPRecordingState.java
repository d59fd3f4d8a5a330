package com.caltenex.ble.conn.type;

/**
 * Voice recording state, with the values of RecordingCommands' STATE_* constants.
 */
public enum CRPRecordingState {
    IDLE,
    RECORDING,
    PAUSED;

    /**
     * Any other value yields null.
     */
    public static CRPRecordingState fromValue(int value) {
        switch (value) {
            case 0:
                return IDLE;
            case 1:
                return RECORDING;
            case 2:
                return PAUSED;
            default:
                return null;
        }
    }
}
