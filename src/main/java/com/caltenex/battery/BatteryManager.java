package com.caltenex.battery;

import com.caltenex.ble.conn.listener.CRPBatteryListener;

/**
 * Holds the battery listener and hands it the level (2a19 read or notification) and the state
 * with its value (the 3/6 reply).
 */
public class BatteryManager {

    private CRPBatteryListener batteryListener;

    private BatteryManager() {
    }

    public static BatteryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BatteryManager INSTANCE = new BatteryManager();
    }

    public void setBatteryListener(CRPBatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    public void notifyBatteryLevel(int level) {
        if (batteryListener != null) {
            batteryListener.onBatteryLevel(level);
        }
    }

    public void notifyBatteryState(int state, int value) {
        if (batteryListener != null) {
            batteryListener.onBatteryState(state, value);
        }
    }
}
