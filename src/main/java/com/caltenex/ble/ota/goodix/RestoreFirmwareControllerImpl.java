package com.caltenex.ble.ota.goodix;

import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.ota.OtaController;

import java.io.File;

/**
 * Restores the firmware of a Goodix watch that waits in its bootloader: the image at the path
 * (a .bin, or a zip holding the app image) goes through the Goodix upgrade, which finds the watch
 * in its bootloader and flashes it. The listener hears the start, the progress and the end, true
 * on completion and false on an error or abort.
 */
class RestoreFirmwareControllerImpl {

    private RestoreFirmwareChangeListener listener;

    void setListener(RestoreFirmwareChangeListener listener) {
        this.listener = listener;
    }

    void start(String path) {
        if (listener != null) {
            listener.onRestoreStart();
        }
        OtaController.getInstance().start(CRPOtaMcu.PLATFORM_GOODIX, new File(path), new CRPOtaListener() {
            @Override
            public void onBootloadStarting() {
            }

            @Override
            public void onBootloadComplete() {
            }

            @Override
            public void onProgressStarting() {
            }

            @Override
            public void onProgressChanged(int progress, float speed) {
                if (listener != null) {
                    listener.onRestoreProgress(progress);
                }
            }

            @Override
            public void onCompleted() {
                end(true);
            }

            @Override
            public void onAborted() {
                end(false);
            }

            @Override
            public void onError(int code, String message) {
                end(false);
            }
        });
    }

    private void end(boolean success) {
        if (listener != null) {
            listener.onRestoreEnd(success);
        }
    }
}
