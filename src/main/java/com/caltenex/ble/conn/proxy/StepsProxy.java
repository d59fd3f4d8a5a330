/*
 * Reads the steps, sleep, battery and device-info characteristics through the shared BLE message
 * queue and turns the replies into callbacks. A request method only inserts a one-byte read
 * message. Later, readCharacteristicByType maps that byte to a characteristic and starts the GATT
 * read, and onCharacteristicRead handles the reply by its UUID. The queue's current message is
 * completed with messageHandleComplete, either at once when nothing can be read or when the reply
 * arrives, so the next message can run. If the read cannot be started, the connection is closed
 * instead.
 */
package com.caltenex.ble.conn.proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.battery.BatteryManager;
import com.caltenex.ble.conn.bean.CRPStepsInfo;
import com.caltenex.ble.conn.listener.CRPStepsChangeListener;
import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.callback.ProtocolVersionManager;
import com.caltenex.history.StepsParser;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.message.QueuedMessage;
import com.caltenex.n.DeviceServices;

public class StepsProxy extends BaseProxy {

    private CRPStepsChangeListener stepsChangeListener;

    /**
     * Codes 0x10, 0x11, 0x12 and 0x14 equal 16, 17, 18 and 20, the values readCharacteristicByType
     * switches on, so 0x10 selects the sleep characteristic.
     */
    public void requestSleep() {
        queueRead((byte) 0x10);
    }

    public void requestSteps() {
        queueRead((byte) 0x11);
    }

    public void requestBattery() {
        queueRead((byte) 0x12);
    }

    public void requestDeviceInfo() {
        queueRead((byte) 0x14);
    }

    public void setStepsChangeListener(CRPStepsChangeListener stepsListener) {
        this.stepsChangeListener = stepsListener;
    }

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        // The message is completed before the value is checked, so an empty reply still lets the
        // queue move on.
        BleMessageQueueManage.getInstance().messageHandleComplete();

        byte[] value = characteristic.getValue();
        if (ByteUtils.isEmpty(value)) {
            return;
        }

        String uuid = characteristic.getUuid().toString();
        // UUIDs are matched by substring and only the first matching branch runs.
        if (uuid.contains("2a28")) {

        } else if (uuid.contains("2a19")) {
            onBatteryData(value);
        } else if (uuid.contains("fdd1")) {
            onStepsData(value);
        } else if (uuid.contains("2a24")) {

        } else if (uuid.contains("2a29")) {
            onManufacturerName(value);
        }
    }

    /**
     * An unknown type leaves the characteristic null, and readCharacteristic then completes the
     * message as for a missing characteristic.
     */
    public void readCharacteristicByType(int type) {
        DeviceServices deviceServices = getDeviceServices();
        // Without discovered services nothing can be read, so the message is completed here to
        // keep the queue from stalling.
        if (deviceServices == null) {
            BleMessageQueueManage.getInstance().messageHandleComplete();
            return;
        }

        BluetoothGattCharacteristic gattCharacteristic = null;
        switch (type) {
            case 17:
                gattCharacteristic = deviceServices.getStepsCharacteristic();
                break;
            case 18:
                gattCharacteristic = deviceServices.getBatteryCharacteristic();
                break;
            case 16:
                gattCharacteristic = deviceServices.getSleepCharacteristic();
                break;
            case 20:
                gattCharacteristic = deviceServices.getDeviceInfoCharacteristic();
                break;
            default:
                break;
        }

        readCharacteristic(gattCharacteristic);
    }

    private void readCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) {
            BleMessageQueueManage.getInstance().messageHandleComplete();
            return;
        }

        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        // On success the queue message stays open until onCharacteristicRead completes it.
        boolean readSuccess = gatt.readCharacteristic(gattCharacteristic);
        BleLog.d("readCharacteristic: " + readSuccess);
        if (!readSuccess) {
            disconnect();
        }
    }

    private void onManufacturerName(byte[] value) {
        String manufacturerName = new String(value);
        ProtocolVersionManager.getInstance().onProtocolVersionReceived(manufacturerName);
    }

    private void onStepsData(byte[] value) {
        // Parsing is skipped entirely when no listener is registered.
        if (stepsChangeListener != null) {
            CRPStepsInfo stepsInfo = StepsParser.parseStepsInfoCompact(value);
            stepsChangeListener.onCurrentSteps(stepsInfo);
        }
    }

    private void onBatteryData(byte[] value) {
        // Only the first byte is used; the caller returns on an empty value, so index 0 exists.
        int batteryLevel = ByteUtils.byte2int(value[0]);
        BatteryManager.getInstance().notifyBatteryLevel(batteryLevel);
    }

    // Queues a read of the characteristic that the code selects in readCharacteristicByType.
    private void queueRead(byte code) {
        // The read only goes into the shared queue and is not started here.
        BleMessageQueueManage.getInstance().insert(
                new QueuedMessage(BleMessageQueueManage.TYPE_READ, new byte[]{code}));
    }
}
