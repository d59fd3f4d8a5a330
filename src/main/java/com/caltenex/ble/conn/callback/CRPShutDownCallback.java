package com.caltenex.ble.conn.callback;

/**
 * Told when the shut-down command has been written, and whether the write succeeded.
 */
public interface CRPShutDownCallback {

    void onShutDown(boolean success);
}
