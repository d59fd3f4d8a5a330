package com.caltenex.connection;

import android.bluetooth.BluetoothGatt;

import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.ble.conn.type.CRPProtocolVersion;
import com.caltenex.constant.BleConstants;
import com.caltenex.message.QueuedMessage;
import com.caltenex.n.DeviceServices;
import com.caltenex.n.DeviceServicesManager;

/**
 * The current link: its GATT object, the size of one written piece (MTU) and the protocol version
 * the watch reported.
 */
public class ConnectionManager {

    private BluetoothGatt gatt;
    /**
     * Bytes per written piece: 20 until the watch accepts a larger MTU.
     */
    private int mtu = BleConstants.COUNT_V;
    private CRPProtocolVersion protocolVersion;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ConnectionManager INSTANCE = new ConnectionManager();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public CRPProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(CRPProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * A V1 watch takes no MTU request: frames go in 20-byte pieces, and its notifications are
     * switched on at once.
     */
    public void onLegacyConnected() {
        mtu = BleConstants.COUNT_V;
        enableNotifications();
    }

    /**
     * Queues the switching on of every characteristic that notifies, one descriptor write each.
     */
    public void enableNotifications() {
        DeviceServices deviceServices = DeviceServicesManager.getInstance().getServices();
        if (deviceServices == null) {
            return;
        }
        int count = deviceServices.getNotifyCharacteristics().size();
        for (int i = 0; i < count; i++) {
            BleMessageQueueManage.getInstance().insert(
                    new QueuedMessage(BleMessageQueueManage.TYPE_ENABLE_NOTIFY, new byte[]{(byte) i}));
        }
    }
}
