package com.caltenex.ble.conn.proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.ble.conn.callback.CRPRemoteControlStateCallback;
import com.caltenex.ble.conn.callback.CRPShutDownCallback;
import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.command.RemoteControlCommands;
import com.caltenex.command.SettingCommands;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.message.QueuedMessage;
import com.caltenex.n.DeviceServices;

import java.util.Arrays;

/**
 * The write path: frames go into the GATT queue, and each is written to the command
 * characteristic in pieces of at most the MTU, one piece per onCharacteristicWrite.
 */
public class BleWriteCharacteristicProxy extends BaseProxy {

    private CRPShutDownCallback shutDownCallback;
    private CRPRemoteControlStateCallback remoteControlStateCallback;

    private QueuedMessage writingMessage;
    private int writtenLength;

    private BleWriteCharacteristicProxy() {
    }

    public static BleWriteCharacteristicProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BleWriteCharacteristicProxy INSTANCE = new BleWriteCharacteristicProxy();
    }

    public void insertBleMessage(byte[] message) {
        insert(BleMessageQueueManage.TYPE_WRITE, message);
    }

    public void insertNotificationMessage(byte[] message) {
        insert(BleMessageQueueManage.TYPE_NOTIFICATION_WRITE, message);
    }

    public void insertShutterMessage(byte[] message) {
        insert(BleMessageQueueManage.TYPE_SHUTTER_WRITE, message);
    }

    public void setShutDownCallback(CRPShutDownCallback shutDownCallback) {
        this.shutDownCallback = shutDownCallback;
    }

    public void setRemoteControlStateCallback(CRPRemoteControlStateCallback remoteControlStateCallback) {
        this.remoteControlStateCallback = remoteControlStateCallback;
    }

    // Some builders return null; nothing is queued for them.
    private void insert(int type, byte[] message) {
        if (message == null) {
            return;
        }
        BleMessageQueueManage.getInstance().insert(new QueuedMessage(type, message));
    }

    /**
     * Called by the queue when the message's turn comes.
     */
    public void writeMessage(QueuedMessage message) {
        writingMessage = message;
        writtenLength = 0;
        writeNextPiece();
    }

    /**
     * Writes the next piece, or, once the whole frame is written, fires the callbacks that wait
     * for it and completes the queued message.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        QueuedMessage message = writingMessage;
        if (message == null) {
            return;
        }
        if (writtenLength < message.getData().length) {
            writeNextPiece();
            return;
        }

        writingMessage = null;
        onMessageWritten(message.getData(), status == BluetoothGatt.GATT_SUCCESS);
        BleMessageQueueManage.getInstance().messageHandleComplete();
    }

    private void writeNextPiece() {
        DeviceServices deviceServices = getDeviceServices();
        BluetoothGattCharacteristic characteristic =
                deviceServices == null ? null : deviceServices.getWriteCharacteristic();
        if (characteristic == null) {
            writingMessage = null;
            BleMessageQueueManage.getInstance().messageHandleComplete();
            return;
        }

        byte[] data = writingMessage.getData();
        int end = Math.min(data.length, writtenLength + ConnectionManager.getInstance().getMtu());
        byte[] piece = Arrays.copyOfRange(data, writtenLength, end);
        // Advanced before the write, as its callback may come at once.
        writtenLength = end;

        characteristic.setValue(piece);
        BluetoothGatt gatt = ConnectionManager.getInstance().getGatt();
        if (!gatt.writeCharacteristic(characteristic)) {
            disconnect();
        }
    }

    // The shut-down and remote-control answers are the results of their writes (the remote
    // control's on its second frame).
    private void onMessageWritten(byte[] data, boolean success) {
        if (shutDownCallback != null && isCommand(data, SettingCommands.buildShutDown())) {
            shutDownCallback.onShutDown(success);
        } else if (remoteControlStateCallback != null
                && isCommand(data, RemoteControlCommands.setRemoteMode(false))) {
            remoteControlStateCallback.onRemoteControlState(success);
        }
    }

    // Same category and command bytes.
    private static boolean isCommand(byte[] data, byte[] command) {
        return data.length > 5 && data[4] == command[4] && data[5] == command[5];
    }
}
