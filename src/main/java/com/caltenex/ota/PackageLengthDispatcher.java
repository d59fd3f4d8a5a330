/*
 * Logs each reported package length and passes it to the one registered listener, if any. Setting
 * a listener replaces the previous one, and after clearing it, reports are only logged.
 */
package com.caltenex.ota;

import com.caltenex.ble.log.BleLog;
import com.caltenex.listener.PackageLengthListener;

public class PackageLengthDispatcher {

    private PackageLengthListener listener;

    private PackageLengthDispatcher() {
    }

    public static PackageLengthDispatcher getInstance() {
        return PackageLengthDispatcherHolder.INSTANCE;
    }

    public void notifyPackageLength(int length) {
        BleLog.d("onPackageLength: " + length);

        if (listener != null) {
            listener.onPackageLength(length);
        }
    }

    public void setListener(PackageLengthListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    private static class PackageLengthDispatcherHolder {
        private static final PackageLengthDispatcher INSTANCE = new PackageLengthDispatcher();
    }
}
