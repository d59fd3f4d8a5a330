package com.caltenex.ble.conn.listener;

/**
 * Receives the changeable device info (name and version), whether sending it succeeded, and
 * whether the watch supports changing it.
 */
public interface CRPDeviceInfoListener {

    void onDeviceInfoChange(String name, String version);

    void onSendDeviceInfoState(boolean success);

    void onSupportAlertDeviceInfo(boolean support);
}
