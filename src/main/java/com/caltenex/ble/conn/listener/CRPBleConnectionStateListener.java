package com.caltenex.ble.conn.listener;

/**
 * Receives the link state, as a BluetoothProfile.STATE_* value.
 */
public interface CRPBleConnectionStateListener {

    void onConnectionStateChange(int state);
}
