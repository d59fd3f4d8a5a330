package com.caltenex.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Static GATT helpers: dropping the link and switching a characteristic's notifications on.
 */
public class BleGattHelper {

    private BleGattHelper() {
    }

    /**
     * The GATT object is kept, so BluetoothGatt.connect can bring the link back; a null one is
     * ignored.
     */
    public static void disconnect(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Returns false when the request was not started; otherwise onDescriptorWrite follows.
     */
    public static boolean enableNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        // The Client Characteristic Configuration descriptor, found by its fragment as the
        // characteristics are.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            if (descriptor.getUuid().toString().contains("2902")) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }
}
