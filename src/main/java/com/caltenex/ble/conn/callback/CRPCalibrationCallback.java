package com.caltenex.ble.conn.callback;

/**
 * Answers a SAR or light-leakage calibration with its success.
 */
public interface CRPCalibrationCallback {

    void onSARCalibrationSuccess(boolean success);

    void onLightLeakageCalibrationSuccess(boolean success);
}
