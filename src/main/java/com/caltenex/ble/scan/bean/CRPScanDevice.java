/*
 * Holds one scan hit exactly as passed to the constructor; toString prints the advertising record
 * in hex through ByteUtils.byte2hex.
 */
package com.caltenex.ble.scan.bean;

import android.bluetooth.BluetoothDevice;

import com.caltenex.ble.util.ByteUtils;

/**
 * One scan result: the device, its RSSI and the raw advertising record.
 */
public class CRPScanDevice {
    private BluetoothDevice device;
    private int rssi;
    /**
     * Kept as the array passed in and returned as is by getScanRecord, so a caller that changes it
     * changes this object too.
     */
    private byte[] scanRecord;

    public CRPScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        return "CRPScanDevice{" +
                "device=" + device +
                ", rssi=" + rssi +
                ", scanRecord=" + ByteUtils.byte2hex(scanRecord) +
                '}';
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
