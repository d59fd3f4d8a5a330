/*
 * Delivers the firmware hash reply as one string to its single method.
 */
package com.caltenex.ble.conn.callback;

/**
 * Answers queryFirmwareHash.
 */
public interface CRPFirmwareHashCallback {

    void onHash(String hash);
}
