package com.caltenex.ble.conn.callback;

/**
 * Answers queryHeartRateAlert: whether the alert is on, and its heart rate.
 */
public interface CRPHeartRateAlertCallback {

    void onHeartRateAlert(boolean enable, int heartRate);
}
