package com.caltenex.ble.conn.listener;

/**
 * Receives the RSSI read by readDeviceRssi.
 */
public interface CRPDeviceRssiListener {

    void onDeviceRssi(int rssi);
}
