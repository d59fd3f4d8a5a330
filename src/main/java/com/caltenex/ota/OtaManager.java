/*
 * Runs the firmware transfer inherited from AbstractOtaTask on a file set beforehand and turns its
 * lifecycle hooks into listener calls. Callers set the listener and file, then call startUpgrade.
 * The singleton keeps both between runs.
 */
package com.caltenex.ota;

import com.caltenex.ble.R;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.util.AppContext;
import com.caltenex.transfer.AbstractOtaTask;
import com.caltenex.transfer.OtaConfig;

import java.io.File;

/**
 * OTA 升级
 *
 */
public class OtaManager extends AbstractOtaTask {

    private File file;
    private CRPOtaListener listener;

    private OtaManager() {
    }

    public static OtaManager getInstance() {
        return OtaManagerHolder.INSTANCE;
    }

    @Override
    protected void onStartFailed() {
        reportError(false);
    }

    @Override
    protected void onTransferFailed() {
        reportError(true);
    }

    @Override
    protected void onWriteFailed() {
        reportError(true);
    }

    @Override
    protected void onTimeout() {
        reportError(true);
    }

    @Override
    protected void onTransferProgress(int progress) {
        if (listener != null) {
            listener.onProgressChanged(progress, 1f);
        }
    }

    @Override
    protected void onTransferCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    protected void onTransferStarting() {
        if (listener != null) {
            listener.onProgressStarting();
        }
    }

    /**
     * Reports error 23 with a localized message, then releases the task. Failures after the
     * transfer began (transfer, write, timeout) clear the active flag first; a start failure does
     * not.
     */
    private void reportError(boolean sentAbort) {
        if (listener != null) {
            listener.onError(23,
                    AppContext.getContext().getString(R.string.dfu_status_error_msg));
        }
        if (sentAbort) {
            setActive(false);
        }
        release();
    }

    public void cancelUpgrade() {
        setActive(false);
        release();
    }

    /**
     * The file is loaded at position 0 and the shared config applied before the inherited firmware
     * field is checked. The listener hears onProgressStarting only after startTransfer returns. If
     * no firmware was loaded, the error is reported without clearing the active flag.
     */
    public void startUpgrade() {
        loadFirmware(file, 0);
        applyConfig(OtaConfig.getInstance());
        if (firmware != null) {
            prepareTransfer();
            startTransfer();
            onTransferStarting();
        } else {
            reportError(false);
        }
    }

    @Override
    public int getOtaType() {
        return 1;
    }

    public void setListener(CRPOtaListener listener) {
        this.listener = listener;
    }

    public void setFile(File file) {
        this.file = file;
    }

    private static class OtaManagerHolder {
        private static OtaManager INSTANCE = new OtaManager();
    }
}
