package com.caltenex.ble.conn.listener;

/**
 * Receives a blood pressure measurement.
 */
public interface CRPBloodPressureChangeListener {

    void onBloodPressureChange(int sbp, int dbp);
}
