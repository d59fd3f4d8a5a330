package com.caltenex.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;

import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.scancallback.LegacyScanCallback;
import com.caltenex.scancallback.ModernScanCallback;

/**
 * Scans for watches: through BluetoothLeScanner with a ModernScanCallback, or on phones before
 * Android 5.0 through BluetoothAdapter.startLeScan with a LegacyScanCallback. Each result goes to
 * the listener as a CRPScanDevice; the scan stops by stopScan or after its timeout.
 */
public class ScanManager {

    /**
     * What a scan hands to its caller.
     */
    public interface ScanListener {
        void onScanning(CRPScanDevice device);

        void onScanComplete();
    }

    private final BluetoothAdapter bluetoothAdapter;
    private ScanListener scanListener;
    private ModernScanCallback scanCallback;
    private LegacyScanCallback leScanCallback;

    public ScanManager(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * @param timeout milliseconds until the scan stops by itself; zero or less scans until
     *                stopScan
     * @return false when the scan could not start
     */
    public boolean startScan(long timeout, ScanListener listener) {
        scanListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                return false;
            }
            scanCallback = new ModernScanCallback(timeout).setScanManager(this);
            scanCallback.startTimeout();
            scanner.startScan(scanCallback);
            return true;
        }
        leScanCallback = new LegacyScanCallback(timeout).setScanManager(this);
        leScanCallback.startTimeout();
        return bluetoothAdapter.startLeScan(leScanCallback);
    }

    public void setScanCallback(ModernScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setLeScanCallback(LegacyScanCallback leScanCallback) {
        this.leScanCallback = leScanCallback;
    }

    /**
     * Stops the scan of the current callback and tells the listener it is complete.
     */
    public void stopScan() {
        if (scanCallback != null) {
            scanCallback.cancelTimeout();
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
        if (leScanCallback != null) {
            leScanCallback.cancelTimeout();
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
        if (scanListener != null) {
            scanListener.onScanComplete();
            scanListener = null;
        }
    }

    public void onDeviceFound(CRPScanDevice device) {
        if (scanListener != null) {
            scanListener.onScanning(device);
        }
    }

    public void onScanTimeout() {
        stopScan();
    }
}
