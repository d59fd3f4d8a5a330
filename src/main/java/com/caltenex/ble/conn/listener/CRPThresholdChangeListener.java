package com.caltenex.ble.conn.listener;

/**
 * Receives the end of the air and wear threshold tests, and the two threshold values.
 */
public interface CRPThresholdChangeListener {

    void onAirTestComplete();

    void onWearTestComplete();

    void onThreshold(int first, int second);
}
