/*
 * Adapts the android.bluetooth.le ScanCallback to a ScanManager: single results and each entry of
 * a batch go through handleScanResult, which wraps device, RSSI and raw record bytes in a
 * CRPScanDevice for onDeviceFound. A scan failure stops the scan through the manager.
 * setScanManager must be called before results, failures or timeouts arrive, since each path
 * dereferences it. An optional timeout runs on one main-looper Handler shared by all instances; on
 * expiry, as in stopScanning, this callback is registered with the manager before it is told to
 * time out or stop.
 */
package com.caltenex.scancallback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.scanner.ScanManager;

import java.util.List;

public class ModernScanCallback extends ScanCallback {

    /**
     * Static, so cancelTimeout clears pending timeouts posted by any instance of this class, not
     * only this one.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private ScanManager scanManager;
    private long timeout;

    public ModernScanCallback(long timeout) {
        this.timeout = timeout;
    }

    public void stopScanning() {
        // The manager is handed this callback before stopScan, matching the order in the timeout
        // runnable.
        scanManager.setScanCallback(this);
        scanManager.stopScan();
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        // Batch entries are forwarded one by one in list order, the same way as single results.
        for (ScanResult result : results) {
            handleScanResult(result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // Any error code leads to the same stop; the code itself is not passed on.
        stopScanning();
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        handleScanResult(result);

    }

    public void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    public void startTimeout() {
        // Zero or negative disables the timer; a positive value first clears any pending timer so
        // only one is running.
        if (timeout > 0) {
            cancelTimeout();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanManager.setScanCallback(ModernScanCallback.this);
                    scanManager.onScanTimeout();
                }
            }, timeout);
        }
    }

    private void handleScanResult(ScanResult result) {
        BluetoothDevice bluetoothDevice = result.getDevice();
        int rssi = result.getRssi();
        // The scan record can be absent, in which case null bytes are passed on instead of
        // failing.
        byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
        scanManager.onDeviceFound(new CRPScanDevice(bluetoothDevice, rssi, scanRecord));
    }

    public ModernScanCallback setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public ModernScanCallback setScanManager(ScanManager scanManager) {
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
