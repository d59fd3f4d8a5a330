/*
 * Base class for the proxies. It gives subclasses the discovered device services from
 * DeviceServicesManager and a static disconnect that closes ConnectionManager's current GATT
 * through BleGattHelper.
 */
package com.caltenex.ble.conn.proxy;

import android.bluetooth.BluetoothGatt;

import com.caltenex.connection.ConnectionManager;
import com.caltenex.notify.BleGattHelper;
import com.caltenex.n.DeviceServices;
import com.caltenex.n.DeviceServicesManager;

public abstract class BaseProxy {

    protected DeviceServices getDeviceServices() {
        return DeviceServicesManager.getInstance().getServices();
    }

    public static void disconnect() {
        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        BleGattHelper.disconnect(gatt);
    }
}
