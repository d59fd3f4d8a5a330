/*
 * Delivers the firmware version reply as one string to its single method.
 */
package com.caltenex.ble.conn.callback;

/**
 * Answers queryFirmwareVersion.
 */
public interface CRPFirmwareVersionCallback {

    void onVersion(String version);
}
