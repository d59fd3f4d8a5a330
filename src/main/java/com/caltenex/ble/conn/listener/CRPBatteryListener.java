package com.caltenex.ble.conn.listener;

/**
 * Receives the battery: the level in percent (GATT read or notification) and the
 * real-time state with its value (queryRealTimeBattery).
 */
public interface CRPBatteryListener {

    void onBatteryLevel(int level);

    void onBatteryState(int state, int value);
}
