package com.caltenex.ble.conn.queue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.ble.conn.proxy.BaseProxy;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.proxy.StepsProxy;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.message.QueuedMessage;
import com.caltenex.n.DeviceServicesManager;
import com.caltenex.notify.BleGattHelper;

import java.util.LinkedList;

/**
 * The GATT queue: one operation in flight at a time. The next one starts when the running one
 * calls messageHandleComplete, from its GATT callback. A disconnect or a new connection clears the
 * queue.
 */
public class BleMessageQueueManage {

    /** A frame from insertBleMessage. */
    public static final int TYPE_WRITE = 1;
    /** A frame from insertNotificationMessage. */
    public static final int TYPE_NOTIFICATION_WRITE = 2;
    /** A read: data[0] is the StepsProxy read code. */
    public static final int TYPE_READ = 3;
    /** Notifications on: data[0] is the index in DeviceServices.getNotifyCharacteristics(). */
    public static final int TYPE_ENABLE_NOTIFY = 4;
    /** An MTU request: data is the MTU, two bytes little-endian. */
    public static final int TYPE_MTU = 5;
    /** A frame from insertShutterMessage. */
    public static final int TYPE_SHUTTER_WRITE = 6;

    private final LinkedList<QueuedMessage> messages = new LinkedList<>();
    private QueuedMessage currentMessage;
    private StepsProxy stepsProxy;

    private BleMessageQueueManage() {
    }

    public static BleMessageQueueManage getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BleMessageQueueManage INSTANCE = new BleMessageQueueManage();
    }

    public void setStepsProxy(StepsProxy stepsProxy) {
        this.stepsProxy = stepsProxy;
    }

    public synchronized void insert(QueuedMessage message) {
        messages.add(message);
        if (currentMessage == null) {
            handleNext();
        }
    }

    public synchronized void messageHandleComplete() {
        currentMessage = null;
        handleNext();
    }

    /**
     * Drops every waiting operation and the one in flight; called when the link goes down or comes up.
     */
    public synchronized void clear() {
        messages.clear();
        currentMessage = null;
    }

    // currentMessage is set before the operation starts, so a callback that completes it at once
    // finds it in place.
    private void handleNext() {
        currentMessage = messages.poll();
        if (currentMessage == null) {
            return;
        }

        byte[] data = currentMessage.getData();
        switch (currentMessage.getType()) {
            case TYPE_READ:
                stepsProxy.readCharacteristicByType(data[0]);
                break;
            case TYPE_MTU:
                requestMtu(ByteUtils.twoBytes2int(data[1], data[0]));
                break;
            case TYPE_ENABLE_NOTIFY:
                enableNotify(data[0]);
                break;
            default:
                BleWriteCharacteristicProxy.getInstance().writeMessage(currentMessage);
                break;
        }
    }

    // Completed by onMtuChanged.
    private void requestMtu(int mtu) {
        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        if (!gatt.requestMtu(mtu)) {
            BaseProxy.disconnect();
        }
    }

    // Completed by onDescriptorWrite (WriteProxy).
    private void enableNotify(int index) {
        BluetoothGattCharacteristic characteristic =
                DeviceServicesManager.getInstance().getServices().getNotifyCharacteristics().get(index);
        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        if (!BleGattHelper.enableNotify(gatt, characteristic)) {
            BaseProxy.disconnect();
        }
    }
}
