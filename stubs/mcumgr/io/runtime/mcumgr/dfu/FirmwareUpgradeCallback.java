/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu;

import io.runtime.mcumgr.exception.McuMgrException;

/**
 * What an upgrade reports, on the main looper.
 *
 * @param <S> the manager's state type
 */
public interface FirmwareUpgradeCallback<S> {

    void onUpgradeStarted(FirmwareUpgradeController controller);

    void onStateChanged(S prevState, S newState);

    void onUpgradeCompleted();

    void onUpgradeFailed(S state, McuMgrException error);

    void onUpgradeCanceled(S state);

    /**
     * @param bytesSent bytes of all images sent so far
     * @param imageSize bytes of all images together
     */
    void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp);
}
