package com.caltenex.ble.conn.callback;

/**
 * Answers queryBootLoaderState: whether the watch is in its bootloader.
 */
public interface CRPBootLoaderCallback {

    void onBootLoaderState(boolean enter);
}
