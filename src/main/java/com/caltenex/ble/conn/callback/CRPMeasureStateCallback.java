package com.caltenex.ble.conn.callback;

/**
 * Answers queryMeasureState with the measuring state byte.
 */
public interface CRPMeasureStateCallback {

    void onMeasuring(byte state);
}
