/*
 * Process-wide holder for the firmware-upgrade callbacks. The notify methods turn raw status bytes
 * into callback arguments and forward them to the registered callback, at most once per
 * registration. Registering a callback, even the same one or null, re-arms that callback's
 * one-shot report. The DFU callback and the boot-loader callback have separate flags.
 */
package com.caltenex.callback;

import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;

/**
 * 固件升级回调管理
 */
public class OtaCallbackManager {
    private CRPOtaStateCallback stateCallback;
    private CRPBootLoaderCallback bootLoaderCallback;

    /**
     * Set after the first DFU report and cleared only by setOtaStateCallback.
     */
    private boolean dfuStateReported = false;
    private boolean otaStarted = false;
    private boolean bootLoaderReported = false;

    private OtaCallbackManager() {
    }

    public static OtaCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class.
     */
    private static class InstanceHolder {
        private static final OtaCallbackManager INSTANCE = new OtaCallbackManager();
    }


    public void notifyDfuState(byte dfuStateCode, byte otaTypeCode) {
        if (stateCallback != null && !dfuStateReported) {
            dfuStateReported = true;
            stateCallback.onDfuState(CRPOtaState.getInstance(dfuStateCode), CRPOtaType.getInstance(otaTypeCode));
        }
    }

    public void notifyBootLoaderState(byte bootLoaderState) {
        if (bootLoaderCallback != null && !bootLoaderReported) {
            bootLoaderReported = true;
            // A status byte of 1 maps to true, and any other value maps to false.
            bootLoaderCallback.onBootLoaderState(bootLoaderState == 1);
        }
    }

    public void setBootLoaderCallback(CRPBootLoaderCallback bootLoaderCallback) {
        this.bootLoaderCallback = bootLoaderCallback;
        this.bootLoaderReported = false;
    }

    public void setOtaStateCallback(CRPOtaStateCallback stateCallback) {
        this.stateCallback = stateCallback;
        this.dfuStateReported = false;
    }

}
