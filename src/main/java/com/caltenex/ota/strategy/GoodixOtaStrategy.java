/*
 * Upgrades a Goodix device through the shared OtaManager after checking that the device is in its
 * boot loader. Start first registers a DFU-state callback and queries the OTA state, then
 * registers a boot-loader callback and queries the boot-loader state. If the device replies that
 * it is in the boot loader, the app image from the archive is flashed. Otherwise the
 * enter-boot-loader command is sent, and the bootloading flag lets resume query again. Any
 * DFU-state reply flashes the bank image opposite to the one the device reports.
 */
package com.caltenex.ota.strategy;

import android.content.Context;

import com.caltenex.util.FileUnzipper;
import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;
import com.caltenex.ble.log.BleLog;
import com.caltenex.callback.OtaCallbackManager;
import com.caltenex.command.SettingCommands;
import com.caltenex.ota.OtaManager;

import java.io.File;

public class GoodixOtaStrategy implements OtaStrategy {

    private static final String APP_FILE_MARKER = "gr5331_app";
    private static final String BANK_A_NAME = "gr-A";
    private static final String BANK_B_NAME = "gr-B";
    private static final String ZIP_EXTENSION = "zip";

    private File file;
    private CRPOtaListener listener;
    /**
     * True from sending the enter-boot-loader command until the device reports it is in the boot
     * loader; resume re-queries only while it is set.
     */
    private boolean bootloading = false;

    @Override
    public void start(Context context, String address, File file, CRPOtaListener listener) {
        this.listener = listener;
        this.file = file;
        listenDfuState();
        startBootloader();
    }

    @Override
    public void cancel() {
        OtaManager.getInstance().cancelUpgrade();
    }

    @Override
    public void resume() {
        if (bootloading) {
            startBootloader();
        }
    }

    private void startBootloader() {
        OtaCallbackManager.getInstance().setBootLoaderCallback(new CRPBootLoaderCallback() {
            @Override
            public void onBootLoaderState(boolean enteredBootLoader) {
                BleLog.d("onBootLoaderState: " + enteredBootLoader);
                if (enteredBootLoader) {
                    if (listener != null) {
                        listener.onBootloadComplete();
                    }
                    flashFirmware(findFirmwareFile());
                    bootloading = false;
                } else {
                    // The device is not yet in the boot loader, so it is asked to enter it; the
                    // reply to the next query, for example after resume, decides again.
                    byte[] command = SettingCommands.buildEnterBootLoader();
                    BleWriteCharacteristicProxy.getInstance().insertNotificationMessage(command);
                    bootloading = true;
                    if (listener != null) {
                        listener.onBootloadStarting();
                    }
                }
            }
        });

        // The callback is registered before the boot-loader query is sent, so its reply is handled.
        byte[] command = SettingCommands.buildQueryBootLoaderState();
        BleWriteCharacteristicProxy.getInstance().insertNotificationMessage(command);
    }

    private void listenDfuState() {
        OtaCallbackManager.getInstance().setOtaStateCallback(new CRPOtaStateCallback() {
            @Override
            public void onDfuState(CRPOtaState otaState, CRPOtaType otaType) {
                BleLog.d("onDfuState: " + otaState + ", " + otaType);
                // Every DFU-state reply starts a flash of the opposite bank image, separate from
                // the boot-loader flow.
                flashFirmware(findBackupFile(otaType));
            }
        });

        byte[] command = SettingCommands.buildQueryOtaState();
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(command);
    }

    private void flashFirmware(File firmware) {
        if (firmware == null) {
            BleLog.e("file is error!");
            if (listener != null) {
                // Error 17 is reported when no firmware file was found, and OtaManager is not
                // started.
                listener.onError(17, "Firmware is null!");
            }
        } else {
            OtaManager otaManager = OtaManager.getInstance();
            otaManager.setListener(listener);
            otaManager.setFile(firmware);
            otaManager.startUpgrade();
        }
    }

    private File findFirmwareFile() {
        File firmware = null;
        if (file != null && file.exists()) {
            String fileName = file.getName();
            // The index points just past the last dot, or to 0 when there is none: "fw.zip" gives
            // "zip", and "fw" gives the whole name. Names without a dot are also unzipped, and the
            // comparison is case-sensitive.
            int dotIndex = fileName.contains(".")
                    ? fileName.lastIndexOf(".") + 1
                    : 0;
            String extension = fileName.substring(dotIndex);
            if (!fileName.contains(".") || ZIP_EXTENSION.equals(extension)) {
                File unzipDir = null;
                try {
                    unzipDir = FileUnzipper.unzip(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The unzipped directory must hold more than one entry. The first entry whose name
                // contains the app marker is chosen; if none matches, the result stays null.
                if (unzipDir != null && unzipDir.listFiles() != null && 1 < unzipDir.listFiles().length) {
                    for (File f : unzipDir.listFiles()) {
                        if (f.getName().contains(APP_FILE_MARKER)) {
                            firmware = f;
                            break;
                        }
                    }
                }
            } else {
                // Any other extension is flashed as is, without unzipping.
                firmware = file;
            }
        }
        return firmware;
    }

    private File findBackupFile(CRPOtaType otaType) {
        // A device reporting bank A gets the bank B image; any other type, including null, gets
        // bank A.
        String bankName = otaType == CRPOtaType.GR_A ? BANK_B_NAME : BANK_A_NAME;
        File unzipDir = null;
        try {
            // The stored archive is unzipped again on every call.
            unzipDir = FileUnzipper.unzip(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (unzipDir == null || unzipDir.listFiles() == null || 1 >= unzipDir.listFiles().length) {
            return null;
        }
        for (File f : unzipDir.listFiles()) {
            if (f.getName().contains(bankName)) {
                return f;
            }
        }
        return null;
    }
}
