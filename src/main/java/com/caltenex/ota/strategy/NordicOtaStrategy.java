/*
 * Upgrades a Nordic device over BLE with the mcumgr library. Start checks the adapter, device
 * address, file and file contents, reporting error 23 and returning at the first failure. It then
 * builds a transport and a test-and-confirm FirmwareUpgradeManager and starts it with the images
 * of a zip package or with the raw bytes as one image. Library callbacks become listener calls,
 * and completion, failure and cancellation each release the transport first. The newest manager
 * and transport are kept in fields so cancel can reach them.
 */
package com.caltenex.ota.strategy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.caltenex.util.FileBytes;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.trans.ota.strategy.ZipPackage;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.exception.McuMgrException;

import java.io.File;
import java.io.IOException;

public class NordicOtaStrategy implements OtaStrategy {

    private static final String LOG_TAG = "NordicOtaStrategy";
    private FirmwareUpgradeManager upgradeManager;
    private McuMgrBleTransport transport;

    /**
     * Compares the first four bytes with the zip signature; null or shorter input counts as not a
     * zip.
     */
    private static boolean isZipFile(byte[] data) {
        return data != null && data.length >= 4
                && data[0] == 0x50 && data[1] == 0x4B // PK\x03\x04
                && data[2] == 0x03 && data[3] == 0x04;
    }

    @Override
    public void start(Context context, String address, File file, CRPOtaListener listener) {
        // The logged length is -1 when the file is null or missing.
        Log.d(LOG_TAG, "start: address=" + address
                + ", file=" + (file != null ? file.getAbsolutePath() : "null")
                + ", length=" + (file != null && file.exists() ? file.length() : -1));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(LOG_TAG, "start: BluetoothAdapter is null");
            // The listener is used here and in the callbacks without a null check, so callers must
            // pass one; OtaController returns early on null.
            listener.onError(23, "Bluetooth not available");
            return;
        }

        BluetoothDevice device;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which
            // becomes error 23 here.
            device = adapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "start: invalid device address: " + address, e);
            listener.onError(23, "Invalid device address: " + address);
            return;
        }

        if (file == null || !file.exists()) {
            Log.e(LOG_TAG, "start: firmware file not found: " + file);
            listener.onError(23, "Firmware file not found");
            return;
        }

        byte[] fileBytes = FileBytes.readBytes(file.getAbsolutePath());
        // An empty file is treated the same as an unreadable one.
        if (fileBytes == null || fileBytes.length == 0) {
            Log.e(LOG_TAG, "start: failed to read firmware file (size="
                    + (fileBytes != null ? fileBytes.length : "null") + ")");
            listener.onError(23, "Failed to read firmware file");
            return;
        }

        Log.d(LOG_TAG, "start: fileBytes length=" + fileBytes.length
                + ", header=" + getHeaderHex(fileBytes));

        // Created only after every check passes; each successful start replaces both fields.
        transport = new McuMgrBleTransport(context, device);
        FirmwareUpgradeCallback<FirmwareUpgradeManager.State> callback = createCallback(listener);
        upgradeManager = new FirmwareUpgradeManager(transport, callback);
        // Test-and-confirm mode makes the library confirm the new image after the device boots it,
        // rather than only uploading it.
        upgradeManager.setMode(FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM);

        FirmwareUpgradeManager.Settings settings =
                new FirmwareUpgradeManager.Settings.Builder().build();
        try {
            if (isZipFile(fileBytes)) {
                // The zip is parsed into an ImageSet of target images.
                ZipPackage zipPackage = new ZipPackage(fileBytes);
                ImageSet imageSet = zipPackage.getImageSet();
                Log.d(LOG_TAG, "start: zip parsed, manifest files=" + zipPackage.getFileCount()
                        + ", binary entries=" + zipPackage.getEntryCount()
                        + ", target images=" + imageSet.getImages().size());

                upgradeManager.start(imageSet, settings);
            } else {
                Log.d(LOG_TAG, "start: single image, length=" + fileBytes.length);
                upgradeManager.start(fileBytes, settings);
            }
        } catch (McuMgrException e) {
            Log.e(LOG_TAG, "start: McuMgrException", e);
            // Each failed start releases the transport before reporting, so no transport stays
            // referenced.
            releaseTransport();
            listener.onError(23,
                    "McuMgrException: " + e.getMessage());
        } catch (IOException e) {
            // An IOException from this block is reported as a zip parse failure.
            Log.e(LOG_TAG, "start: IOException parsing zip", e);
            releaseTransport();
            listener.onError(23,
                    "Zip parse failed: " + e.getMessage());
        } catch (Exception e) {
            // Anything else thrown is reported with the exception's simple class name and message.
            Log.e(LOG_TAG, "start: unexpected exception", e);
            releaseTransport();
            listener.onError(23,
                    e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public void cancel() {
        if (upgradeManager != null) {
            upgradeManager.cancel();
        }
    }

    /**
     * Release errors are ignored and the field is cleared anyway, so repeated calls do nothing.
     */
    private void releaseTransport() {
        if (transport != null) {
            try {
                transport.release();
            } catch (Exception ignored) {
            }
            transport = null;
        }
    }

    private static String getHeaderHex(byte[] data) {
        int len = Math.min(data.length, 8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF prints each signed byte as two hex digits, so (byte)0xAB gives
            // "ab", not "ffffffab"; at most the first 8 bytes are printed.
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    private FirmwareUpgradeCallback<FirmwareUpgradeManager.State> createCallback(CRPOtaListener listener) {
        return new FirmwareUpgradeCallback<FirmwareUpgradeManager.State>() {
            @Override
            public void onUpgradeStarted(FirmwareUpgradeController controller) {
                Log.d(LOG_TAG, "onUpgradeStarted");
            }

            @Override
            public void onStateChanged(FirmwareUpgradeManager.State state, FirmwareUpgradeManager.State newState) {
                Log.d(LOG_TAG, "onStateChanged: " + state + " -> " + newState);
                // Only the switch into UPLOAD tells the listener the transfer is starting; other
                // changes are just logged.
                if (newState == FirmwareUpgradeManager.State.UPLOAD) {
                    listener.onProgressStarting();
                }
            }

            @Override
            public void onUpgradeCompleted() {
                Log.d(LOG_TAG, "onUpgradeCompleted");
                releaseTransport();
                listener.onCompleted();
            }

            @Override
            public void onUpgradeFailed(FirmwareUpgradeManager.State state, McuMgrException e) {
                Log.e(LOG_TAG, "onUpgradeFailed: state=" + state, e);
                releaseTransport();
                // Without an exception, the message names only the state in which the upgrade
                // failed.
                String msg = e != null
                        ? e.getClass().getSimpleName() + " @ " + state + ": " + e.getMessage()
                        : "DFU failed @ " + state;
                listener.onError(23, msg);
            }

            @Override
            public void onUpgradeCanceled(FirmwareUpgradeManager.State state) {
                Log.d(LOG_TAG, "onUpgradeCanceled: state=" + state);
                releaseTransport();
                listener.onAborted();
            }

            @Override
            public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {
                // The product is computed as a long so it cannot overflow int; 300000 of 600000
                // bytes gives 50, and a zero image size gives 0.
                int progress = imageSize > 0 ? (int) ((long) bytesSent * 100 / imageSize) : 0;
                listener.onProgressChanged(progress, 0f);
            }
        };
    }

}
