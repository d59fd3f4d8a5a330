/*
 * Keeps the DeviceServices of the last service discovery in a single instance, created when
 * getInstance is first called.
 */
package com.caltenex.n;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Holds the characteristics of the connected watch; null until its services are discovered.
 */
public class DeviceServicesManager {

    private DeviceServices services;

    private DeviceServicesManager() {
    }

    public static DeviceServicesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DeviceServicesManager INSTANCE = new DeviceServicesManager();
    }

    public DeviceServices getServices() {
        return services;
    }

    /**
     * Each discovery replaces the whole object; no earlier characteristics carry over.
     */
    public void onServicesDiscovered(List<BluetoothGattService> gattServices) {
        services = new DeviceServices(gattServices);
    }
}
