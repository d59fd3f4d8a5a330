package com.caltenex.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Static GATT helpers: dropping the link and switching a characteristic's notifications on.
 */
public class BleGattHelper {

    // The Client Characteristic Configuration descriptor (0x2902).
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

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
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
