/*
 * Delivers whether SOS is enabled, as one boolean, to its single method.
 */
package com.caltenex.ble.conn.callback;

/**
 * Answers querySosState.
 */
public interface CRPSosStateCallback {

    void onSosState(boolean enable);
}
