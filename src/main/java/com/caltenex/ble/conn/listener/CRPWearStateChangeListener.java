package com.caltenex.ble.conn.listener;

/**
 * Receives whether the watch is worn.
 */
public interface CRPWearStateChangeListener {

    void onWearStateChange(boolean wear);
}
