/*
 * Delivers the device SN reply as one string to its single method.
 */
package com.caltenex.ble.conn.callback;

/**
 * Answers queryDeviceSN.
 */
public interface CRPDeviceSNCallback {

    void onDeviceSN(String sn);
}
