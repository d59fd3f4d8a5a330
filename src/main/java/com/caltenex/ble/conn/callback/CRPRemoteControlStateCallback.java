package com.caltenex.ble.conn.callback;

/**
 * Told when the remote control state command has been written, and whether the write
 * succeeded.
 */
public interface CRPRemoteControlStateCallback {

    void onRemoteControlState(boolean success);
}
