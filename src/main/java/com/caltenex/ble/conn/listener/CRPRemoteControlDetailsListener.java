package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.type.CRPRemoteControlType;

/**
 * Receives one remote control slot: its index, whether it is on, and its type.
 */
public interface CRPRemoteControlDetailsListener {

    void onRemoteControlDetails(int index, boolean enable, CRPRemoteControlType remoteControlType);
}
