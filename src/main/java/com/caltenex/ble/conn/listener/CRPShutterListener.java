package com.caltenex.ble.conn.listener;

/**
 * Receives the watch's shutter press and the shutter state.
 */
public interface CRPShutterListener {

    void onShutter();

    void onShutterState(boolean enable);
}
