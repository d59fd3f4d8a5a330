/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk): a device found by a scan. */
package com.yucheng.ycbtsdk.bean;

import android.bluetooth.BluetoothDevice;

public class ScanDeviceBean {
    public String deviceName;
    public String deviceMac;
    public BluetoothDevice device;
    public int deviceRssi;

    public ScanDeviceBean(String deviceName, String deviceMac, BluetoothDevice device, int deviceRssi) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.device = device;
        this.deviceRssi = deviceRssi;
    }
}
