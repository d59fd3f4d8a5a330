package com.caltenex.ble.conn.type;

/**
 * Blood oxygen measurement the watch supports: single (startMeasureBloodOxygen) or timed
 * (enableTimingBloodOxygen).
 */
public enum CRPBloodOxygenType {
    SINGLE,
    TIMING;

    /**
     * Any other value yields null.
     */
    public static CRPBloodOxygenType getInstance(byte b) {
        switch (b) {
            case 0x00:
                return SINGLE;
            case 0x01:
                return TIMING;
            default:
                return null;
        }
    }
}
