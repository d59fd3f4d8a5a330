/*
 * Reacts to the protocol version reported by the device. It stores the version on the
 * ConnectionManager singleton, then takes one of two paths. For any version other than V1 it
 * queues an MTU request through BleMessageQueueManage. For V1 it tells ConnectionManager about a
 * legacy connection and reports STATE_CONNECTED to the optional listener. On the non-V1 path no
 * connected state is reported from here.
 */
package com.caltenex.callback;

import android.bluetooth.BluetoothProfile;

import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.ble.conn.type.CRPProtocolVersion;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.constant.BleConstants;
import com.caltenex.message.QueuedMessage;

public class ConnectionVersionHandler implements ProtocolVersionListener {

    /**
     * May be null, in which case notifyConnected reports nothing.
     */
    private CRPBleConnectionStateListener connectionStateListener;

    public ConnectionVersionHandler(CRPBleConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    private boolean isV2Protocol(CRPProtocolVersion protocolVersion) {
        return protocolVersion != CRPProtocolVersion.V1;
    }

    @Override
    public void handleProtocolVersion(CRPProtocolVersion protocolVersion) {
        // Stored before branching so that later frame building, through
        // PacketBuilder.getProtocolVersion, sees the new version.
        ConnectionManager.getInstance().setProtocolVersion(protocolVersion);
        if (isV2Protocol(protocolVersion)) {
            requestMtu();
        } else {
            ConnectionManager.getInstance().onLegacyConnected();
            notifyConnected();
        }
    }

    private void notifyConnected() {
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChange(BluetoothProfile.STATE_CONNECTED);
        }
    }

    private void requestMtu() {
        // BUFFER_SIZE_Y (512) becomes the two-byte payload of the MTU message.
        byte[] data = ByteUtils.int2twoBytes(BleConstants.BUFFER_SIZE_Y);
        BleMessageQueueManage.getInstance().insert(new QueuedMessage(BleMessageQueueManage.TYPE_MTU, data));
    }
}
