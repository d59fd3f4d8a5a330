/*
 * Adapts the legacy BluetoothAdapter LE scan callback to a ScanManager: each report with a
 * non-null device is wrapped in a CRPScanDevice and passed to onDeviceFound. setScanManager must
 * be called before any report or timeout arrives, since every path dereferences the manager. An
 * optional timeout runs on one main-looper Handler shared by all instances. Both the timeout and
 * stopScanning register this callback with the manager before asking it to time out or stop.
 */
package com.caltenex.scancallback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.scanner.ScanManager;

public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * Static, so every instance posts to the same Handler and cancelTimeout clears pending
     * timeouts of all instances, not only this one.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private ScanManager scanManager;
    private long timeout;

    public LegacyScanCallback(long timeout) {
        this.timeout = timeout;
    }

    public void stopScanning() {
        // The manager is handed this callback before stopScan, the same order the timeout path
        // uses.
        scanManager.setLeScanCallback(this);
        scanManager.stopScan();
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Reports without a device are dropped rather than forwarded.
        if (bluetoothDevice == null) {
            return;
        }

        scanManager.onDeviceFound(new CRPScanDevice(bluetoothDevice, rssi, scanRecord));
    }

    public void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    public void startTimeout() {
        // A timeout of zero or less disables the timer; otherwise any pending one is cleared
        // first, so a restart leaves one timer running.
        if (timeout > 0) {
            cancelTimeout();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanManager.setLeScanCallback(LegacyScanCallback.this);
                    scanManager.onScanTimeout();
                }
            }, timeout);
        }
    }

    public LegacyScanCallback setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public LegacyScanCallback setScanManager(ScanManager scanManager) {
        this.scanManager = scanManager;
        return this;
    }

    public ScanManager getScanManager() {
        return scanManager;
    }

    public long getTimeout() {
        return timeout;
    }
}
