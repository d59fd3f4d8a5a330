package com.caltenex.n;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * The characteristics found on the watch after service discovery. They are matched by the same
 * UUID fragments that the readers of their values use (fdd1 steps, 2a19 battery, 2a29 the
 * protocol version); the command characteristic is the first that takes writes, and every
 * characteristic that notifies (fdd1, 2a37, 2a19, fdd6 and the command replies) is switched on.
 */
public class DeviceServices {

    private BluetoothGattCharacteristic stepsCharacteristic;
    private BluetoothGattCharacteristic batteryCharacteristic;
    private BluetoothGattCharacteristic deviceInfoCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private final List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();

    public DeviceServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                addCharacteristic(characteristic);
            }
        }
    }

    private void addCharacteristic(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        if (uuid.contains("fdd1")) {
            stepsCharacteristic = characteristic;
        } else if (uuid.contains("2a19")) {
            batteryCharacteristic = characteristic;
        } else if (uuid.contains("2a29")) {
            deviceInfoCharacteristic = characteristic;
        }

        int properties = characteristic.getProperties();
        if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
            writeCharacteristic = characteristic;
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            notifyCharacteristics.add(characteristic);
        }
    }

    public BluetoothGattCharacteristic getStepsCharacteristic() {
        return stepsCharacteristic;
    }

    /**
     * The battery level (2a19): StepsProxy reads it with code 0x12 and matches the result as 2a19.
     */
    public BluetoothGattCharacteristic getBatteryCharacteristic() {
        return batteryCharacteristic;
    }

    /**
     * No characteristic fragment for sleep is known, so a sleep read completes without a read.
     */
    public BluetoothGattCharacteristic getSleepCharacteristic() {
        return null;
    }

    public BluetoothGattCharacteristic getDeviceInfoCharacteristic() {
        return deviceInfoCharacteristic;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public List<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        return notifyCharacteristics;
    }
}
