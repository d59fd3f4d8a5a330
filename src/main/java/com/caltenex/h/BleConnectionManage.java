package com.caltenex.h;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPDeviceRssiListener;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.proxy.StepsProxy;
import com.caltenex.ble.conn.proxy.WriteProxy;
import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.callback.ConnectionVersionHandler;
import com.caltenex.callback.ProtocolVersionManager;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.n.DeviceServicesManager;
import com.caltenex.notify.BleNotifyDispatcher;
import com.caltenex.util.AppContext;

/**
 * One per connection: owns the GATT callback and hands each callback on, and runs the handshake
 * (the 2a29 read gives the protocol version; V2 and V3 then take MTU 512 and switch the
 * notifications on before CONNECTED is reported).
 */
public class BleConnectionManage {

    private static final int ATT_HEADER_LENGTH = 3;

    private final StepsProxy stepsProxy = new StepsProxy();
    private final BleNotifyDispatcher notifyDispatcher = new BleNotifyDispatcher();
    private CRPBleConnectionStateListener connectionStateListener;
    private CRPDeviceRssiListener deviceRssiListener;
    // Descriptor writes left before a V2/V3 link is reported connected; 0 when none is awaited.
    private int pendingNotifyCount;

    /**
     * The library's entry: connects to the watch with this MAC address and returns its
     * connection. CONNECTED reaches the listener set on it once the handshake is done.
     */
    public static CRPBleConnection connect(Context context, String macAddress) {
        AppContext.setContext(context.getApplicationContext());
        AppContext.setAddress(macAddress);

        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(macAddress);

        BleConnectionManage manager = new BleConnectionManage();
        BleConnectionImpl connection = new BleConnectionImpl();
        connection.bindManager(manager);
        ConnectionManager.getInstance().setGatt(device.connectGatt(context, false, manager.gattCallback));
        return connection;
    }

    public StepsProxy getStepsProxy() {
        return stepsProxy;
    }

    public BleNotifyDispatcher getNotifyDispatcher() {
        return notifyDispatcher;
    }

    public void setConnectionStateListener(CRPBleConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    public void setDeviceRssiListener(CRPDeviceRssiListener deviceRssiListener) {
        this.deviceRssiListener = deviceRssiListener;
    }

    private void notifyConnectionState(int state) {
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChange(state);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link starts with an empty queue, whatever the last one left in it: an operation
                // that did not start on a link already down stays current, as no disconnection
                // follows it.
                BleMessageQueueManage.getInstance().clear();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                pendingNotifyCount = 0;
                BleMessageQueueManage.getInstance().clear();
                notifyConnectionState(newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DeviceServicesManager.getInstance().onServicesDiscovered(gatt.getServices());
            // The handler reports V1 links itself; it is given the listener set at this time or
            // later.
            ProtocolVersionManager.getInstance().setListener(new ConnectionVersionHandler(
                    new CRPBleConnectionStateListener() {
                        @Override
                        public void onConnectionStateChange(int state) {
                            notifyConnectionState(state);
                        }
                    }));
            stepsProxy.requestDeviceInfo();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            ConnectionManager.getInstance().setMtu(mtu - ATT_HEADER_LENGTH);
            // Counted before queuing, as a descriptor write may complete at once.
            pendingNotifyCount = DeviceServicesManager.getInstance().getServices()
                    .getNotifyCharacteristics().size();
            BleMessageQueueManage.getInstance().messageHandleComplete();
            if (pendingNotifyCount == 0) {
                notifyConnectionState(BluetoothProfile.STATE_CONNECTED);
            } else {
                ConnectionManager.getInstance().enableNotifications();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            boolean handshakeDone = pendingNotifyCount > 0 && --pendingNotifyCount == 0;
            WriteProxy.getInstance().onDescriptorWrite(descriptor);
            if (handshakeDone) {
                notifyConnectionState(BluetoothProfile.STATE_CONNECTED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            stepsProxy.onCharacteristicRead(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCharacteristicProxy.getInstance().onCharacteristicWrite(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notifyDispatcher.onBleNotifyReceived(characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (deviceRssiListener != null) {
                deviceRssiListener.onDeviceRssi(rssi);
            }
        }
    };
}
