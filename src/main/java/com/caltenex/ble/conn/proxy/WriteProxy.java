/*
 * Singleton that turns a queued enable-notification request into a GATT notification enable on the
 * matching characteristic. enableNotifyByType completes the queue message at once when no
 * characteristic applies, disconnects when the enable fails, and otherwise leaves the message open
 * for onDescriptorWrite to complete.
 */
package com.caltenex.ble.conn.proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.notify.BleGattHelper;
import com.caltenex.n.DeviceServices;

public class WriteProxy extends BaseProxy {

    private WriteProxy() {
    }

    public static WriteProxy getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class creates the instance on the first getInstance call, relying on class
     * initialization for thread safety.
     */
    private static class InstanceHolder {
        private static WriteProxy instance = new WriteProxy();
    }

    public void enableNotifyByType(int type) {
        DeviceServices deviceServices = getDeviceServices();
        if (deviceServices == null) {
            BleMessageQueueManage.getInstance().messageHandleComplete();
            return;
        }

        BluetoothGattCharacteristic gattCharacteristic = null;
        switch (type) {
            // Type 32 is the only mapped type and selects the battery characteristic.
            case 32:
                gattCharacteristic = deviceServices.getBatteryCharacteristic();
                break;
            default:
                break;
        }

        if (gattCharacteristic == null) {
            BleMessageQueueManage.getInstance().messageHandleComplete();
            return;
        }

        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        boolean isSuccess = BleGattHelper.enableNotify(gatt, gattCharacteristic);
        if (!isSuccess) {
            disconnect();
        }
    }

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        // Any descriptor write completes the queue's current message, whichever descriptor it was.
        BleMessageQueueManage.getInstance().messageHandleComplete();
    }
}
