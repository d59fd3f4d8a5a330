package com.caltenex.ble.conn.listener;

/**
 * Receives the sleep state byte.
 */
public interface CRPSleepStateListener {

    void onSleepStateChange(byte state);
}
