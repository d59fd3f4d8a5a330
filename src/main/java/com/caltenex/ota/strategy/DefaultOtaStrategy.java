/*
 * Hands the file and listener straight to the shared OtaManager and starts it, ignoring context
 * and address. Cancel stops that manager, and resume keeps the interface's empty default.
 */
package com.caltenex.ota.strategy;

import android.content.Context;

import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ota.OtaManager;

import java.io.File;

public class DefaultOtaStrategy implements OtaStrategy {

    @Override
    public void start(Context context, String address, File file, CRPOtaListener listener) {
        OtaManager otaManager = OtaManager.getInstance();
        otaManager.setListener(listener);
        otaManager.setFile(file);
        otaManager.startUpgrade();
    }

    @Override
    public void cancel() {
        OtaManager.getInstance().cancelUpgrade();
    }
}
