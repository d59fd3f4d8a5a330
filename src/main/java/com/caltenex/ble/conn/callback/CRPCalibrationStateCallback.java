package com.caltenex.ble.conn.callback;

/**
 * Answers whether the SAR or light-leakage sensor is calibrated.
 */
public interface CRPCalibrationStateCallback {

    void onSARCalibrationState(boolean calibrated);

    void onLightLeakageCalibrationState(boolean calibrated);
}
