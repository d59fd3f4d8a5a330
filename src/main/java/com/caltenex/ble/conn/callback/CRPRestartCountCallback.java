/*
 * Delivers the restart count reply as one int to its single method.
 */
package com.caltenex.ble.conn.callback;

/**
 * Answers queryRestartCount.
 */
public interface CRPRestartCountCallback {

    void onRestartCount(int count);
}
